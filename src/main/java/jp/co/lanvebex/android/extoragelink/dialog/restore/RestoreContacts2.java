/*
 * Asks for confirmation, then runs a ContactsTransfer for the Uri, Position and Account given to
 * newInstance. Yes submits the task to TaskServer with this dialog as listener. onTaskEnd either
 * closes and passes the task to the parent fragment via response on RESULT_OK, or shows a second
 * message with only a Close button left. The window keeps the screen on from onCreate until the
 * task ends or a non-positive button is pressed, which is where FLAG_KEEP_SCREEN_ON is cleared.
 */
package jp.co.lanvebex.android.extoragelink.dialog.restore;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.task.restore.ContactsTransfer;
import jp.co.lanvebex.android.extoragelink.vcard.VCardData.Position;

public class RestoreContacts2
    extends DialogTask
    implements
        TaskServer.Listener<ContactsTransfer>,
        DialogInterface.OnClickListener
{
    private interface Argument
    {
        String URI = "uri";
        String SELECT = "select";
        String ACCOUNT = "account";
    }

    /**
     * These three are read back from the arguments in onCreate, so they come back when the
     * fragment is re-created from its saved arguments.
     */
    private Uri _uri;
    private Position _select;
    private Account _account;
    private TextView _view_msg;

    public static RestoreContacts2 newInstance(Uri uri, Position select, Account account)
    {
        final Bundle args = new Bundle();
        args.putParcelable(Argument.URI, uri);
        args.putSerializable(Argument.SELECT, select);
        args.putParcelable(Argument.ACCOUNT, account);

        final RestoreContacts2 dialog = new RestoreContacts2();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        _uri = args.getParcelable(Argument.URI);
        _select = (Position)args.getSerializable(Argument.SELECT);
        _account = args.getParcelable(Argument.ACCOUNT);

        // Set before the user confirms, so the screen stays on during the confirmation as well as
        // during the transfer.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreateDialog(AlertDialog dialog)
    {
        final View root = View.inflate(dialog.getContext(), R.layout.restore_contacts_2, null);

        _view_msg = (TextView)root.findViewById(R.id.msg);
        _view_msg.setText(R.string.restore_contacts_2_msg_1);

        dialog.setTitle(R.string.restore_contacts_2);
        dialog.setView(root);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_yes), this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), this);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onTaskEnd(ContactsTransfer task)
    {
        progress(null);

        if (task.result() == Activity.RESULT_OK)
        {
            close();
            response(getParentFragment(), task);
        }
        else
        {
            // On a non-OK result the Yes button is updated with a null label and No is relabelled
            // Close. Any further click then takes onClick's else branch, which clears the flag and
            // cancels.
            _view_msg.setText(R.string.restore_contacts_2_msg_2);
            update(DialogInterface.BUTTON_POSITIVE, null);
            update(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_close));
        }

        // Cleared on both outcomes, matching the flag set in onCreate.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // Only when TaskServer accepts the request does the dialog switch to its running
            // state; a false return leaves the confirmation as it was.
            if (TaskServer.request(new ContactsTransfer(_uri, _select, _account), RestoreContacts2.this))
            {
                progress(Progress.CIRCULAR);
                update(DialogInterface.BUTTON_NEGATIVE, null);
                enable(DialogInterface.BUTTON_NEGATIVE, true);
            }
        }
        else
        {
            // Any button other than Yes, including Close after a failure, clears the screen-on
            // flag before cancel.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            cancel();
        }
    }
}
