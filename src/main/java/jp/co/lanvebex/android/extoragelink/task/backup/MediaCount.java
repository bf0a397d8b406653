/*
 * Asks BackupServer1 for the number of items after the given time and stores it for count(). A
 * null count is handled like an exception, leaving the result FAILED and msg set from the
 * exception's message, which is null for the bare RuntimeException thrown here.
 */
package jp.co.lanvebex.android.extoragelink.task.backup;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.backup.BackupServer1;
import jp.co.lanvebex.android.extoragelink.task.Task;

public class MediaCount extends Task {

    // Field
    private final long _after;

    private int _count;

    // Constructor
    public MediaCount(long after) {
        _after = after;
    }

    // Public
    public int count() {
        return _count;
    }

    // Override
    @Override
    protected void onExecute(Context context) {
        try {
            // 件数を取得
            Integer count = BackupServer1.getCount(context, _after);

            // イベント通知
            if (count != null) {
                _count = count;
                result(Result.SUCCESS);
            } else {
                throw new RuntimeException();
            }

        } catch (Exception e) {
            msg(e.getMessage());
        }
    }

}
