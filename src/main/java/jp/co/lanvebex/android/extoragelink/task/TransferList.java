/*
 * Steps through a listener-supplied sequence of items, starting a transfer for each one in turn
 * and reacting to each finished TaskTransfer. A success moves to the next position. A name clash
 * is resolved either by the action set through auto or by asking the listener to confirm. Any
 * other result ends the run through onTransferEnd, and _current and _max are passed along as the
 * progress of each new request.
 */
package jp.co.lanvebex.android.extoragelink.task;

import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;

public class TransferList<T> {

    // Listener
    public interface Listener<T> {
        // Method
        T onTransferItem(int position);

        boolean onTransferRequest(Action action, T obj, TaskList.Progress event);

        boolean onTransferConfirm(int result, T obj, String name);

        void onTransferEnd(int result);
    }

    // Action
    public enum Action {
        NORMAL,
        REPLACE,
        RENAME,
        EDIT,
        SKIP,
    }

    // Field
    private final Listener<T> _listener;
    private int _position;
    private int _current;
    private int _max;

    /**
     * Null means no automatic choice, so every name clash goes to confirm.
     */
    private Action _auto;

    // Contructor
    public TransferList(Listener<T> listener) {
        _listener = listener;

        _position = 0;
        _current = 0;
        _max = 0;

        _auto = null;
    }

    // Public
    public void progress(int current, int max) {
        _current = current;
        _max = max;
    }

    public void auto(Action action) {
        _auto = action;
    }

    // Method
    public boolean request(Action action) {
        // タスク実行リクエスト
        boolean item = false;
        // SUCCESS is sent when no item is left at _position. FAILED means the listener refused to
        // start the item.
        int end = Task.Result.SUCCESS;
        T obj = _listener.onTransferItem(_position);
        if (obj != null) {
            TaskList.Progress event = new TaskList.Progress(_current, _max);
            item = _listener.onTransferRequest(action, obj, event);
            end = Task.Result.FAILED;
        }
        if (item == false) {
            _listener.onTransferEnd(end);
        }
        return item;
    }

    public boolean end(TaskTransfer task) {
        // タスク結果ハンドリング
        boolean ret = false;
        int result = task.result();
        String path = task.name();
        // The task's own progress replaces _current, so the next request continues counting from
        // where the last transfer stopped.
        _current = task.progress();
        if (result == Task.Result.SUCCESS) {
            _position++;
            // end returns true only when a new transfer was started here; the confirm and end
            // paths leave it false.
            ret = request(Action.NORMAL);
        } else if (result == TaskTransfer.Result.EXISTS_NAME) {
            if (_auto == Action.REPLACE) {
                ret = request(Action.REPLACE);
            } else if (_auto == Action.RENAME) {
                ret = request(Action.RENAME);
            } else if (_auto == Action.SKIP) {
                ret = request(Action.SKIP);
            } else {
                confirm(result, path);
            }
        } else if (result == TaskTransfer.Result.EDIT_NAME) {
            confirm(result, path);
        } else {
            _listener.onTransferEnd(result);
        }
        return ret;
    }

    // Private
    private void confirm(int result, String path) {
        // The item at the current position is offered again; if there is none or the listener
        // declines, the run ends with the clash result.
        boolean item = false;
        T obj = _listener.onTransferItem(_position);
        if (obj != null) {
            item = _listener.onTransferConfirm(result, obj, path);
        }
        if (item == false) {
            _listener.onTransferEnd(result);
        }
    }

}
