/*
 * Shows a message with a single Yes button, and touching outside does not dismiss it. It extends
 * DialogTask but requests no task, so the positive button calling cancel is the only exit wired
 * here.
 */
package jp.co.lanvebex.android.extoragelink.dialog.restore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentBatterycheck;

public class RestoreBatterycheck
    extends DialogTask
    implements
        DialogInterface.OnClickListener
{
    private TextView _view;

    public static DialogFragment newInstance()
    {
        final Bundle args = new Bundle();

        final DialogFragment dialog = new RestoreBatterycheck();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateDialog(AlertDialog dialog)
    {
        // Casts the inflated root directly, so the layout must have a TextView as its root
        // element.
        _view = (TextView)View.inflate(dialog.getContext(), R.layout.battery_check, null);
        _view.setText(R.string.battery_check);

        dialog.setView(_view);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_yes), this);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the positive button is registered with this listener, so other values of which fall
        // through and do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            cancel();
        }
    }
}
