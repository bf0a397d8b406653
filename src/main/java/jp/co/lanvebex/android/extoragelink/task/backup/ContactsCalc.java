/*
 * Gets a count from BackupServer2 for entries after the given time, stores it as DataCalc.Contacts
 * and advances the given progress by one step. A null count is treated like an exception: the
 * result stays FAILED and msg holds the exception's message, which is null for the bare
 * RuntimeException thrown here.
 */
package jp.co.lanvebex.android.extoragelink.task.backup;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.backup.BackupServer2;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.task.TaskList;

public class ContactsCalc extends Task {

    // Field
    private final long _after;
    private final int _max;

    private int _current;

    private DataCalc.Contacts _data; // データ量

    // Constructor
    public ContactsCalc(long after, TaskList.Progress progress) {
        _after = after;
        _max = progress.max;
        _current = progress.current;
    }

    // Public
    public DataCalc.Contacts data() {
        return _data;
    }

    // Override
    @Override
    protected void onExecute(Context context) {
        try {
            // 件数を取得
            Integer count = BackupServer2.getCount(context, _after);

            // イベント通知
            if (count != null) {
                _data = new DataCalc.Contacts(count);
                // With progress 2 of 5 passed in, this reports 3 of 5.
                progress(_current + 1, _max);
                result(Result.SUCCESS);
            } else {
                throw new RuntimeException();
            }

        } catch (Exception e) {
            msg(e.getMessage());
        }
    }

}
