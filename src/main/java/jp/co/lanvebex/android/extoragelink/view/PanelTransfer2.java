/*
 * Edits a file name before a transfer. Showing the panel focuses the field and opens the soft
 * keyboard, and hiding it closes the keyboard. The Done key on the keyboard, or a call to
 * action(), sends the panel to the Listener through UtilView.open, but only when the name is not
 * empty. setName preloads the field and getName reads it back.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

// 転送タスクパネル
public class PanelTransfer2 extends RelativeLayout implements TextView.OnEditorActionListener {

    // Listener
    public interface Listener {

        // パネルのボタン押下
        void onPanelAction(PanelTransfer2 panel);
    }

    // View
    private final EditText _view_name;

    // Listener
    private Listener _listener;

    // コンストラクタ
    public PanelTransfer2(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);

        // レイアウト設定
        LayoutInflater.from(context).inflate(R.layout.panel_transfer_2, this, true);

        // View
        _view_name = findViewById(R.id.name);

        // リスナ設定
        _view_name.setOnEditorActionListener(this);
    }

    // visible設定処理
    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        // The callback also fires when an ancestor's visibility changes. Checking view == this
        // limits the keyboard handling to changes made to this panel itself.
        super.onVisibilityChanged(view, visibility);

        // visible変更
        if(view == this) {
            if(visibility == View.VISIBLE) {
                _view_name.requestFocus();
                UtilView.showSoftInput(_view_name, true);
            } else {
                UtilView.showSoftInput(_view_name, false);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean consume = false;

        // Only the Done action is handled. Any other action returns false, so the editor still
        // does its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            action();
            consume = true;
        }

        return consume;
    }

    // Listener設定
    public void setListener(Listener listener) {

        _listener = listener;
    }

    // ファイル名設定
    public void setName(String name) {

        _view_name.setText(name);
        // Selects the whole name, so the user's first keystroke replaces it rather than adding to
        // it.
        _view_name.selectAll();
    }

    // ファイル名取得
    public String getName() {

        return _view_name.getText().toString();
    }

    // パネル操作
    public void action() {

        // An empty name is refused silently: the listener is not called and the panel stays as it
        // is.
        if( ! TextUtils.isEmpty(_view_name.getText()) ) {
            action(_listener, PanelTransfer2.this);
        }
    }

    /**
     * Static, taking the listener and panel as final arguments, so the Runnable captures the
     * values from the moment of the call.
     */
    private static void action(final Listener listener, final PanelTransfer2 panel) {

        if(listener != null) {
            UtilView.open(panel, true, new Runnable() {
                @Override
                public void run() {
                    listener.onPanelAction(panel);
                }
            });
        }
    }

}
