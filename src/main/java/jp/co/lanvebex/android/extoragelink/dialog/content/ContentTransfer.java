/*
 * Runs a copy, move, restore or share of selected content URIs into a target, and asks the user
 * how to resolve name conflicts along the way. Two lists drive it: _tasks steps through a count
 * task and then a delayed end task, and _transfers walks the selected URIs and asks this dialog
 * for each item and for the task that fits each action. Three panels share the dialog body and
 * only one is shown at a time: a message panel for start, failure and cancel text, a conflict
 * panel with choices, and a name-edit panel. Once cancel() sets the cancel flag, every later
 * request returns false.
 */
package jp.co.lanvebex.android.extoragelink.dialog.content;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.task.Task;
import jp.co.lanvebex.android.extoragelink.task.TaskEnd;
import jp.co.lanvebex.android.extoragelink.task.TaskList;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.task.TransferList;
import jp.co.lanvebex.android.extoragelink.task.content.TaskCount;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer.Mode;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer1;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer2;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer3;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer4;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer5;
import jp.co.lanvebex.android.extoragelink.util.UtilView;
import jp.co.lanvebex.android.extoragelink.view.PanelMsg;
import jp.co.lanvebex.android.extoragelink.view.PanelTransfer1;
import jp.co.lanvebex.android.extoragelink.view.PanelTransfer2;

/**
 * ファイル転送画面のダイアログ。
 */
