/*
 * Runs tasks one after another on a single background handler thread and delivers each finished
 * task back to the thread that requested it. init must run first: it stores the application
 * context used by every task and blocks until the thread's Handler exists. request posts the task
 * to that thread, raises a shared counter of outstanding tasks and announces the new count as a
 * Busy event. After onExecute, the task is posted to the requester's Looper, where the counter is
 * lowered, another Busy event is sent and the listener is called.
 */
package jp.co.lanvebex.android.extoragelink.task;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.event.EventTask;
import jp.co.lanvebex.android.extoragelink.util.UtilError;

public class TaskServer {

    // Thread
    private static class Thread extends HandlerThread {

        // Field
        private final Semaphore _prepared;
        private Handler _handler;

        // Constructor
        Thread() {
            super("task");
            // Starts with no permits, so begin blocks until onLooperPrepared releases one, which
            // means _handler is set before begin returns.
            _prepared = new Semaphore(0);
        }

        // Override
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            // Field
            _handler = new Handler();

            _prepared.release();
        }

        // Method
        private <T extends Task> void onExecute(T task,
                                                Listener<T> listener,
                                                Looper looper) {
            // 処理実行
            try {
                task.onExecute(_context);
            } catch (Exception e) {
                // A task that throws is only logged; its listener is still called, with whatever
                // result the task had set (FAILED unless it set otherwise).
                UtilError.log(e);
            }

            // コールバック通知
            if (!response(looper, task, listener)) {
                // Thrown on the task thread when the reply cannot be posted to the requester's
                // Looper.
                throw new RuntimeException("Task callback failed.");
            }
        }

        // Public
        void begin() {
            super.start();
            try {
                _prepared.acquire();
            } catch (InterruptedException e) {
                UtilError.log(e);
            }
        }

        <T extends Task> boolean request(final T task, final Listener<T> callback) {
            // 処理実行
            final Looper client = Looper.myLooper();
            return _handler.post(new Runnable() {
                // Override
                @Override
                public void run() {
                    onExecute(task, callback, client);
                }
            });
        }

        private static <T extends Task> boolean response(Looper looper, final T task, final Listener<T> callback) {
            // コールバック通知
            return new Handler(looper).post(new Runnable() {
                // Override
                @Override
                public void run() {
                    TaskServer.response(task, callback);
                }
            });
        }

    }

    // Listener
    public interface Listener<T extends Task> {
        // Method
        void onTaskEnd(T task);
    }

    // Field
    private static final Thread _thread;
    private static final AtomicInteger _count;

    private static Context _context;

    // Contructor
    static {
        _thread = new Thread();
        _count = new AtomicInteger();
    }

    // Static
    public static void init(Application application) {
        _context = application;

        _thread.begin();
        _count.set(0);
    }

    public static boolean isBusy() {
        return _count.get() > 0;
    }

    public static <T extends Task> boolean request(T task, Listener<T> callback) {
        // 処理実行
        boolean item = _thread.request(task, callback);
        if (item) {
            _count.incrementAndGet();
            EventServer.post(new EventTask.Busy(_count.get()));
        }
        return item;
    }

    private static <T extends Task> void response(T task, Listener<T> callback) {
        // コールバック通知
        if (_count.get() > 0) {
            _count.decrementAndGet();
            EventServer.post(new EventTask.Busy(_count.get()));
        }
        if (callback != null) {
            callback.onTaskEnd(task);
        }
    }

}
