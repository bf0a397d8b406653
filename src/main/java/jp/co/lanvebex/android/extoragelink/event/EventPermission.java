/*
 * Marker event with no fields; subscribers react to its class alone.
 */
package jp.co.lanvebex.android.extoragelink.event;

public class EventPermission {

    // 権限の変更
    public static class Updated {
        public Updated() {
        }
    }
}
