/*
 * Asks for confirmation and then deletes a set of selected content URIs through a TaskDelete
 * request. The selection and an optional title arrive in the arguments bundle. Pressing yes
 * submits the task and shows a horizontal progress bar. onTaskEnd then either closes and forwards
 * the task to the parent fragment, or turns the dialog into a failure message that has only a
 * close button.
 */
package jp.co.lanvebex.android.extoragelink.dialog.content;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.HashSet;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.task.content.TaskDelete;

/**
 * ファイル削除画面のダイアログ。
 */
public class ContentDelete extends DialogTask
    implements TaskServer.Listener<TaskDelete>,
    DialogInterface.OnClickListener
{
  //
  // ##### newInstance #####
  //

  public static DialogFragment newInstance(SelectContent select, int title)
  {
    Bundle arg = new Bundle();
    // The selection is stored with putSerializable, so SelectContent must be Serializable to
    // travel in the bundle.
    arg.putSerializable(Argument.SELECT, select);
    arg.putInt(Argument.TITLE, title);

    ContentDelete obj = new ContentDelete();
    obj.setArguments(arg);
    return obj;
  }

  //
  // ##### Argument #####
  //

  private static class Argument
  {
    /**
     * The select :<br>
     * 選択コンテントのリスト。
     */
    static final String SELECT = "select";

    /**
     * The title :<br>
     * ダイアログタイトル。
     */
    static final String TITLE = "title";
  }

  //
  // ##### ContentDelete #####
  //

  private TextView _view;
  private SelectContent _select;
  private int _title;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle arg = getArguments();
    _select = (SelectContent) arg.getSerializable(Argument.SELECT);
    // A missing title reads as 0, which onCreateDialog replaces with the default delete title.
    _title = arg.getInt(Argument.TITLE, 0);
  }

  @Override
  protected void onCreateDialog(final AlertDialog dialog)
  {
    _view = (TextView) View.inflate(dialog.getContext(), R.layout.content_delete, null);

    _view.setText(R.string.content_delete_msg_1);

    int title = _title;
    if (title == 0)
    {
      title = R.string.content_delete;
    }

    dialog.setTitle(title);
    dialog.setView(_view);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_yes), this);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), this);
    dialog.setCanceledOnTouchOutside(false);
  }

  @Override
  public void onTaskEnd(TaskDelete task)
  {
    // The progress shown when the request was accepted is cleared before the result is checked.
    progress(null);
    // 削除結果。


    if (task.result() == TaskDelete.Result.DELETE_SUCCESS)
    {
      // 成功時。

      close();
      // Only DELETE_SUCCESS reaches this branch; any other code leaves the dialog open in a failed
      // state.
      response(getParentFragment(), task);
    }
    else
    {
      // 失敗時。

      _view.setText(getString(R.string.content_delete_msg_2));
      // After a failure the positive button gets a null label and is disabled, and the negative
      // one becomes an enabled close button, so leaving is the only step left; pressing it reaches
      // cancel() in onClick.
      update(DialogInterface.BUTTON_POSITIVE, null);
      update(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_close));
      enable(DialogInterface.BUTTON_POSITIVE, false);
      enable(DialogInterface.BUTTON_NEGATIVE, true);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Every button except the positive one counts as cancel, including the close button shown
    // after a failure.
    if (which != DialogInterface.BUTTON_POSITIVE)
    {
      // キャンセル。

      cancel();
    }
    else
    {
      // 削除。

      boolean request = TaskServer.request(new TaskDelete(new HashSet<Uri>(_select.getUris())), this);
      // The URIs were copied into a HashSet on the line above, so a URI listed twice in the
      // selection is requested for deletion once. The negative button is disabled only when
      // TaskServer accepted the request, so it cannot cancel while the deletion runs.
      if (request)
      {
        progress(DialogTask.Progress.HORIZONTAL);
        enable(DialogInterface.BUTTON_NEGATIVE, false);
      }
    }
  }
}
