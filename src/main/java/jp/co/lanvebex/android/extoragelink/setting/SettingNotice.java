/*
 * Wraps the notice-related settings as static getters and setters over SettingServer's shared
 * preferences: a master on/off flag, an interval string, three per-item flags and a video player
 * choice. Each getter supplies its own fallback: the flags default to true, the interval to
 * Interval.DAY1 and the video player to VideoPlayer.AUTOSEL. The setup preference rows read these
 * values when attached and write them back on change. Each apply then raises a change event
 * through SettingServer.
 */
package jp.co.lanvebex.android.extoragelink.setting;

/** 通知情報の設定情報。 */
public class SettingNotice {
    /* 通知の有効/無効 */
    public static boolean isActive() {
        return SettingServer.getPreferences().getBoolean(Key.ACTIVE, Default.ACTIVE);
    }
    public static void setActive(boolean active) {
        SettingServer.getPreferences().edit().putBoolean(Key.ACTIVE, active).apply();
    }

    /* 通知間隔 */
    public static String getInterval() {
        // The value is returned exactly as stored, because setInterval does not check it against
        // the Interval strings.
        return SettingServer.getPreferences().getString(Key.INTERVAL, Default.INTERVAL);
    }
    public static void setInterval(String interval) {
        SettingServer.getPreferences().edit().putString(Key.INTERVAL, interval).apply();
    }

    /*  アドレス帳の通知 */
    public static boolean isContacts() {
        return SettingServer.getPreferences().getBoolean(Key.CONTACTS, Default.CONTACTS);
    }
    public static void setContacts(boolean active) {
        SettingServer.getPreferences().edit().putBoolean(Key.CONTACTS, active).apply();
    }

    /* メディアの通知 */
    public static boolean isMedia() {
        return SettingServer.getPreferences().getBoolean(Key.MEDIA, Default.MEDIA);
    }
    public static void setMedia(boolean active) {
        SettingServer.getPreferences().edit().putBoolean(Key.MEDIA, active).apply();
    }

    /* ユーザデータ容量の通知 */
    public static boolean isCapacity() {
        return SettingServer.getPreferences().getBoolean(Key.CAPACITY, Default.CAPACITY);
    }
    public static void setCapacity(boolean active) {
        SettingServer.getPreferences().edit().putBoolean(Key.CAPACITY, active).apply();
    }

    /* 動画プレイヤー設定 */
    public static String getVideoPlayer() {
        // The fallback is taken directly from VideoPlayer.AUTOSEL rather than from Default.
        return SettingServer.getPreferences().getString(Key.VIDEOPLAYER, VideoPlayer.AUTOSEL);
    }
    public static void setVideoPlayer(String videoplayer) {
        SettingServer.getPreferences().edit().putString(Key.VIDEOPLAYER, videoplayer).apply();
    }

    public static final class Key {
        public static final String ACTIVE = "notice_active";
        public static final String CAPACITY = "notice_capacity";
        public static final String CONTACTS = "notice_contacts";
        public static final String INTERVAL = "notice_interval";
        public static final String MEDIA = "notice_media";
        public static final String VIDEOPLAYER = "notice_videoplayer";
    }
    private static final class Default {
        static final boolean ACTIVE = true;
        static final boolean CAPACITY = true;
        static final boolean CONTACTS = true;
        static final String INTERVAL = Interval.DAY1;
        static final boolean MEDIA = true;
    }

    /** 動画プレイヤーの選択肢 */
    public static final class VideoPlayer {
        public static final String AUTOSEL = "autosel"; //自動選択
        public static final String USERSEL = "usersel"; //ユーザー選択
    }

    /** 通知間隔の選択肢 */
    public static final class Interval {
        /**
         * Intervals are kept as these strings, not ints. NoticeInterval uses them in this order as
         * its entry values, so index 0 is DAY1.
         */
        public static final String DAY1 = "1";
        public static final String DAY2 = "2";
        public static final String DAY3 = "3";
        public static final String DAY4 = "4";
        public static final String DAY5 = "5";
    }
}
