/*
 * Shows a dialog that renames one content URI through a TaskRename request. The URI, the current
 * name that prefills the field, and an optional title come from the arguments bundle. OK and the
 * keyboard's done action both go through action(), which submits the task and disables the
 * negative button while it runs. onTaskEnd either closes and forwards the task to the parent
 * fragment, or shows an error line and enables both buttons again for another try.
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
import jp.co.lanvebex.android.extoragelink.task.content.TaskRename;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;

/**
 * 名前変更画面のダイアログ。
 */
public class ContentRename extends DialogTask
    implements TaskServer.Listener<TaskRename>,
    DialogInterface.OnClickListener,
    TextView.OnEditorActionListener, TextWatcher
{
  //
  // ##### newInstance #####
  //

  public static DialogFragment newInstance(Uri uri, String name, int title)
  {
    // The arguments go into the bundle so onCreate can read them back under the same keys.
    Bundle arg = new Bundle();
    arg.putParcelable(Argument.URI, uri);
    arg.putString(Argument.NAME, name);
    arg.putInt(Argument.TITLE, title);

    ContentRename obj = new ContentRename();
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
     * 変更するコンテント。
     */
    static final String URI = "uri";

    /**
     * The name :<br>
     * 名前の初期設定。
     */
    static final String NAME = "name";

    /**
     * The title :<br>
     * ダイアログタイトル。
     */
    static final String TITLE = "title";
  }

  //
  // ##### ContentRename #####
  //

  private EditText _view_name;
  private TextView _view_msg;
  private Uri _uri;
  private String _name;
  private int _title;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle arg = getArguments();
    _uri = arg.getParcelable(Argument.URI);
    _name = arg.getString(Argument.NAME);
    // A title of 0, which is also the value when the key is missing, selects the default rename
    // title.
    _title = arg.getInt(Argument.TITLE, 0);
  }

  @Override
  protected void onCreateDialog(final AlertDialog dialog)
  {
    View format = View.inflate(dialog.getContext(), R.layout.content_rename, null);
    _view_name = (EditText) format.findViewById(R.id.name);
    _view_msg = (TextView) format.findViewById(R.id.msg);

    // The field is filled before the text listener is added, so this initial text does not pass
    // through onTextChanged.
    _view_name.setText(_name);
    _view_name.setOnEditorActionListener(this);
    _view_name.addTextChangedListener(this);
		_view_msg.setVisibility(View.GONE);

    int title = _title;
    if (title == 0)
    {
      title = R.string.content_rename;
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
    // Only the soft keyboard is requested here; the OK state changes only as the text is edited.
    UtilDialog.setSoftInputMode(getDialog(), WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  @Override
  public void onTaskEnd(TaskRename task)
  {
    // The progress indicator from action() is cleared whatever the outcome.
    progress(null);
    // 変更結果。

    if (task.result() == TaskRename.Result.SUCCESS || (task.result() == TaskRename.Result.EXISTS_NAME && task.name().equals(_name)))
    {
      // 成功時。

      close();
      // Besides SUCCESS, an EXISTS_NAME result also closes the dialog when the task's name equals
      // the name the dialog opened with. For example, if it opened with "a.txt" and "a.txt" was
      // submitted unchanged, no error is shown.
      response(getParentFragment(), task);
    }
    else
    {
      // 失敗時。

      _view_msg.setText(getMsg(getResources(), task.result()));
      _view_msg.setVisibility(View.VISIBLE);

      // Both buttons are enabled again so the user can edit and retry or cancel; action() had
      // disabled the negative one.
      enable(DialogInterface.BUTTON_POSITIVE, true);
      enable(DialogInterface.BUTTON_NEGATIVE, true);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Any other button, which here is the negative one, cancels.
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      // ＯＫ。

      action();
    }
    else
    {
      // キャンセル。

      cancel();
    }
  }

  @Override
  public boolean onEditorAction(TextView view, int action, KeyEvent evt)
  {
    boolean done = false;

    // Only the done action is consumed; other editor actions return false and keep their default
    // handling.
    if (action == EditorInfo.IME_ACTION_DONE)
    {
      done = true;

      // ＯＫ。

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
    // OK follows the field on every edit: non-empty text enables it, and empty text disables it.
    enable(DialogInterface.BUTTON_POSITIVE, source.length() > 0);
  }

  @Override
  public void afterTextChanged(Editable source)
  {}

  private void action()
  {
    String name = _view_name.getText().toString();
    // The done key can reach action() with an empty field, so this check keeps empty names from
    // being submitted.
    if (!TextUtils.isEmpty(name))
    {
      // 変更。
      boolean request = TaskServer.request(new TaskRename(_uri, name), this);
      // Progress is shown and the negative button disabled only when TaskServer accepted the
      // request; on false the dialog stays unchanged.
      if (request)
      {
        progress(DialogTask.Progress.CIRCULAR);
        enable(DialogInterface.BUTTON_NEGATIVE, false);
      }
    }
  }

  private static CharSequence getMsg(Resources res, int result)
  {
    // 文字列。

    int string;

    // EXISTS_NAME has its own message; every other failure code uses the generic one.
    if (result == TaskRename.Result.EXISTS_NAME)
    {
      string = R.string.content_rename_msg_2;
    }
    else
    {
      string = R.string.content_rename_msg_1;
    }

    return res.getString(string);
  }
}
