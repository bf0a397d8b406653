/*
 * Drives a sequence of task classes one at a time. reset has the listener fill the list, and each
 * request hands the next class to the listener to start. Once the list is exhausted, refused or
 * cancelled, the listener receives onTaskEnd with the overall result.
 */
package jp.co.lanvebex.android.extoragelink.task;

import java.util.ArrayList;
import java.util.List;

public class TaskList {

    // Listener
    public interface Listener {
        // Method
        void onTaskReset(List<Class<?>> list);
        boolean onTaskRequest(Class<?> cls);
        void onTaskEnd(int result);
    }

    // Event
    public static class Progress {
        // Field
        public final int current;
        public final int max;

        // Contructor
        public Progress(int current, int max) {
            this.current = current;
            this.max = max;
        }
    }

    // Field
    private final Listener _listener;
    private final List<Class<?>> _list;

    private int _index;
    private int _result;

    // Contructor
    public TaskList(Listener listener) {
        _listener = listener;
        _list = new ArrayList<>();

        _index = 0;
        _result = Task.Result.FAILED;
    }

    // Method
    public void reset() {
        // タスクリストを作り直す
        List<Class<?>> list = new ArrayList<>();
        _listener.onTaskReset(list);
        _list.clear();
        // The listener fills a fresh list first, so the stored list is replaced only after
        // onTaskReset returns.
        _list.addAll(list);

        _index = 0;
        _result = Task.Result.SUCCESS;
    }

    /**
     * Returns true only when the listener accepted the next class. Otherwise onTaskEnd fires with
     * FAILED for a refusal, or with the stored result once past the end; with two classes after
     * reset, the third call ends with SUCCESS.
     */
    public boolean request() {
        // 次のタスクを実行する
        boolean item = false;
        int result = Task.Result.FAILED;
        if (_index < _list.size()) {
            Class<?> cls = _list.get(_index);
            if (_listener.onTaskRequest(cls)) {
                _index++;
                item = true;
            }
        } else {
            result = _result;
        }
        if (item == false) {
            _listener.onTaskEnd(result);
        }
        return item;
    }

    public void cancel(int result) {
        // タスクを終了する
        _index = _list.size();
        _result = result;
    }

    public int result() {
        // Result
        return _result;
    }

}
