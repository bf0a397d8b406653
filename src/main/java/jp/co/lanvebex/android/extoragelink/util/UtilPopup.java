/*
 * Shows long-duration toasts for a string resource id or a literal text. The Fragment overloads
 * take the fragment's activity as the Context and pass it on to the matching Context overloads,
 * which build each toast from the application context rather than the given one.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * toast 表示
 */
public class UtilPopup {

    public static void toast(@NonNull final Context con, @StringRes final int textid) {
        Toast.makeText(con.getApplicationContext(), textid, Toast.LENGTH_LONG).show();
    }

    public static void toast(@NonNull final Context con, @NonNull final CharSequence text) {
        Toast.makeText(con.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void toast(@NonNull final Fragment fragment, @StringRes final int textid) {
        final Context con = fragment.getActivity();
        toast(con, textid);
    }

    public static void toast(@NonNull final Fragment fragment, @NonNull final CharSequence text) {
        final Context con = fragment.getActivity();
        toast(con, text);
    }
}
