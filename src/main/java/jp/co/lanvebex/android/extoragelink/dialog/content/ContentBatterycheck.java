/*
 * Shows a one-message dialog with a single yes button; the text comes from a fixed string resource
 * set on an inflated TextView, and pressing the button calls cancel().
 */
package jp.co.lanvebex.android.extoragelink.dialog.content;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogTask;

/**
 * バッテリー確認のダイアログ。
 */
public class ContentBatterycheck extends DialogTask
        implements DialogInterface.OnClickListener {

    /**
     * newInstance
     *
     * @return new Instance
     */
    public static DialogFragment newInstance() {
        // No arguments are needed, but an empty bundle is still attached so getArguments() returns
        // a bundle rather than null.
        Bundle arg = new Bundle();

        ContentBatterycheck obj = new ContentBatterycheck();
        obj.setArguments(arg);
        return obj;
    }

    private TextView _view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateDialog(final AlertDialog dialog) {
        // Layout 設定
        // テキスト表示領域
        _view = (TextView) View.inflate(dialog.getContext(), R.layout.battery_check, null);

        _view.setText(R.string.battery_check);

        dialog.setView(_view);

        // ボタン
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_yes), this);

        // The dialog has no title and no negative button, and touching outside does not dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button leads to cancel(), and no result is sent to the parent fragment.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            cancel();
        }
    }
}
