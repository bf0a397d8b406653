/*
 * Null-aware arithmetic and formatting for storage byte counts, where a null Long means the size
 * is unknown.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.Context;

public class UtilCapacity {
    public static boolean isOver(Long use, Long total, boolean default_) {
        return (use != null && total != null) ? (use > total) : default_;
    }

    public static Long getUsedBytes(Long free, Long total) {
        Long result = null;
        if (free != null && total != null) {
            // Clamps to zero when free exceeds total: free 12 and total 10 give 0, while free 3
            // and total 10 give 7.
            if ((result = (total - free)) < 0) result = 0L;
        }

        return result;
    }
    
    public static String getSizeText(Context context, Long size) {
        return (size != null) ? android.text.format.Formatter.formatFileSize(context, size) : null;
    }
}
