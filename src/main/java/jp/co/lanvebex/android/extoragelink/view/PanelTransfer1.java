/*
 * Asks how to handle a file that is being transferred, with three buttons: replace, rename and
 * skip. A checkbox lets the choice apply to later files too. Clicks are mapped to a
 * TransferList.Action, and that action is sent to the Listener through UtilView.open along with
 * the checkbox state. The panel handles clicks itself and sets the file name through setName.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.task.TransferList;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

// 転送タスクパネル
public class PanelTransfer1 extends LinearLayout implements View.OnClickListener{

    // Listener
    public interface Listener {

        // パネルのボタン押下
        void onPanelAction(PanelTransfer1 panel, TransferList.Action action, boolean apply);
    }

    // View
    private final TextView _view_name;
    /**
     * Its checked state is read at click time and sent as the apply flag with the chosen action.
     */
    private final CheckBox _view_auto;

    // Listener
    private Listener _listener;

    // コンストラクタ
    public PanelTransfer1(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);

        // レイアウト設定
        LayoutInflater.from(context).inflate(R.layout.panel_transfer_1, this, true);

        // View
        _view_name = findViewById(R.id.name);
        _view_auto = findViewById(R.id.auto);
        View view_replace = findViewById(R.id.replace);
        View view_rename = findViewById(R.id.rename);
        View view_skip = findViewById(R.id.skip);

        // リスナ設定
        view_replace.setOnClickListener(this);
        view_rename.setOnClickListener(this);
        view_skip.setOnClickListener(this);
    }

    // クリックリスナー
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Read before the action is resolved, so the apply flag sent out always matches the
        // checkbox at the moment of the click.
        boolean apply = _view_auto.isChecked();

        // 設定
        TransferList.Action action = null;
        // Any other view id leaves action null, and the click is ignored.
        if(id == R.id.replace) {
            action = TransferList.Action.REPLACE;
        } else if(id == R.id.rename) {
            action = TransferList.Action.RENAME;
        } else if(id == R.id.skip) {
            action = TransferList.Action.SKIP;
        }

        // イベント発行
        if(action != null) {
            // PanelTransfer1.this is the panel, not the click listener, and is passed so the
            // callback can tell which panel answered.
            action(_listener, PanelTransfer1.this, action, apply);
        }
    }

    // Listener設定
    public void setListener(Listener listener) {

        _listener = listener;
    }

    // ファイル名設定
    public void setName(String name) {

        _view_name.setText(name);
    }

    // パネル操作
    private static void action(final Listener listener, final PanelTransfer1 panel,
                               final TransferList.Action action, final boolean apply) {

        // With no listener set, the click has no effect. Otherwise the listener is called from the
        // Runnable that UtilView.open is given.
        if(listener != null) {
            UtilView.open(panel, true, new Runnable() {
                @Override
                public void run() {
                    listener.onPanelAction(panel, action, apply);
                }
            });
        }
    }

}
