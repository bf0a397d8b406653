/*
 * Logs a message, or a throwable with its stack trace, at error level under a fixed tag, and
 * swallows any exception thrown while logging.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.util.Log;

public class UtilError {
    private static final String TAG = "UtilError";
    
    public static void log(String msg) {
        try {
            Log.e(TAG, msg);
        } catch (Exception ignore) {}
    }
    
    public static void log(Throwable e) {
        try {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception ignore) {}
    }
}
