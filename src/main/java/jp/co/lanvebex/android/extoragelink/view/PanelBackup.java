/*
 * Shows a title set from layout attributes, plus a capacity line. Callers refresh the capacity
 * line through setData. It shows either a placeholder while a size is still being counted, or the
 * formatted size in a color that marks an error.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilCapacity;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

// バックアップパネル
public class PanelBackup extends FrameLayout {

    // View
    private final TextView _view_capacity;

    // コンストラクタ
    public PanelBackup(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);

        // Read from the PanelBackup styleable at index 0, before the layout is inflated.
        String str_title = UtilStyle.getString(context, attr, R.styleable.PanelBackup, 0);

        // レイアウト設定
        LayoutInflater.from(context).inflate(R.layout.panel_backup, this, true);

        // View
        TextView view_title = findViewById(R.id.title);
        _view_capacity = findViewById(R.id.capacity);

        // タイトル表示
        view_title.setText(str_title);
    }

    // データ設定
    public void setData(Long size, boolean error, boolean count) {

        // 計算中
        String str = null;
        int col = 0;
        // count takes priority, so while it is true both size and error are ignored.
        if(count == true) {
            str = getResources().getString(R.string.panel_backup_calc);
            col = UtilStyle.getColor(getContext(), null, R.attr.colorText3, 0);
        } else {
            str = UtilCapacity.getSizeText(getContext(),size);
            // The primary color marks an error. Otherwise the plain text color is used, the same
            // one the counting state uses.
            col = UtilStyle.getColor(getContext(),null,error ? R.attr.colorPrimary :
                    R.attr.colorText3, 0);
        }

        _view_capacity.setText(str);
        _view_capacity.setTextColor(col);
        // The hint gets the same color, so an empty text's hint matches the state.
        _view_capacity.setHintTextColor(col);
    }

}
