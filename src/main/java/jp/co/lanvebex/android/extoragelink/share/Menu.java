/*
 * Shows a share menu for the URI in the intent data and finishes when that menu's dialog closes,
 * unless the picked item's action asks to keep going. If the menu cannot be shown, a toast appears
 * and the activity finishes at once. Any result that comes back to onActivityResult also ends the
 * activity.
 */
package jp.co.lanvebex.android.extoragelink.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Transparent;
import jp.co.lanvebex.android.extoragelink.action.ActionShare;
import jp.co.lanvebex.android.extoragelink.dialog.DialogMenu;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;

public class Menu extends Transparent implements DialogMenu.Listener {
    //region 変数
    private boolean _continue;
    //endregion
    //region イベント
    private final UtilDialog.Listener _dialog = new UtilDialog.Listener() {
        @Override
        protected void onDialogClosed() {
            if(!_continue) {
                finish();
            }
        }
    };
    //endregion

    public static void start(Activity activity, Uri data, int request) {
        Intent intent = new Intent(activity, Menu.class);
        intent.setData(data);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result from showMenu means no menu is on screen, so the share_msg_1 toast is
        // shown and the activity finishes.
        if(!ActionShare.showMenu(this, getIntent().getData())) {
            UtilPopup.toast(this, R.string.share_msg_1);
            finish();
        }
        // This registration is paired with the unregister in onDestroy.
        UtilDialog.register(this, _dialog);
    }

    @Override
    protected void onDestroy() {
        UtilDialog.unregister(this, _dialog);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result ends this activity, whatever its request or result code.
        finish();
    }

    //region DialogMenu.Listener
    @Override
    public void onMenuSelected(DialogMenu.Item item) {
        _continue = ActionShare.onMenuSelected(this, item);
    }
    //endregion
}
