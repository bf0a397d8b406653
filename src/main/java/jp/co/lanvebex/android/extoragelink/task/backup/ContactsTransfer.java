/*
 * Runs BackupServer2.export with a time of 0. When it returns true, the task advances the progress
 * it was given by one step and reports SUCCESS. A false return or any exception leaves the result
 * FAILED with the exception's message, which is null in the false case.
 */
package jp.co.lanvebex.android.extoragelink.task.backup;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.backup.BackupServer2;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.task.TaskList;

public class ContactsTransfer extends Task {

    // Field
    private final int _max;

    private int _current;

    // Constructor
    public ContactsTransfer(TaskList.Progress progress) {
        _max = progress.max;
        _current = progress.current;
    }

    // Override
    @Override
    protected void onExecute(Context context) {
        // バックアップ
        try {
            boolean exported = BackupServer2.export(context, 0L);

            // イベント通知
            if (exported) {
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
