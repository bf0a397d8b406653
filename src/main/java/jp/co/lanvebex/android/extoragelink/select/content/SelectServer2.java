/*
 * Holds one SelectBackup shared by the whole process. clear resets it without posting an event,
 * while select posts a ContentSelect event only when the backup actually changes. The Connector
 * exposes isSelected, getAfter and the backup itself, always reports active, and does not support
 * listing or counting, because items selected through the cutoff are not stored as URIs.
 */
package jp.co.lanvebex.android.extoragelink.select.content;

import android.net.Uri;

import java.util.Collection;

import jp.co.lanvebex.android.extoragelink.event.EventSelect;
import jp.co.lanvebex.android.extoragelink.event.EventServer;

/**
 * 基準時間つきの選択状態を管理
 */
public class SelectServer2 {

    //######################################################################
    private static final SelectBackup _select = new SelectBackup();

    //######################################################################
    public static boolean clear(long after) {

        // No event is posted here, so listeners are not told that the selection was reset.
        return _select.clear(after);
    }

    //######################################################################
    public static boolean select(Uri uri, long time, boolean select) {

        boolean result = false;

        // Returns false and posts nothing when the call repeats the current state; for example,
        // deselecting an item already in _unsel.
        if (_select.select(uri, time, select)) {

            EventServer.post(
                    new EventSelect.ContentSelect(
                            uri,
                            select));

            result = true;
        }

        return result;
    }

    //######################################################################
    public static boolean isSelected(Uri uri, long time) {

        return _select.isSelected(uri, time);
    }

    public static long getAfter() {

        // 0 means the cutoff alone no longer describes the selection, because older items were
        // added.
        return _select.getAfter();
    }

    //######################################################################
    private static SelectBackup getSelect() {

        return _select;
    }

    //######################################################################
    public static Connector getConnector() {

        return new Connector();
    }

    //######################################################################
    public static class Connector implements SelectContent {

        @Override
        public boolean isSelected(Uri uri, long time) {
            return SelectServer2.isSelected(uri, time);
        }

        @Override
        public Collection<Uri> getUris() {
            // 未対応
            throw new UnsupportedOperationException();
        }

        @Override
        public int getCount() {
            // 未対応
            throw new UnsupportedOperationException();
        }

        public SelectBackup getSelect() {
            // Returns the backup itself, not a copy; wrap it in new SelectBackup(...) to keep a
            // snapshot that later selections do not change.
            return SelectServer2.getSelect();
        }

        public long getAfter() {
            return SelectServer2.getAfter();
        }

        @Override
        public boolean isActive() {
            // Always active, because the cutoff keeps a selection even with no URIs recorded.
            return true;
        }
    }
}
