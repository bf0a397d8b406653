/*
 * Task that does no work: it reports full progress (1 of 1), waits the given number of
 * milliseconds on the task thread, then reports SUCCESS.
 */
package jp.co.lanvebex.android.extoragelink.task;

import android.content.Context;

public class TaskEnd extends Task {

    // Field
    private final long _wait;

    // Constructor
    public TaskEnd(long wait) {
        _wait = wait;
    }

    // Override
    @Override
    protected void onExecute(Context context) {
        // Init
        progress(1, 1);

        // Execute
        sleep(_wait);

        // Result
        result(Result.SUCCESS);
    }

}
