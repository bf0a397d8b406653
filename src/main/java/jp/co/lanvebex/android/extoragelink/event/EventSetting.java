/*
 * Event that carries the key of one changed setting to bus subscribers.
 */
package jp.co.lanvebex.android.extoragelink.event;

public class EventSetting {

    // 各項目の変更
    public static class Changed {
        public final String key;

        public Changed(String key) {
            this.key = key;
        }
    }
}
