/*
 * Wraps UtilPermission for storage on the device itself, using the same read/write external
 * storage pair as PermissionExternal. check tests the pair, request asks for it through a fragment
 * with the caller's request code, and result processes the returned grant arrays.
 */
package jp.co.lanvebex.android.extoragelink.permission;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.Fragment;

import jp.co.lanvebex.android.extoragelink.event.EventPermission;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.util.UtilPermission;

/**
 * 端末本体内の権限
 */
public class PermissionInternal {

    //######################################################################
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //######################################################################
    public static boolean check(Context context) {

        // Delegates the whole PERMISSIONS pair to UtilPermission.check.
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

        // Posted after every result, whatever it reports, so listeners re-read permission state.
        EventServer.post(new EventPermission.Updated());

        return result;
    }
}
