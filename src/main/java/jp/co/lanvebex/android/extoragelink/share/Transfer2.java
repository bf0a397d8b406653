/*
 * Shows a share transfer as a full screen: the intent's data URI goes to a target URI in SHARE
 * mode, inside a TransferContent fragment placed in R.id.stack. The caller passes a title string
 * resource, and getTitle2 turns it into the fragment's second title. The activity finishes only
 * when the transfer reports RESULT_OK.
 */
package jp.co.lanvebex.android.extoragelink.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Sub;
import jp.co.lanvebex.android.extoragelink.fragment.TransferContent;
import jp.co.lanvebex.android.extoragelink.select.content.SelectHolder;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;

public class Transfer2 extends Sub implements TransferContent.Listener {
    public static void start(Activity activity, Uri target, Uri data, int title, int request) {
        Intent intent = new Intent(activity, Transfer2.class);
        intent.setData(data);
        intent.putExtra(Extra.TARGET, target);
        intent.putExtra(Extra.TITLE, title);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri target = intent.getParcelableExtra(Extra.TARGET);
        Uri data = intent.getData();
        // The title falls back to 0 when the extra is missing, and getTitle2 then gives 0 as well.
        int title = intent.getIntExtra(Extra.TITLE, 0);
        // The fragment gets the title and its mapped second title; the remaining arguments are 0
        // and null.
        UtilFragment.set(this, R.id.stack, TransferContent.newInstance(
                target, TaskTransfer.Mode.SHARE, new SelectHolder(data), title, getTitle2(title), 0, null), false);
    }

    //region TransferContent.Listener
    @Override
    public void onTransferEnd(int result) {
        // Any other result code leaves the activity on screen.
        if(result == Activity.RESULT_OK) {
            finish();
        }
    }
    //endregion

    private static int getTitle2(int title) {
        return (title == R.string.action_share_internal) ? R.string.content_transfer_share_internal :
                (title == R.string.action_share_external) ? R.string.content_transfer_share_external : 0;
    }

    //region クラス
    private static class Extra {
        /**
         * These keys are shared by start and onCreate.
         */
        final static String TARGET = "target";
        final static String TITLE = "title";
    }
    //endregion
}
