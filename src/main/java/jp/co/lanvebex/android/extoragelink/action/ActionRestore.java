/*
 * Starts a restore in one of two ways. One opens a TransferContent fragment in RESTORE mode inside
 * the R.id.stack container. The other shows a RestoreContacts2 dialog for a vCard selection and a
 * target account.
 */
package jp.co.lanvebex.android.extoragelink.action;

import android.accounts.Account;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.restore.RestoreContacts2;
import jp.co.lanvebex.android.extoragelink.fragment.Fragments;
import jp.co.lanvebex.android.extoragelink.fragment.TransferContent;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.vcard.VCardData;

public class ActionRestore {

    /**
     * Builds a TransferContent fragment for the uri and selection, passing two zero arguments, the
     * caller's theme and the caller itself. It then opens it in R.id.stack with a false flag and
     * the caller's view, and always returns true.
     */
    public static boolean transfer(Fragment fragment, Uri uri, SelectContent selection) {
        Fragment transfer = TransferContent.newInstance(
                uri,
                TaskTransfer.Mode.RESTORE,
                selection,
                0,
                0,
                Fragments.getTheme(fragment),
                fragment
        );
        UtilFragment.open(fragment.getFragmentManager(), R.id.stack, transfer, false, fragment.getView());
        return true;
    }

    /**
     * Hands the vCard uri, position and target account to a RestoreContacts2 dialog shown on the
     * fragment. Always returns true.
     */
    public static boolean transfer(Fragment fragment, Uri selection, VCardData.Position position, Account target) {
        RestoreContacts2 restore = RestoreContacts2.newInstance(selection, position, target);
        UtilDialog.show(fragment, restore);
        return true;
    }

    /**
     * Two positions, PICT and MOVIE; COUNT is 2.
     */
    public static class Page {

        public static final int PICT = 0;
        public static final int MOVIE = 1;
        public static final int COUNT = 2;
    }
}
