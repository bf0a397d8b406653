/*
 * Shows a message dialog that touching outside will not close while a TaskUriList runs through
 * TaskServer. On RESULT_OK it closes itself and opens ListExternal in the stack container. The
 * task is requested as soon as the dialog content is built, and this dialog is the listener that
 * receives onTaskEnd.
 */
package jp.co.lanvebex.android.extoragelink.dialog.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.fragment.ListExternal;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.task.content.TaskUriList;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;

public class ContentUriList
    extends DialogTask
    implements
        TaskServer.Listener<TaskUriList>
{
    private TextView _view;
    /**
     * Passed to UtilFragment.open only on success; stays null if setViewExternal was never called
     * before the task ends.
     */
    private View _view_external;

    public static DialogFragment newInstance()
    {
        final Bundle args = new Bundle();

        final DialogFragment dialog = new ContentUriList();
        dialog.setArguments(args);
        return dialog;
    }

    public void setViewExternal(View view)
    {
        _view_external = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateDialog(AlertDialog dialog)
    {
        // The layout's root is cast straight to TextView, so that layout must have a TextView as
        // its root or this throws ClassCastException.
        _view = (TextView)View.inflate(dialog.getContext(), R.layout.battery_check, null);
        _view.setText(R.string.scan_external_directory);

        dialog.setView(_view);
        dialog.setCanceledOnTouchOutside(false);

        // The task is started here, after the view is in place, so the scan message is already
        // showing while it runs.
        TaskServer.request(new TaskUriList(), this);
    }

    @Override
    public void onTaskEnd(TaskUriList task)
    {
        progress(null);

        // Any other result leaves the dialog open on the scan message, and no button is added to
        // leave it.
        if (task.result() == Activity.RESULT_OK)
        {
            close();

            UtilFragment.open(getActivity(), R.id.stack, ListExternal.newInstance(), false, _view_external);
        }
    }
}
