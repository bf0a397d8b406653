/*
 * Records whether the license was agreed to as a boolean in SettingServer's shared preferences.
 * isAgreed stays false until setAgreed(true) has been applied.
 */
package jp.co.lanvebex.android.extoragelink.setting;

/** ライセンス同意の設定情報。 */
public class SettingLicense {
    /* 同意状態 */
    public static boolean isAgreed() {
        return SettingServer.getPreferences().getBoolean(Key.AGREED, Default.AGREED);
    }
    public static void setAgreed(boolean active) {
        SettingServer.getPreferences().edit().putBoolean(Key.AGREED, active).apply();
    }
    public static final class Key {
        public static final String AGREED = "license_agreed";
    }
    private static final class Default {
        static final boolean AGREED = false;
    }
}
