/*
 * Builds the content action menus for one page of a paged content view and hands the user's pick
 * to MenuContent. Each showMenu variant creates MenuContent action objects (transfers and share,
 * plus delete and rename for a single item). It adds them to a DialogMenu.Items list under string
 * resource ids and shows the dialog on the given fragment. The page position decides which
 * destinations appear: only Page.FILE also offers StorageExternal.getDocuments(). The chosen entry
 * comes back through onMenuSelected, which passes its stored object and id to MenuContent.exec.
 */
package jp.co.lanvebex.android.extoragelink.action;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.dialog.DialogMenu;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilSelect;
import jp.co.lanvebex.android.extoragelink.util.UtilText;

public class ActionExternal {

    /**
     * Menu for a multi-item selection. The same selection object goes into every transfer, so the
     * chosen transfer applies to all of it. Always returns true, whether or not any entry is
     * enabled.
     */
    public static boolean showMenu(Fragment fragment, int position, SelectContent selection) {
        // Only the FILE page gets the documents destination. PICT, MOVIE, MUSIC and any other
        // value take the else branch, which offers only the internal files destination.
        if (position == Page.FILE) {
            Uri files = StorageInternal.getFiles();
            Uri documents = StorageExternal.getDocuments();

            // The selection is resolved to one item only to decide whether sharing is possible. A
            // null from getItem leaves share null and its entry disabled.
            ContentItem item = ContentServer.getItem(fragment.getActivity(), UtilSelect.getSingleUri(selection));

            // Both internal transfers are always built and added with a true flag. Their
            // destination is StorageInternal.getFiles(), and their second argument is false
            // throughout this class.
            MenuContent.Transfer copy = new MenuContent.Transfer(files, false, TaskTransfer.Mode.COPY, selection);
            MenuContent.Transfer move = new MenuContent.Transfer(files, false, TaskTransfer.Mode.MOVE, selection);
            MenuContent.Transfer copyWithoutThumbnail = null;
            MenuContent.Transfer moveWithoutThumbnail = null;
            // getDocuments can return null. Then both documents transfers stay null and are added
            // below with a false flag beside a null object.
            if (documents != null) {
                copyWithoutThumbnail = new MenuContent.Transfer(documents, false, TaskTransfer.Mode.COPY, selection);
                moveWithoutThumbnail = new MenuContent.Transfer(documents, false, TaskTransfer.Mode.MOVE, selection);
            }
            MenuContent.Share share = null;
            // Directories are never shared. Share is built only for a resolved non-directory item
            // and uses that item's own uri, type and name, not the selection.
            if ((item != null) && !item.isDirectory()) {
                share = new MenuContent.Share(item.uri(), item.type(), item.name());
            }

            // The boolean passed with each entry is exactly whether its action object exists, so a
            // null object is never paired with a true flag.
            DialogMenu.Items items = new DialogMenu.Items();
            items.add(R.string.action_content_copy_internal, true, copy);
            items.add(R.string.action_content_move_internal, true, move);
            items.add(R.string.action_content_copy_external, (copyWithoutThumbnail != null), copyWithoutThumbnail);
            items.add(R.string.action_content_move_external, (moveWithoutThumbnail != null), moveWithoutThumbnail);
            items.add(R.string.action_content_share, (share != null), share);

            DialogMenu dialog = DialogMenu.newInstance(fragment.getString(R.string.action_content), items);
            UtilDialog.show(fragment, dialog);
        } else {
            Uri files = StorageInternal.getFiles();

            ContentItem item = ContentServer.getItem(fragment.getActivity(), UtilSelect.getSingleUri(selection));

            MenuContent.Transfer copy = new MenuContent.Transfer(files, false, TaskTransfer.Mode.COPY, selection);
            MenuContent.Transfer move = new MenuContent.Transfer(files, false, TaskTransfer.Mode.MOVE, selection);
            MenuContent.Share share = null;
            if ((item != null) && !item.isDirectory()) {
                share = new MenuContent.Share(item.uri(), item.type(), item.name());
            }

            DialogMenu.Items items = new DialogMenu.Items();
            items.add(R.string.action_content_copy_internal, true, copy);
            items.add(R.string.action_content_move_internal, true, move);
            items.add(R.string.action_content_share, (share != null), share);

            DialogMenu dialog = DialogMenu.newInstance(fragment.getString(R.string.action_content), items);
            UtilDialog.show(fragment, dialog);
        }
        return true;
    }

