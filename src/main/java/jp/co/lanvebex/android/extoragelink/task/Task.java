/*
 * Base for units of background work. A subclass's onExecute does the work and records its outcome
 * through the protected result and msg setters, and callers read it back afterwards through
 * result() and msg(). Progress is sent out as an event, not stored.
 */
package jp.co.lanvebex.android.extoragelink.task;

import android.content.Context;
import android.text.TextUtils;

import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.event.EventTask;

public abstract class Task {

    // Result
    public static class Result {
        public static final int FAILED = 0;
        public static final int SUCCESS = -1;
    }

    // Field
    private int _result; // タスク結果
    private String _msg; // エラーメッセージ

    // Constructor
    protected Task() {
        // A task that never calls result() reports FAILED, so a subclass that throws before
        // setting SUCCESS is seen as failed.
        _result = Result.FAILED;
    }

    // タスクを実行する
    protected abstract void onExecute(Context context);

    // Public
    public int result() {
        return _result; // タスク結果
    }

    public String msg() {
        return _msg; // エラーメッセージ
    }

    // Protected
    protected void progress(int current, int max) {
        EventServer.post(new EventTask.Progress(current, max));
    }

    protected void result(int result) {
        // タスク結果
        _result = result;
    }

    protected void msg(String msg) {
        // エラーメッセージ
        _msg = null;
        if (!TextUtils.isEmpty(msg)) {
            _msg = msg;
        }
    }

    protected void sleep(long time) {
        try {
            // An interrupt ends the wait early and is not reported to the caller.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            /** NOP **/
        }
    }

}
