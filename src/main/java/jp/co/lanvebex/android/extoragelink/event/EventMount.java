/*
 * Holds three immutable event payloads for the EventServer bus: Folder carries a flag, Usb a wait
 * flag and External a Uri, and subscribers tell them apart by class.
 */
package jp.co.lanvebex.android.extoragelink.event;

import android.net.Uri;

public class EventMount {

    public static class Folder {

        public final boolean flag;

        public Folder(boolean flag) {
            this.flag = flag;
        }
    }

    public static class Usb {

        public final boolean wait;

        public Usb(boolean wait) {
            this.wait = wait;
        }
    }

    public static class External {
        public final Uri uri;

        public External(Uri uri) {
            this.uri = uri;
        }
    }
}