public class ContentTransfer extends DialogTask
    implements TaskList.Listener, TaskServer.Listener<Task>,
    TransferList.Listener<Uri>,
    PanelMsg.Listener, PanelTransfer1.Listener, PanelTransfer2.Listener,
    DialogInterface.OnClickListener
{
  //
  // ##### newInstance #####
  //

  public static DialogFragment newInstance(Uri target, Mode mode, SelectContent select, int title)
  {
    // The mode and the selection travel as Serializable values; onCreate copies the selection into
    // a list of URIs.
    Bundle arg = new Bundle();
    arg.putParcelable(Argument.TARGET, target);
    arg.putSerializable(Argument.MODE, mode);
    arg.putSerializable(Argument.SELECT, select);
    arg.putInt(Argument.TITLE, title);

    ContentTransfer obj = new ContentTransfer();
    obj.setArguments(arg);
    return obj;
  }

  //
  // ##### Argument #####
  //

  private static class Argument
  {
    /**
     * The target :<br>
     * 転送先のURI。
     */
    static final String TARGET = "target";

    /**
     * The mode :<br>
     * 転送のモード。
     */
    static final String MODE = "mode";

    /**
     * The select :<br>
     * 転送するコンテント。
     */
    static final String SELECT = "select";

    /**
     * The title :<br>
     * ダイアログタイトル。
     */
    static final String TITLE = "title";
  }

  //
  // ##### ContentTransfer #####
  //

  private final TaskList _tasks = new TaskList(this);
  /**
   * Both lists are given this dialog as their listener, so all of their steps call back into the
   * methods below.
   */
  private final TransferList<Uri> _transfers = new TransferList<Uri>(this);
  private PanelMsg _view_1;
  private PanelTransfer1 _view_2;
  private PanelTransfer2 _view_3;
  private Uri _target;
  private Mode _mode;
  /**
   * _select fixes the order of the items, and onTransferItem serves them by index.
   */
  private List<Uri> _select;
  private int _title;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle arg = getArguments();
    _target = arg.getParcelable(Argument.TARGET);
    _mode = (Mode) arg.getSerializable(Argument.MODE);
    _select = getSelect((SelectContent) arg.getSerializable(Argument.SELECT));
    _title = arg.getInt(Argument.TITLE, 0);

    // Resetting here lets onTaskReset fill the task list with the count and end steps before any
    // request is made.
    _tasks.reset();
    // The keep-screen-on flag is cleared again in onTransferEnd and when the negative button
    // cancels.
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  protected void onCreateDialog(final AlertDialog dialog)
  {
    View format = View.inflate(dialog.getContext(), R.layout.content_transfer, null);
    _view_1 = (PanelMsg) format.findViewById(R.id.view_1);
    _view_2 = (PanelTransfer1) format.findViewById(R.id.view_2);
    _view_3 = (PanelTransfer2) format.findViewById(R.id.view_3);

    // The message panel is shown first and holds the start question; a positive press on it begins
    // the run.
    setActive(_view_1);

    _view_1.setMsg(getMsg1(getResources(), _mode));
    _view_1.setListener(this);
    _view_2.setListener(this);
    _view_3.setListener(this);

    dialog.setTitle(getTitle(getResources(), _mode, _title));
    dialog.setView(format);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_yes), this);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), this);
    dialog.setCanceledOnTouchOutside(false);
  }

  @Override
  public void onTaskReset(List<Class<?>> tasks)
  {
    // Order matters: the count has to finish before the transfers it sizes, and TaskEnd comes
    // after they end.
    tasks.add(TaskCount.class);
    tasks.add(TaskEnd.class);
  }

  /**
   * Set only by cancel(). Once it is true, onTaskRequest and onTransferRequest refuse every new
   * request, and onTaskEnd(int) shows the canceled message.
   */
  private boolean progressCanceled = false;
  @Override
  public boolean onTaskRequest(Class<?> task)
  {
    if (progressCanceled) return false;

    // 要求。

    boolean request = false;

    // Each class that onTaskReset adds maps to one concrete task; any other class leaves request
    // false.
    if (TaskCount.class.equals(task))
    {
      // 計算。

      request = TaskServer.request(new TaskCount(_mode, _select), this);
    }
    else
    if (TaskEnd.class.equals(task))
    {
      // 後終了。

      request = TaskServer.request(new TaskEnd(500L), this);
    }

    // TaskEnd waits 500 ms. When a request is accepted, the negative button becomes an enabled
    // cancel button and a horizontal progress bar is shown.
    if (request)
    {
      enable(DialogInterface.BUTTON_NEGATIVE, true);
      update(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel));
      progress(DialogTask.Progress.HORIZONTAL2);
    }

    return request;
  }

  @Override
  public void onTaskEnd(int result)
  {
    // Receives the overall result of the task list; progress is cleared before any panel changes.
    progress(null);

    // 転送結果。
    if (progressCanceled)
    {
      // A cancelled run ends on the message panel with the canceled text and only a close button,
      // whatever the result.
      setActive(_view_1);
      _view_1.setMsg(R.string.canceled_msg);
      update(DialogInterface.BUTTON_POSITIVE, null);
      update(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_close));
      return;
    }

    // Only SUCCESS closes and forwards the result code to the parent fragment; any other code
    // shows the mode's failure message, and the positive button loses its label.
    if (result == Task.Result.SUCCESS)
    {
      // 成功時。

      close();
      response(getParentFragment(), result);
    }
    else
    {
      // 失敗時。

      setActive(_view_1);
      _view_1.setMsg(getMsg2(getResources(), _mode));
      update(DialogInterface.BUTTON_POSITIVE, null);
      update(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_close));
    }
  }

  @Override
  public void onTaskEnd(Task task)
  {
    // Results are sorted by type: a count seeds the transfer list, a TaskTransfer result goes to
    // _transfers, and any other task, such as TaskEnd, moves the task list on.
    if (task instanceof TaskCount)
    {
      TaskCount done = (TaskCount) task;

      // Transfer progress starts at 0 with the counted total, and the first item is then requested
      // with the NORMAL action.
      _transfers.progress(0, done.count());
      _transfers.request(TransferList.Action.NORMAL);
    }
    else
    if (task instanceof TaskTransfer)
    {
      TaskTransfer done = (TaskTransfer) task;

      _transfers.end(done);
    }
    else
    {
      // TaskList
      _tasks.request();
    }
  }

  @Override
  public Uri onTransferItem(int index)
  {
    // An out-of-range index returns null instead of throwing; with three selected URIs, index 2
    // gives the last one and index 3 gives null.
    return ((index >= 0) && (index < _select.size())) ? _select.get(index) : null;
  }

  @Override
  public boolean onTransferRequest(TransferList.Action action, Uri item, TaskList.Progress progress)
  {
    if (progressCanceled) return false;

    // 要求。

    boolean request = false;

    // NORMAL, REPLACE, RENAME, EDIT and SKIP map in that order to TaskTransfer1 through
    // TaskTransfer5. EDIT also passes the name typed in the edit panel, and SKIP gets no target.
    if (action == TransferList.Action.NORMAL)
    {
      request = TaskServer.request(new TaskTransfer1(_target, _mode, item, progress), this);
    }
    else
    if (action == TransferList.Action.REPLACE)
    {
      request = TaskServer.request(new TaskTransfer2(_target, _mode, item, progress), this);
    }
    else
    if (action == TransferList.Action.RENAME)
    {
      request = TaskServer.request(new TaskTransfer3(_target, _mode, item, progress), this);
    }
    else
    if (action == TransferList.Action.EDIT)
    {
      request = TaskServer.request(new TaskTransfer4(_target, _view_3.getName(), _mode, item, progress), this);
    }
    else
    if (action == TransferList.Action.SKIP)
    {
      request = TaskServer.request(new TaskTransfer5(_mode, item, progress), this);
    }

    if (request)
    {
      progress(DialogTask.Progress.HORIZONTAL2);
    }

    return request;
  }

  @Override
  public boolean onTransferConfirm(int code, Uri item, String name)
  {
    // A confirm pauses the run: progress is cleared and a panel is shown so the user can choose.
    progress(null);
    boolean done = true;

    if (code == TaskTransfer.Result.EXISTS_NAME)
    {
      // A name clash shows the conflict panel with no positive label; its choices come back
      // through onPanelAction(PanelTransfer1, ...).
      setActive(_view_2);
      _view_2.setName(name);
      update(DialogInterface.BUTTON_POSITIVE, null);
      update(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel));
    }
    else
    if (code == TaskTransfer.Result.EDIT_NAME)
    {
      // An edit request shows the name panel with OK, which onClick routes to that panel's action.
      setActive(_view_3);
      _view_3.setName(name);
      update(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok));
      update(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel));
    }
    else
    {
      // Codes not handled here return false to the transfer list.
      done = false;
    }

    return done;
  }

  @Override
  public void onTransferEnd(int result)
  {
    // Content observers are notified whether or not the transfers succeeded.
    ContentServer.notify(getActivity());

    // 転送終了。

    if (result != Task.Result.SUCCESS)
    {
      // A non-success result is handed to the task list before it is asked for its next step.
      _tasks.cancel(result);
    }
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // This request moves the task list on to TaskEnd, the step that follows the transfers in
    // onTaskReset.
    _tasks.request();
  }

  @Override
  public void onPanelAction(PanelMsg msg, int which)
  {
    // Only the positive action of the message panel starts or retries the task list; other values
    // are ignored.
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      // リトライ。

      _tasks.request();
    }
  }

  @Override
  public void onPanelAction(PanelTransfer1 view, TransferList.Action action, boolean all)
  {
    // The chosen action is requested for the current conflict first, and when all is true it is
    // also passed to auto.
    _transfers.request(action);

    if (all)
    {
      _transfers.auto(action);
    }
  }

  @Override
  public void onPanelAction(PanelTransfer2 view)
  {
    // 名前変更。

    _transfers.request(TransferList.Action.EDIT);
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // A positive press is routed by the visible panel: the message panel starts or retries, and
    // the name panel submits the edit. While the conflict panel is shown, the positive button has
    // a null label and nothing is routed.
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      // ＯＫ。

      if (isActive(_view_1))
      {
        // 実行。

        _view_1.action(which);
      }
      else
      if (isActive(_view_3))
      {
        // 名前変更。

        _view_3.action();
      }
    }
    else
    {
      // この手前まではリトライ処理として動作。
      // ここから先はキャンセル処理として動作。

      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      cancel();
    }
  }

  @Override
  protected void cancel()
  {
    // The flag is set before super.cancel(), so any request that arrives afterwards is refused.
    progressCanceled = true;
    super.setProgressIgnore(true);
    super.cancel();
  }

  private void setActive(View view)
  {
    // UtilView.toggle receives the panel to show, followed by all three panels.
    UtilView.toggle(view, _view_1, _view_2, _view_3);
  }

  private static boolean isActive(View view)
  {
    // A panel counts as active only when it is exactly VISIBLE; INVISIBLE and GONE both read as
    // inactive.
    return view.getVisibility() == View.VISIBLE;
  }

  private static List<Uri> getSelect(SelectContent select)
  {
    // Copying into a new ArrayList gives the fixed index order that onTransferItem uses.
    return new ArrayList<Uri>(select.getUris());
  }

  private static CharSequence getTitle(Resources res, Mode mode, int title)
  {
    // タイトル。

    if (title == 0)
    {
      // A nonzero title is used as given; 0 picks one by mode, and any mode outside the four known
      // ones gets the unknown string.
      if (mode == Mode.COPY)
      {
        title = R.string.content_transfer_copy;
      }
      else
      if (mode == Mode.MOVE)
      {
        title = R.string.content_transfer_move;
      }
      else
      if (mode == Mode.RESTORE)
      {
        title = R.string.content_transfer_restore;
      }
      else
      if (mode == Mode.SHARE)
      {
        title = R.string.content_transfer_share;
      }
      else
      {
        title = R.string.unknown;
      }
    }
    return res.getString(title);
  }

  private static CharSequence getMsg1(Resources res, Mode mode)
  {
    // 文字列。

    int string;

    // The start question for the message panel, chosen by mode with the same mapping as the title.
    if (mode == Mode.COPY)
    {
      string = R.string.content_transfer_copy_msg_1;
    }
    else
    if (mode == Mode.MOVE)
    {
      string = R.string.content_transfer_move_msg_1;
    }
    else
    if (mode == Mode.RESTORE)
    {
      string = R.string.content_transfer_restore_msg_1;
    }
    else
    if (mode == Mode.SHARE)
    {
      string = R.string.content_transfer_share_msg_1;
    }
    else
    {
      string = R.string.unknown;
    }

    return res.getString(string);
  }

  private static CharSequence getMsg2(Resources res, Mode mode)
  {
	// 文字列。

	int string;

	// The failure message that onTaskEnd(int) shows, with the same mode mapping and fallback.
	if (mode == Mode.COPY)
	{
	  string = R.string.content_transfer_copy_msg_2;
	}
	else
	if (mode == Mode.MOVE)
	{
	  string = R.string.content_transfer_move_msg_2;
	}
	else
	if (mode == Mode.RESTORE)
	{
	  string = R.string.content_transfer_restore_msg_2;
	}
	else
	if (mode == Mode.SHARE)
	{
	  string = R.string.content_transfer_share_msg_2;
	}
	else
	{
	  string = R.string.unknown;
	}

	return res.getString(string);
  }
}
