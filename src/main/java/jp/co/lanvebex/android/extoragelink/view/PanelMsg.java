/*
 * Inflates a panel with one message text that callers set as a string or a resource. action(int)
 * passes an action code to the registered Listener through UtilView.open, and nothing happens when
 * no listener is set.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

// メッセージパネル
public class PanelMsg extends FrameLayout {

    // Listener
    public interface Listener {

        // パネルのボタン押下
        void onPanelAction(PanelMsg panel, int action);
    }

    // View
    private final TextView _view_text;

    // データ
    private Listener _listener;

    // コンストラクタ
    public PanelMsg(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);

        // レイアウト設定
        LayoutInflater.from(context).inflate(R.layout.panel_msg, this, true);

        // View
        _view_text = findViewById(R.id.text);
    }

    // Listener設定
    public void setListener(Listener listener) {
        _listener = listener;
    }

    // メッセージ設定
    public void setMsg(CharSequence text) {

        _view_text.setText(text);
    }

    public void setMsg(@StringRes int res) {
        _view_text.setText(res);
    }

    // パネル操作
    public void action(final int action) {

        // Passes in the listener set right now, so the callback goes to that listener even if
        // setListener is called again before it runs.
        action(_listener, this, action);
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them.
     */
    private static void action(final Listener listener, final PanelMsg panel, final int action) {

        if(listener != null) {
            // The listener call is wrapped in a Runnable and handed to UtilView.open together with
            // the panel, so it runs whenever UtilView.open runs that Runnable.
            UtilView.open(panel, true, new Runnable() {
                @Override
                public void run() {
                    listener.onPanelAction(panel, action);
                }
            });
        }
    }

}
