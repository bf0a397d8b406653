/*
 * Stores two long values, one for media and one for contacts, in the shared preferences that
 * SettingServer supplies. Each getter returns 0 until its setter has written a value. Each write
 * goes through apply, so it also raises SettingServer's change event for its key.
 */
package jp.co.lanvebex.android.extoragelink.setting;

/** 設定情報のバックアップ。 */
public class SettingBackup {
    /* メディアのバックアップ状態 */
    public static long getMedia() { return SettingServer.getPreferences().getLong(Key.MEDIA, Default.MEDIA); }
    public static void setMedia(long date) { SettingServer.getPreferences().edit().putLong(Key.MEDIA, date).apply(); }

    /* アドレス帳のバックアップ状態 */
    public static long getContacts() { return SettingServer.getPreferences().getLong(Key.CONTACTS, Default.CONTACTS); }
    public static void setContacts(long date) { SettingServer.getPreferences().edit().putLong(Key.CONTACTS, date).apply(); }

    public static final class Key {
        public static final String CONTACTS = "backup_contacts";
        public static final String MEDIA = "backup_media";
    }
    public static final class Default {
        public static final long CONTACTS = 0;
        public static final long MEDIA = 0;
    }
}
