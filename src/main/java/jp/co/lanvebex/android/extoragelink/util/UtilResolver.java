/*
 * Reads a single value or a row count from a ContentResolver query. The public getData queries one
 * column with a selection and an optional sort order, takes the first row, and hands the cursor to
 * the private getData. That method reads column 0 as an Integer, Long or String according to the
 * requested class. Both public methods close their cursor in a finally block and return null when
 * the query gives no cursor.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ContentResolver ユーティリティ
 */
public class UtilResolver {

    /**
     * ContentResolver -> getData
     */
    @androidx.annotation.Nullable
    public static <T> T getData(@NonNull Class<T> type, @NonNull final ContentResolver resolver, @NonNull final Uri uri, @NonNull final String column, @NonNull final String selection, @androidx.annotation.Nullable final String orderby) {
        final String[] projection = new String[] {column};
        T t = null;
        Cursor cursor = null;
        try {
            // The selection has no arguments array, so any values must already be in the selection
            // string.
            cursor = resolver.query(uri, projection, selection, null, orderby);
            // An empty result leaves t null, the same as an unsupported type does.
            if (cursor != null && cursor.moveToFirst()) {
                t = getData(type, cursor);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return t;
    }

    /**
     * ContentResolver -> getCount
     */
    @Nullable
    public static Integer getCount(@NonNull final ContentResolver resolver, @NonNull final Uri uri, @NonNull final String column, @NonNull final String selection) {
        final String[] projection = new String[] {column};
        Integer count = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, null, null);
            if (cursor != null) {
                // Counts every row the query matched; null means the query produced no cursor,
                // while 0 means it matched none.
                count = Integer.valueOf(cursor.getCount());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Cursor -> getData
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private static <T> T getData(@NonNull final Class<T> type, @NonNull final Cursor cursor) {
        T t;
        if (type == Integer.class) {
            t = type.cast(cursor.getInt(0));
        }
        else if (type == Long.class) {
            t = type.cast(cursor.getLong(0));
        }
        else if (type == String.class) {
            t = type.cast(cursor.getString(0));
        }
        else {
            t = null;
        }
        return t;
    }

}
