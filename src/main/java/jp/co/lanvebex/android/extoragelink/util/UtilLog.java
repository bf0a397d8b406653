/*
 * Verbose-level logging under a fixed tag that swallows logging errors. For a throwable, only its
 * message is logged, without the stack trace.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.util.Log;

public class UtilLog {
    private static final String TAG = "UtilLog";
    
    public static void msg(String msg) {
        try {
            Log.v(TAG, msg);
        } catch (Exception ignore) {}
    }
    
    public static void msg(Throwable e) {
        try {
            Log.v(TAG, e.getMessage());
        } catch (Exception ignore) {}
    }
}
