/*
 * Offers destinations for a given content uri and starts the transfer once one is picked. showMenu
 * builds an internal entry aimed at the files Uri when PermissionInternal.check passes. It builds
 * an external entry aimed at the documents Uri when that Uri exists. The dialog is shown only if
 * an entry is enabled. onMenuSelected reads the Transfer back from the chosen entry and passes it,
 * with the entry's id, to Transfer2.start.
 */
package jp.co.lanvebex.android.extoragelink.action;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogMenu;
import jp.co.lanvebex.android.extoragelink.permission.PermissionInternal;
import jp.co.lanvebex.android.extoragelink.share.Transfer2;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;

public class ActionShare {

    public static boolean showMenu(FragmentActivity activity, Uri uri) {
        Uri files = StorageInternal.getFiles();
        Uri documents = StorageExternal.getDocuments();

        // A failed permission check leaves the internal entry null with a false flag. A null
        // documents Uri does the same to the external entry.
        boolean permission = PermissionInternal.check(activity);

        Transfer internal = null;
        if (permission) {
            internal = new Transfer(files, uri);
        }

        Transfer external = null;
        if (documents != null) {
            external = new Transfer(documents, uri);
        }

        DialogMenu.Items items = new DialogMenu.Items();
        items.add(R.string.action_share_internal, (internal != null), internal);
        items.add(R.string.action_share_external, (external != null), external);

        // When isEnable reports false, for example with no permission and no documents Uri, no
        // dialog is shown and the method returns false.
        if (items.isEnable()) {
            DialogMenu dialog = DialogMenu.newInstance(activity.getString(R.string.action_share), items);
            UtilDialog.show(activity, dialog);
            return true;
        }

        return false;
    }

    public static boolean onMenuSelected(Activity activity, DialogMenu.Item item) {
        // A null from getData returns false without starting a transfer.
        Transfer transfer = item.getData(Transfer.class);
        if (transfer == null) {
            return false;
        }

        // The entry's id tells Transfer2 which of the two choices was picked; the last argument is
        // always 0 here.
        Transfer2.start(activity, transfer.target, transfer.uri, item.id, 0);

        return true;
    }

    /**
     * Pairs the destination Uri with the source uri. This is the object stored with each menu
     * entry and read back by type in onMenuSelected.
     */
    private static class Transfer implements Serializable {

        final Uri target;
        final Uri uri;

        Transfer(Uri target, Uri uri) {
            this.target = target;
            this.uri = uri;
        }
    }
}
