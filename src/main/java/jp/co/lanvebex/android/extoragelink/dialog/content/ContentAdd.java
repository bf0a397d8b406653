/*
 * Shows a dialog with a name field that creates a folder or a file under a target URI through a
 * TaskAdd request. newInstance packs the target, the initial name, the folder flag and the title
 * into the arguments bundle; onCreate reads them back into fields, and onCreateDialog builds the
 * view from them. Pressing OK and the keyboard's done action both go through action(), which
 * submits the task to TaskServer. onTaskEnd then either closes and hands the finished task to the
 * parent fragment, or shows an error line under the field and leaves the dialog open.
 */
package jp.co.lanvebex.android.extoragelink.dialog.content;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.task.content.TaskAdd;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;

/**
  フォルダ・ファイル作成画面のダイアログ。
 */
public class ContentAdd extends DialogTask
    implements TaskServer.Listener<TaskAdd>,
    DialogInterface.OnClickListener,
    TextView.OnEditorActionListener, TextWatcher
{
  //
  // ##### newInstance #####
  //

  public static DialogFragment newInstance(Uri target, String name, boolean dir, int title)
  {
    // Every value goes into the arguments bundle so the fragment can be recreated from it;
    // onCreate reads the same keys back.
    Bundle arg = new Bundle();
    arg.putParcelable(Argument.TARGET, target);
    arg.putString(Argument.NAME, name);
    arg.putBoolean(Argument.DIR, dir);
    arg.putInt(Argument.TITLE, title);

    ContentAdd obj = new ContentAdd();
    obj.setArguments(arg);
    return obj;
  }

  //
  // ##### Argument #####
  //

  private static class Argument
  {
    /**
     * The uri :<br>
     * 追加先のURI。
     */
    static final String TARGET = "target";

    /**
     * The name :<br>
     * 名前の初期設定。
     */
    static final String NAME = "name";

    /**
     * The is folder :<br>
     * trueならフォルダの追加、falseならファイルの追加を表す。
     */
    static final String DIR = "dir";

    /**
     * The title :<br>
     * ダイアログタイトル。
     */
    static final String TITLE = "title";
  }

  //
  // ##### ContentAdd #####
  //

  private EditText _view_name;
  private TextView _view_msg;
  private Uri _target;
  private String _name;
  private boolean _dir;
  private int _title;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle arg = getArguments();
    _target = arg.getParcelable(Argument.TARGET);
    _name = arg.getString(Argument.NAME);
    _dir = arg.getBoolean(Argument.DIR);
    // A missing TITLE entry reads as 0, and onCreateDialog treats 0 as a request for the default
    // add title.
    _title = arg.getInt(Argument.TITLE, 0);
  }

  @Override
  protected void onCreateDialog(final AlertDialog dialog)
  {
    View format = View.inflate(dialog.getContext(), R.layout.content_add, null);
    _view_name = (EditText) format.findViewById(R.id.name);
    _view_msg = (TextView) format.findViewById(R.id.msg);

    // The initial name is set before the text listener is attached, so it does not pass through
    // onTextChanged; onActivityCreated sets the OK state for this starting text instead.
    _view_name.setText(_name);
    _view_name.setOnEditorActionListener(this);
    _view_name.addTextChangedListener(this);
    // The message line stays hidden until a failed result needs it.
    _view_msg.setVisibility(View.GONE);

    int title = _title;
    if (title == 0)
    {
      title = R.string.content_add;
    }

    dialog.setTitle(title);
    dialog.setView(format);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), this);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), this);
    dialog.setCanceledOnTouchOutside(false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    UtilDialog.setSoftInputMode(getDialog(), WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    // OK starts enabled only if the field already holds text; a null or empty initial name leaves
    // it disabled until the user types.
    enable(DialogInterface.BUTTON_POSITIVE, _view_name.getText().length() > 0);
  }

  @Override
  public void onTaskEnd(TaskAdd task)
  {
    // The progress indicator shown by action() is cleared first, whatever the result.
    progress(null);

    // Only SUCCESS closes the dialog; any other code keeps it open so the name can be edited and
    // sent again.
    if (task.result() == TaskAdd.Result.SUCCESS)
    {
      // 成功時。
      // ＯＫ。
      close();
      // The finished task, with its result, is handed to the parent fragment after closing.
      response(getParentFragment(), task);
    }
    else
    {
      // 失敗時。
      _view_msg.setText(getMsg(getResources(), task.result()));
      _view_msg.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      // Any other button, which here is the negative one, cancels.
      action();
    }
    else
    {
      cancel();
    }
  }

  @Override
  public boolean onEditorAction(TextView view, int action, KeyEvent evt)
  {
    boolean done = false;

    // Only the done action is consumed; returning false for other actions leaves them to the
    // editor's normal handling.
    if (action == EditorInfo.IME_ACTION_DONE)
    {
      done = true;

      action();
    }

    return done;
  }

  @Override
  public void beforeTextChanged(CharSequence source, int start, int count, int after)
  {}

  @Override
  public void onTextChanged(CharSequence source, int start, int before, int count)
  {
    // Runs on every edit, so OK tracks whether the field is empty: typing "a" enables it, and
    // deleting back to "" disables it.
    enable(DialogInterface.BUTTON_POSITIVE, source.length() > 0);
  }

  @Override
  public void afterTextChanged(Editable source)
  {}

  private void action()
  {
    String name = _view_name.getText().toString();
    // The done key reaches action() even while OK is disabled, so this check is what stops an
    // empty name from being submitted.
    if (!TextUtils.isEmpty(name))
    {
      // 追加。
      boolean request = TaskServer.request(new TaskAdd(_target, name, _dir), this);
      // Progress is shown only when TaskServer accepted the request; on false the dialog stays as
      // it was.
      if (request)
      {
        progress(DialogTask.Progress.CIRCULAR);
      }
    }
  }

  private static CharSequence getMsg(Resources res, int result)
  {
    // 文字列。

    int string;

    // EXISTS_NAME gets its own message; every other failure code shares the generic one.
    if (result == TaskAdd.Result.EXISTS_NAME)
    {
      string = R.string.content_add_msg_2;
    }
    else
    {
      string = R.string.content_add_msg_1;
    }

    return res.getString(string);
  }
}
