/*
 * Wraps UtilPermission for the external-drive case using a fixed pair of read/write external
 * storage permissions. check tests the pair, request asks for it through a fragment with the
 * caller's request code, and result processes the outcome the system hands back to the fragment.
 */
package jp.co.lanvebex.android.extoragelink.permission;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.Fragment;

import jp.co.lanvebex.android.extoragelink.event.EventPermission;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.util.UtilPermission;

/**
 * 外部ドライブの権限
 */
public class PermissionExternal {

    //######################################################################
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //######################################################################
    public static boolean check(Context context) {

        // True only as UtilPermission judges both entries of PERMISSIONS.
        return UtilPermission.check(context, PERMISSIONS);
    }

    //######################################################################
    public static boolean request(Fragment fragment, int requestCode) {

        return UtilPermission.request(
                fragment,
                PERMISSIONS,
                requestCode);
    }

    //######################################################################
    public static boolean result(Context context, String[] p, int[] r) {

        boolean result = UtilPermission.result(context, p, r);

        // Posted after every result, granted or not, so listeners can re-check permission state.
        EventServer.post(new EventPermission.Updated());

        return result;
    }
}
