/*
 * Holds immutable selection events: ContentSelect reports one URI with a flag, while ContentActive
 * and ContentActiveForDelete each carry a flag and a URI set, stored by reference and not copied.
 * The last two share a shape but are separate classes because EventBus routes events by class, so
 * delete subscribers get only their own.
 */
package jp.co.lanvebex.android.extoragelink.event;

import android.net.Uri;

import java.util.Set;

public class EventSelect {

    // アイテム選択
    public static class ContentSelect {
        public final Uri uri;
        public final boolean flag;

        public ContentSelect(Uri uri, boolean flag) {
            this.uri = uri;
            this.flag = flag;
        }
    }

    // 選択有無
    public static class ContentActive {
        public final boolean flag;
        public final Set<Uri> uris;

        public ContentActive(boolean flag, Set<Uri> uris) {
            this.flag = flag;
            this.uris = uris;
        }
    }

    // 選択有無の変更（削除用）
    public static class ContentActiveForDelete {
        public final boolean flag;
        public final Set<Uri> uris;

        public ContentActiveForDelete(boolean flag, Set<Uri> uris) {
            this.flag = flag;
            this.uris = uris;
        }
    }
}
