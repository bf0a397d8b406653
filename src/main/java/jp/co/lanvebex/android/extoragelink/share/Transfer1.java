/*
 * Runs a share transfer in a dialog only: it sends the intent's data URI to a target URI in SHARE
 * mode, and the activity finishes when the dialog closes. start puts the data URI in the intent
 * data and the target in an extra. onCreate reads both back and shows the dialog with the
 * share_external heading.
 */
package jp.co.lanvebex.android.extoragelink.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Transparent;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentTransfer;
import jp.co.lanvebex.android.extoragelink.select.content.SelectHolder;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;

public class Transfer1 extends Transparent {
    //region イベント
    private final UtilDialog.Listener _dialog = new UtilDialog.Listener() {
        @Override
        protected void onDialogClosed() {
            finish();
        }
    };
    //endregion

    public static void start(Activity activity, Uri target, Uri data, int request) {
        Intent intent = new Intent(activity, Transfer1.class);
        intent.setData(data);
        // The target goes in as a Parcelable extra, and onCreate reads it back under the same key.
        intent.putExtra(Extra.TARGET, target);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri target = intent.getParcelableExtra(Extra.TARGET);
        Uri data = intent.getData();
        // SelectHolder wraps the single data URI as the selection to transfer.
        UtilDialog.show(this, ContentTransfer.newInstance(
                target, TaskTransfer.Mode.SHARE,
                new SelectHolder(data), R.string.content_transfer_share_external));
        UtilDialog.register(this, _dialog);
    }

    @Override
    protected void onDestroy() {
        UtilDialog.unregister(this, _dialog);
        super.onDestroy();
    }

    //region クラス
    private static class Extra {
        /**
         * The extra key shared by start and onCreate.
         */
        final static String TARGET = "target";
    }
    //endregion
}
