/*
 * Hosts a ListContacts child fragment for the Uri given to newInstance and relays the item picked
 * there to the parent fragment through Listener.onRestoreContacts. Both the pick and the cancel
 * button pass a Runnable to UtilView.open and call dismiss inside it, so dismissal happens only
 * when that Runnable runs. Touching outside the dialog does not close it.
 */
package jp.co.lanvebex.android.extoragelink.dialog.restore;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.fragment.ListContacts;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

public class RestoreContacts1
    extends DialogFragment
    implements
        ListContacts.Listener,
        View.OnClickListener
{
    /**
     * Keys for the arguments Bundle; URI holds the Uri stored by newInstance.
     */
    private interface Argument
    {
        String URI = "uri";
    }

    /**
     * Implemented by the parent fragment to receive the chosen item; a parent that does not
     * implement it receives nothing.
     */
    public interface Listener
    {
        void onRestoreContacts(ContentItem item);
    }

    public static DialogFragment newInstance(@NonNull Uri uri)
    {
        final Bundle args = new Bundle();
        args.putParcelable(Argument.URI, uri);

        final DialogFragment dialog = new RestoreContacts1();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Uses STYLE_NORMAL with the theme id resolved from the activity's alertDialogTheme
        // attribute, since this dialog builds its own view instead of an AlertDialog.
        setStyle(STYLE_NORMAL, UtilStyle.getResourceId(getActivity(), null, R.attr.alertDialogTheme, 0));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(jp.co.velbemex.android.extoragelink.R.layout.restore_contacts_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Relies on the arguments set by newInstance; a fragment created without them has no
        // arguments here and fails.
        final Uri uri = getArguments().getParcelable(Argument.URI);

        view.findViewById(jp.co.velbemex.android.extoragelink.R.id.cancel).setOnClickListener(this);

        // The child list gets the Panel_Dialog_Theme style and is placed in the list container
        // through the child fragment manager, so it lives and dies with this dialog.
        final Fragment list = ListContacts.newInstance(uri, jp.co.velbemex.android.extoragelink.R.style.Panel_Dialog_Theme);
        UtilFragment.set(getChildFragmentManager(), jp.co.velbemex.android.extoragelink.R.id.list, list, false);
    }

    @Override
    public void onRestoreClick(ContentItem item)
    {
        // The parent is looked up after dismiss inside the Runnable; when UtilClass.cast yields
        // null, the picked item is dropped without error.
        UtilView.open(getView(), true, new Runnable()
        {
            @Override
            public void run()
            {
                dismiss();

                final Listener listener = UtilClass.cast(getParentFragment(), Listener.class);
                if (listener != null)
                    listener.onRestoreContacts(item);
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // Only the cancel view is given this listener in onViewCreated.
        if (view.getId() == jp.co.velbemex.android.extoragelink.R.id.cancel)
        {
            UtilView.open(view, true, new Runnable()
            {
                @Override
                public void run()
                {
                    dismiss();
                }
            });
        }
    }
}
