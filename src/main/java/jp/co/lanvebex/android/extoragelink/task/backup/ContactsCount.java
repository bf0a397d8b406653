/*
 * Does no query: it always reports a count of 1 and a result of SUCCESS.
 */
package jp.co.lanvebex.android.extoragelink.task.backup;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.task.Task;

public class ContactsCount extends Task {

    // Field
    private int _count; // 処理件数

    // Public
    public int count() {
        return _count;
    }

    // Override
    @Override
    protected void onExecute(Context context) {
        _count = 1;
        result(Result.SUCCESS);
    }

}
