/*
 * Turns an array of string resource ids into the CharSequence array used for list entries,
 * resolving each id in order through the context's Resources.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class UtilPreference {
    public UtilPreference() {
    }

    @SuppressWarnings("SameParameterValue")
    public static CharSequence[] getEntries(@NonNull final Context context, final int[] array) {
        final Resources resources = context.getResources();
        final List<CharSequence> list = new ArrayList<>();
        for (final int id : array) {
            list.add(resources.getString(id));
        }
        // An empty id array yields an empty array, not null.
        return list.toArray(new CharSequence[list.size()]);
    }
}
