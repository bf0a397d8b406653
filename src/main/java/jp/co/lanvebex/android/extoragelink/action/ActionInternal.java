/*
 * Builds content action menus for a paged content view and hands the pick to MenuContent. On the
 * FILE page the entries match ActionExternal: transfers to the internal files Uri and, when it
 * exists, to the external documents Uri. On PICT, MOVIE and MUSIC the only destination is the
 * matching external media collection from getUri, built with a true second argument. No internal
 * destination is offered on those pages. onMenuSelected passes the chosen entry's stored object
 * and id to MenuContent.exec.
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

public class ActionInternal {

    /**
     * Menu for a multi-item selection; every transfer carries the whole selection. Always returns
     * true.
     */
    public static boolean showMenu(Fragment fragment, int position, SelectContent selection) {
        // This FILE branch is the same as the selection FILE branch in ActionExternal.showMenu:
        // five entries, with the documents pair enabled only when getDocuments is not null.
        if (position == Page.FILE) {
            Uri files = StorageInternal.getFiles();
            Uri documents = StorageExternal.getDocuments();

            ContentItem item = ContentServer.getItem(fragment.getActivity(), UtilSelect.getSingleUri(selection));

            MenuContent.Transfer copy = new MenuContent.Transfer(files, false, TaskTransfer.Mode.COPY, selection);
            MenuContent.Transfer move = new MenuContent.Transfer(files, false, TaskTransfer.Mode.MOVE, selection);
            MenuContent.Transfer copyWithoutThumbnail = null;
            MenuContent.Transfer moveWithoutThumbnail = null;
            if (documents != null) {
                copyWithoutThumbnail = new MenuContent.Transfer(documents, false, TaskTransfer.Mode.COPY, selection);
                moveWithoutThumbnail = new MenuContent.Transfer(documents, false, TaskTransfer.Mode.MOVE, selection);
            }
            MenuContent.Share share = null;
            if ((item != null) && !item.isDirectory()) {
                share = new MenuContent.Share(item.uri(), item.type(), item.name());
            }

            DialogMenu.Items items = new DialogMenu.Items();
            items.add(R.string.action_content_copy_internal, true, copy);
            items.add(R.string.action_content_move_internal, true, move);
            items.add(R.string.action_content_copy_external, (copyWithoutThumbnail != null), copyWithoutThumbnail);
            items.add(R.string.action_content_move_external, (moveWithoutThumbnail != null), moveWithoutThumbnail);
            items.add(R.string.action_content_share, (share != null), share);

            DialogMenu dialog = DialogMenu.newInstance(fragment.getString(R.string.action_content), items);
            UtilDialog.show(fragment, dialog);
        } else {
            // Maps the page to an external media Uri. For example, MOVIE (1) gives
            // StorageExternal.getMovies(). Any other position, or a null from the storage call,
            // leaves store null.
            Uri store = getUri(position);

            ContentItem item = ContentServer.getItem(fragment.getActivity(), UtilSelect.getSingleUri(selection));

            // Without a store both transfers stay null and their entries get a false flag. The
            // second constructor argument is true on this branch, unlike the false used for the
            // FILE destinations.
            MenuContent.Transfer copy = null;
            MenuContent.Transfer move = null;
            if (store != null) {
                copy = new MenuContent.Transfer(store, true, TaskTransfer.Mode.COPY, selection);
                move = new MenuContent.Transfer(store, true, TaskTransfer.Mode.MOVE, selection);
            }
            MenuContent.Share share = null;
            // Share needs the selection to resolve to a ContentItem that is not a directory. A
            // null from getItem disables the entry.
            if ((item != null) && !item.isDirectory()) {
                share = new MenuContent.Share(item.uri(), item.type(), item.name());
            }

            // Media pages list only the external transfers and share, three entries in all.
            DialogMenu.Items items = new DialogMenu.Items();
            items.add(R.string.action_content_copy_external, (copy != null), copy);
            items.add(R.string.action_content_move_external, (move != null), move);
            items.add(R.string.action_content_share, (share != null), share);

            DialogMenu dialog = DialogMenu.newInstance(fragment.getString(R.string.action_content), items);
            UtilDialog.show(fragment, dialog);
        }
        return true;
    }

    /**
     * Menu for one ContentItem. item must not be null, since its uri and name are read without a
     * check. Always returns true.
     */
    public static boolean showMenu(Fragment fragment, int position, ContentItem item) {
        // This FILE branch matches ActionExternal's single-item FILE branch: seven entries, with
        // delete and rename always enabled.
        if (position == Page.FILE) {
            Uri files = StorageInternal.getFiles();
            Uri documents = StorageExternal.getDocuments();
            Uri uri = item.uri();

            MenuContent.Transfer copy = new MenuContent.Transfer(files, false, TaskTransfer.Mode.COPY, uri);
            MenuContent.Transfer move = new MenuContent.Transfer(files, false, TaskTransfer.Mode.MOVE, uri);
            MenuContent.Transfer copyWithoutThumbnail = null;
            MenuContent.Transfer moveWithoutThumbnail = null;
            if (documents != null) {
                copyWithoutThumbnail = new MenuContent.Transfer(documents, false, TaskTransfer.Mode.COPY, uri);
                moveWithoutThumbnail = new MenuContent.Transfer(documents, false, TaskTransfer.Mode.MOVE, uri);
            }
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
            items.add(R.string.action_content_copy_external, (copyWithoutThumbnail != null), copyWithoutThumbnail);
            items.add(R.string.action_content_move_external, (moveWithoutThumbnail != null), moveWithoutThumbnail);
            items.add(R.string.action_content_delete, true, delete);
            items.add(R.string.action_content_rename, true, rename);
            items.add(R.string.action_content_share, (share != null), share);

            DialogMenu dialog = DialogMenu.newInstance(title, items);
            UtilDialog.show(fragment, dialog);
        } else {
            // store is looked up before the item's actions and may be null. Delete and rename do
            // not depend on it and stay enabled either way.
            Uri store = getUri(position);
            Uri uri = item.uri();

            MenuContent.Delete delete = new MenuContent.Delete(uri);
            MenuContent.Rename rename = new MenuContent.Rename(uri, item.name());
            MenuContent.Transfer copy = null;
            MenuContent.Transfer move = null;
            // Transfers to the media collection exist only when getUri found one. As in the
            // selection menu, they use true as the second argument.
            if (store != null) {
                copy = new MenuContent.Transfer(store, true, TaskTransfer.Mode.COPY, uri);
                move = new MenuContent.Transfer(store, true, TaskTransfer.Mode.MOVE, uri);
            }
            MenuContent.Share share = null;
            // Directories get no share entry; every other item is shareable using its own type and
            // name.
            if (!item.isDirectory()) {
                share = new MenuContent.Share(uri, item.type(), item.name());
            }

            // The title combines the item's name with the action_content string through UtilText,
            // as on the FILE branch.
            String title = UtilText.getString(fragment.getActivity(), item.name(), R.string.action_content);

            // Media pages list five entries: the two external transfers (disabled without a
            // store), then delete, rename and share.
            DialogMenu.Items items = new DialogMenu.Items();
            items.add(R.string.action_content_copy_external, (copy != null), copy);
            items.add(R.string.action_content_move_external, (move != null), move);
            items.add(R.string.action_content_delete, true, delete);
            items.add(R.string.action_content_rename, true, rename);
            items.add(R.string.action_content_share, (share != null), share);

            DialogMenu dialog = DialogMenu.newInstance(title, items);
            UtilDialog.show(fragment, dialog);
        }
        return true;
    }

    /**
     * Passes the chosen entry's stored object and id to MenuContent.exec and returns its result.
     */
    public static boolean onMenuSelected(Fragment fragment, DialogMenu.Item item) {
        return MenuContent.exec(fragment, item.getData(Object.class), item.id);
    }

    /**
     * Returns the external collection for a media page: PICT gives pictures, MOVIE movies, MUSIC
     * musics. FILE, COUNT and any other value return null, and the callers treat null as no
     * destination.
     */
    private static Uri getUri(int position) {
        if (position == Page.PICT) {
            return StorageExternal.getPictures();
        } else if (position == Page.MOVIE) {
            return StorageExternal.getMovies();
        } else if (position == Page.MUSIC) {
            return StorageExternal.getMusics();
        }
        return null;
    }

    /**
     * Same position values as ActionExternal.Page; only FILE and, through getUri, PICT, MOVIE and
     * MUSIC are tested here.
     */
    public static class Page {

        public static final int PICT = 0;
        public static final int MOVIE = 1;
        public static final int MUSIC = 2;
        public static final int FILE = 3;
        public static final int COUNT = 4;
    }
}
