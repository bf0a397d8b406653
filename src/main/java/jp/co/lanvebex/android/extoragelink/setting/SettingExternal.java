/*
 * Keeps the external storage tree URI and a page position in SettingServer's shared preferences.
 * The URI is stored as its string form, and the page as an int that reads as 0 until set.
 */
package jp.co.lanvebex.android.extoragelink.setting;

import android.net.Uri;

/** 外部ストレージの設定情報。 */
public class SettingExternal {
    /* ツリーURI */
    public static Uri getUri() {
        Uri uri = Default.URI;
        // With nothing stored, getString returns null and Uri.parse rejects that null by throwing.
        // The empty catch then leaves the default in place, so a never-set or cleared URI comes
        // back as null.
        try {
            String value = SettingServer.getPreferences().getString(Key.URI, null);
            uri = Uri.parse(value);
        } catch (Exception e) {
        }
        return uri;
    }
    public static void setUri(Uri uri) {
        // A null URI is written as a null string, which SharedPreferences treats as removing the
        // key, so the next getUri returns null.
        String value = (uri != null ? uri.toString() : null);
        SettingServer.getPreferences().edit().putString(Key.URI, value).apply();
    }

    /* ページ位置 */
    public static int getPage() {
        return SettingServer.getPreferences().getInt(SettingExternal.Key.PAGE, SettingExternal.Default.PAGE);
    }
    public static void setPage(int page) {
        SettingServer.getPreferences().edit().putInt(SettingExternal.Key.PAGE, page).apply();
    }

    public static final class Key {
        public static final String PAGE = "external_page";
        public static final String URI = "external_uri";
    }
    private static final class Default {
        static final int PAGE = 0;
        static final Uri URI = null;
    }
}
