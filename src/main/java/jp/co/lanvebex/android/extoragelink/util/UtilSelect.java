/*
 * Returns the one Uri of a SelectContent when exactly one item is selected, otherwise null.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Collection;

import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;

/**
 * 選択ユーティリティ
 */
public class UtilSelect {

    /**
     * １つだけ選択されていればそのUriを取得
     */
    public static Uri getSingleUri(@NonNull final SelectContent content) {
        Uri ret = null;
        final int count = content.getCount();
        // Both the reported count and the Uri collection size must be 1; for example, a count of 1
        // with two Uris still yields null.
        if (count == 1) {
            final Collection<Uri> uris =  content.getUris();
            if (uris.size() == 1) {
                for (final Uri uri : uris) {
                    ret = uri;
                }
            }
        }
        return ret;
    }

}