    /**
     * Menu for one ContentItem. item must not be null, because its uri and name are read without a
     * check. This variant adds delete and rename, which the selection menu lacks, and always
     * returns true.
     */
    public static boolean showMenu(Fragment fragment, int position, ContentItem item) {
        if (position == Page.FILE) {
            Uri files = StorageInternal.getFiles();
            Uri documents = StorageExternal.getDocuments();
            // Every action receives this one uri instead of a selection, so each entry targets
            // only this item.
            Uri uri = item.uri();

            MenuContent.Transfer copy = new MenuContent.Transfer(files, false, TaskTransfer.Mode.COPY, uri);
            MenuContent.Transfer move = new MenuContent.Transfer(files, false, TaskTransfer.Mode.MOVE, uri);
            MenuContent.Transfer copyWithoutThumbnail = null;
            MenuContent.Transfer moveWithoutThumbnail = null;
            if (documents != null) {
                copyWithoutThumbnail = new MenuContent.Transfer(documents, false, TaskTransfer.Mode.COPY, uri);
                moveWithoutThumbnail = new MenuContent.Transfer(documents, false, TaskTransfer.Mode.MOVE, uri);
            }
            // Delete and rename are always built and enabled for a single item, on every page.
            MenuContent.Delete delete = new MenuContent.Delete(uri);
            MenuContent.Rename rename = new MenuContent.Rename(uri, item.name());
            MenuContent.Share share = null;
            // The only condition on share is that the item is not a directory. There is no null
            // check because the item is given directly rather than looked up.
            if (!item.isDirectory()) {
                share = new MenuContent.Share(uri, item.type(), item.name());
            }

            // The title combines the item's name with the action_content string through UtilText.
            // The selection menus use the plain string instead.
            String title = UtilText.getString(fragment.getActivity(), item.name(), R.string.action_content);

            DialogMenu.Items items = new DialogMenu.Items();
            items.add(R.string.action_content_copy_internal, true, copy);
            items.add(R.string.action_content_move_internal, true, move);
            items.add(R.string.action_content_copy_external, (copyWithoutThumbnail != null), copyWithoutThumbnail);
            items.add(R.string.action_content_move_external, (moveWithoutThumbnail != null), moveWithoutThumbnail);
            items.add(R.string.action_content_delete, true, delete);
            items.add(R.string.action_content_rename, true, rename);
            items.add(R.string.action_content_share, (share != null), share);

            DialogMenu dialog = DialogMenu.newInstance(title, items);
            UtilDialog.show(fragment, dialog);
        } else {
            Uri files = StorageInternal.getFiles();
            Uri uri = item.uri();

            MenuContent.Transfer copy = new MenuContent.Transfer(files, false, TaskTransfer.Mode.COPY, uri);
            MenuContent.Transfer move = new MenuContent.Transfer(files, false, TaskTransfer.Mode.MOVE, uri);
            MenuContent.Delete delete = new MenuContent.Delete(uri);
            MenuContent.Rename rename = new MenuContent.Rename(uri, item.name());
            MenuContent.Share share = null;
            if (!item.isDirectory()) {
                share = new MenuContent.Share(uri, item.type(), item.name());
            }

            String title = UtilText.getString(fragment.getActivity(), item.name(), R.string.action_content);

            DialogMenu.Items items = new DialogMenu.Items();
            items.add(R.string.action_content_copy_internal, true, copy);
            items.add(R.string.action_content_move_internal, true, move);
            items.add(R.string.action_content_delete, true, delete);
            items.add(R.string.action_content_rename, true, rename);
            items.add(R.string.action_content_share, (share != null), share);

            DialogMenu dialog = DialogMenu.newInstance(title, items);
            UtilDialog.show(fragment, dialog);
        }
        return true;
    }

    /**
     * Passes the chosen entry's stored object (one of the MenuContent objects built in showMenu)
     * and its id to MenuContent.exec, and returns that call's result.
     */
    public static boolean onMenuSelected(Fragment fragment, DialogMenu.Item item) {
        return MenuContent.exec(fragment, item.getData(Object.class), item.id);
    }

    /**
     * Page positions that decide which menu is built; only FILE is tested in this class. COUNT
     * equals the number of positions above, and ActionInternal.Page repeats the same values.
     */
    public static class Page {

        public static final int PICT = 0;
        public static final int MOVIE = 1;
        public static final int MUSIC = 2;
        public static final int FILE = 3;
        public static final int COUNT = 4;
    }
}
