/*
 * Manages the permissions for the save area, which combine storage with contacts and account
 * access. Which set is used depends on AllFileAccessMgr.isNeedAllFileAccess(). When it is true,
 * check and request cover only contacts and accounts (PERMISSIONS2), and requestWithoutContact
 * does nothing. Otherwise check and request use the full PERMISSIONS set. requestContact always
 * asks for PERMISSIONS2 alone, and result posts an Updated event after every outcome.
 */
package jp.co.lanvebex.android.extoragelink.permission;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.Fragment;

import jp.co.lanvebex.android.extoragelink.event.EventPermission;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.fragment.AllFileAccessMgr;
import jp.co.lanvebex.android.extoragelink.util.UtilPermission;

/**
 * 保存領域の権限
 */
public class PermissionSave {

    //######################################################################
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
    };

    /**
     * Contacts and account permissions only: the whole set when all-file access is needed, and the
     * set requestContact uses.
     */
    private static final String[] PERMISSIONS2 = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
    };

    /**
     * Storage permissions only, used by requestWithoutContact.
     */
    private static final String[] PERMISSIONS3 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    //######################################################################
    public static boolean check(Context context) {

        //--------------------------------------------------
        // 全ファイルアクセスが必要な場合は連絡先関連のみ
        //--------------------------------------------------
        if (AllFileAccessMgr.isNeedAllFileAccess()) {
            // Storage is left out here, so true means only the contacts and account permissions
            // are granted.
            return UtilPermission.check(context, PERMISSIONS2);

        } else {
            // Full set: every storage, contacts and account permission must pass.
            return UtilPermission.check(context, PERMISSIONS);
        }
    }

    //######################################################################
    public static boolean request(Fragment fragment, int requestCode) {

        //--------------------------------------------------
        // 全ファイルアクセスが必要な場合は連絡先関連のみ
        //--------------------------------------------------
        if (AllFileAccessMgr.isNeedAllFileAccess()) {
            // Asks only for contacts and accounts, so no storage dialog is shown in this mode.
            return UtilPermission.request(
                    fragment,
                    PERMISSIONS2,
                    requestCode);

        } else {
            return UtilPermission.request(
                    fragment,
                    PERMISSIONS,
                    requestCode);
        }
    }

    //######################################################################
    public static boolean result(Context context, String[] p, int[] r) {

        // The p and r arrays are the permissions and grant results returned for the request; they
        // are handed to UtilPermission unchanged.
        boolean result = UtilPermission.result(context, p, r);

        // Posted regardless of whether result reports success.
        EventServer.post(new EventPermission.Updated());

        return result;
    }

    //######################################################################
    // 連絡先を除いたストレージ権限の要求
    //######################################################################
    public static boolean requestWithoutContact(
            Fragment fragment,
            int requestCode) {

        //--------------------------------------------------
        // 全ファイルアクセスが必要な場合は何もしない
        //--------------------------------------------------
        if (AllFileAccessMgr.isNeedAllFileAccess()) {
            // Returns false without issuing any request.
            return false;

        } else {
            // Asks only for the two storage permissions, leaving contacts untouched.
            return UtilPermission.request(
                    fragment,
                    PERMISSIONS3,
                    requestCode);
        }
    }

    //######################################################################
    // 連絡先関連の権限の要求
    //######################################################################
    public static boolean requestContact(Fragment fragment, int requestCode) {

        // Unlike the other request methods, this does not consult isNeedAllFileAccess().
        return UtilPermission.request(
                fragment,
                PERMISSIONS2,
                requestCode);
    }
}
