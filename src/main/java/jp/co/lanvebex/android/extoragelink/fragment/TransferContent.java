/*
 * Fragment for choosing a destination folder for a transfer whose mode is COPY, MOVE, RESTORE or
 * SHARE. newInstance packs the arguments into a Bundle and onCreate unpacks them. onViewCreated
 * then embeds a StackContent child that lists the root through a filter chosen by the kind of URI.
 * Each folder opened in that child becomes _target and enables the footer. A footer click opens a
 * ContentTransfer dialog with the target, mode, selection and second title. onTaskEnd closes this
 * fragment on result -1 and reports the result to the Listener that UtilClass.pick finds among the
 * target fragment, parent fragment and activity.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.aoa.AOAFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.content.ContentUri;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentTransfer;
import jp.co.lanvebex.android.extoragelink.document.DocumentFilter;
import jp.co.lanvebex.android.extoragelink.file.FileFilter;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.util.UtilClass;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.view.FooterButton;
import jp.co.lanvebex.android.extoragelink.view.LayoutContent1;

public class TransferContent extends Fragment implements StackContent.Listener, FooterButton.Listener, DialogTask.Listener {

    /**
     * Receives the task result from onTaskEnd, whether or not this fragment was closed.
     */
    public interface Listener {
        void onTransferEnd(int result);
    }

    /**
     * Keys of the arguments that newInstance writes and onCreate reads.
     */
    private static class Argument {

        static final String MODE = "mode";
        static final String ROOT = "root";
        static final String SELECT = "select";
        static final String THEME = "theme";
        static final String TITLE1 = "title1";
        static final String TITLE2 = "title2";
    }

    /**
     * Picks the title and footer text, and is passed on to ContentTransfer.
     */
    private TaskTransfer.Mode _mode;
    private Uri _root;
    private SelectContent _select;
    /**
     * Null until StackContent reports an opened folder; the footer is active only while it is
     * non-null, and the last opened folder wins.
     */
    private Uri _target;
    /**
     * Used both for this fragment's inflater and for the LayoutContent1 of the child list.
     */
    private int _theme;
    /**
     * _title1 sets the activity title, with 0 meaning derive it from the mode; _title2 goes only
     * to the ContentTransfer dialog.
     */
    private int _title1;
    private int _title2;
    private FooterButton _view_footer;

    /**
     * A title of 0 lets getTitle pick one from the mode. The target fragment is one of the places
     * searched for Listener.
     */
    public static Fragment newInstance(Uri uri, TaskTransfer.Mode mode, SelectContent selectContent, int title1, int title2, int theme, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Argument.ROOT, uri);
        bundle.putSerializable(Argument.MODE, mode);
        bundle.putSerializable(Argument.SELECT, selectContent);
        bundle.putInt(Argument.TITLE1, title1);
        bundle.putInt(Argument.TITLE2, title2);
        bundle.putInt(Argument.THEME, theme);
        Fragment transferContent = new TransferContent();
        transferContent.setArguments(bundle);
        // The target fragment is stored only so onTaskEnd can search it for a Listener; the
        // request code 0 is not read here.
        transferContent.setTargetFragment(fragment, 0);
        return transferContent;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        this._root = arguments.getParcelable(Argument.ROOT);
        this._mode = (TaskTransfer.Mode) arguments.getSerializable(Argument.MODE);
        this._select = (SelectContent) arguments.getSerializable(Argument.SELECT);
        // Missing title arguments read as 0, which getTitle treats as "use the mode's title".
        this._title1 = arguments.getInt(Argument.TITLE1, 0);
        this._title2 = arguments.getInt(Argument.TITLE2, 0);
        // getInt without a default also yields 0 when the key is absent.
        this._theme = arguments.getInt(Argument.THEME);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return UtilStyle.getInflater(layoutInflater, this._theme).inflate(R.layout.transfer_content, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this._view_footer = view.findViewById(R.id.footer);
        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));
        this._view_footer.setListener(this);
        // Set once here, because the mode does not change after onCreate.
        this._view_footer.setText(getAction(getResources(), this._mode));
        LayoutContent1 layoutContent1 = new LayoutContent1(this._theme);
        // getFilter returns null for a root that matches none of its three tests, and that null
        // goes to StackContent as is.
        ContentFilter filter = getFilter(this._root);
        Fragment fragment = StackContent.newInstance(this._root, layoutContent1, filter, null, true);
        UtilFragment.set(getChildFragmentManager(), R.id.list, fragment, false);
    }

    public void onStart() {
        super.onStart();
        // Applied on every start, so returning to this fragment restores its title over whatever
        // was shown before.
        getActivity().setTitle(getTitle(getResources(), this._mode, this._title1));
        // On the first start _target is still null, so the footer starts inactive.
        setFooter();
    }

    /**
     * Item clicks and long clicks are not handled here; only onStackOpened changes this fragment's
     * state.
     */
    public boolean onStackClick(StackContent stackContent, ContentItem contentItem) {
        return false;
    }

    public boolean onStackLongClick(StackContent stackContent, ContentItem contentItem) {
        return false;
    }

    public void onStackUpDown(StackContent stackContent, int count) {
    }

    public void onStackOpened(StackContent stackContent, Uri uri) {
        this._target = uri;
        setFooter();
    }

    public void onFooterClick() {
        // The dialog gets whatever _target holds at the moment of the click.
        UtilDialog.show(this, ContentTransfer.newInstance(this._target, this._mode, this._select, this._title2));
    }

    public void onTaskEnd(DialogTask dialogTask, int result) {
        // -1 is the value Android uses for RESULT_OK; only that result closes this fragment.
        if (result == -1) {
            try {
                // A failure while closing is logged and swallowed, so the listener below is still
                // notified.
                UtilFragment.close(getFragmentManager(), false);
            } catch (Exception e) {
                DbgMgr.output("Exception! " + e);
            }
        }
        // Searched in the order target fragment, parent fragment, activity; with no match the
        // result is simply not reported.
        Listener listener = UtilClass.pick(Listener.class, getTargetFragment(), getParentFragment(), getActivity());
        if (listener != null) {
            listener.onTransferEnd(result);
        }
    }

    private void setFooter() {
        this._view_footer.setActive(this._target != null);
    }

    /**
     * The USB check runs first, so a URI for which isMlfs is true gets an AOAFilter even if it
     * would also pass isDocument. Every filter sorts by name ascending.
     */
    private static ContentFilter getFilter(Uri uri) {
        ContentFilter filter = null;
        if (USBFileMgr.isMlfs(uri)) {
            filter = new AOAFilter<>(null, null, ContentOrder.NameAsc.class);
        } else if (ContentUri.isDocument(uri)) {
            filter = new DocumentFilter<>(null, null, ContentOrder.NameAsc.class);
        } else if (ContentUri.isFile(uri)) {
            filter = new FileFilter<>(null, null, ContentOrder.NameAsc.class);
        }
        return filter;
    }

    private static CharSequence getTitle(Resources resources, TaskTransfer.Mode mode, int title) {
        // A nonzero title is used as a string resource id as given. For example, a title of 0 with
        // Mode.MOVE yields transfer_content_move_title, and any mode outside the four yields
        // R.string.unknown.
        if (title == 0) {
            title = mode == TaskTransfer.Mode.COPY ? R.string.transfer_content_copy_title : mode == TaskTransfer.Mode.MOVE ? R.string.transfer_content_move_title : mode == TaskTransfer.Mode.RESTORE ? R.string.transfer_content_restore_title : mode == TaskTransfer.Mode.SHARE ? R.string.transfer_content_share_title : R.string.unknown;
        }
        return resources.getString(title);
    }

    private static CharSequence getAction(Resources resources, TaskTransfer.Mode mode) {
        // Same mode-to-string mapping as getTitle, but for the footer label and with no caller
        // override.
        return resources.getString(mode == TaskTransfer.Mode.COPY ? R.string.transfer_content_copy_action : mode == TaskTransfer.Mode.MOVE ? R.string.transfer_content_move_action : mode == TaskTransfer.Mode.RESTORE ? R.string.transfer_content_restore_action : mode == TaskTransfer.Mode.SHARE ? R.string.transfer_content_share_action : R.string.unknown);
    }
}
