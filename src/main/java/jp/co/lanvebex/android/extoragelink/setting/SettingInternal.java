/*
 * Stores the internal storage page position as an int under its own key, kept apart from the
 * external page, and returns 0 until a page is set. Writes use apply and so raise SettingServer's
 * change event.
 */
package jp.co.lanvebex.android.extoragelink.setting;

import android.content.SharedPreferences;

/** 内部ストレージの設定情報。 */
public class SettingInternal {
    /* ページ位置  */
    public static int getPage() {
        SharedPreferences preferences = SettingServer.getPreferences();
        return preferences.getInt(SettingInternal.Key.PAGE, SettingInternal.Default.PAGE);
    }
    public static void setPage(int page) {
        SharedPreferences.Editor editor = SettingServer.getPreferences().edit();
        editor.putInt(SettingInternal.Key.PAGE, page);
        editor.apply();
    }
    public static final class Key {
        public static final String PAGE = "internal_page";
    }
    private static final class Default {
        static final int PAGE = 0;
    }
}
