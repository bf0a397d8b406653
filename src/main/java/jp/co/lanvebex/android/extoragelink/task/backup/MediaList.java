/*
 * Queries BackupServer1 for the items after the given time and keeps the resulting ContentList for
 * list(). A null list or any exception leaves the result FAILED with the exception's message.
 * Unlike in MediaCalc, the list is not closed here.
 */
package jp.co.lanvebex.android.extoragelink.task.backup;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.backup.BackupServer1;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.task.Task;

public class MediaList extends Task {

    // Field
    private final long _after;

    private ContentList _list;

    // Constructor
    public MediaList(long after) {
        _after = after;
    }

    // Public
    public ContentList list() {
        return _list;
    }

    // Override
    @Override
    protected void onExecute(Context context) {
        try {
            // リストを取得
            ContentList list = BackupServer1.query(context, _after);

            // イベント通知
            if (list != null) {
                _list = list;
                result(Result.SUCCESS);
            } else {
                throw new RuntimeException();
            }

        } catch (Exception e) {
            msg(e.getMessage());
        }
    }

}
