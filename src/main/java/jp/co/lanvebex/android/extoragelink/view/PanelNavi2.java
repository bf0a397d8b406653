/*
 * Shows a capacity value as text. It inflates panel_navi_2 once, and callers update the text
 * through setCapacity, which formats a size with UtilCapacity.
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

// ナビゲーションパネル
public class PanelNavi2 extends FrameLayout {

    // View
    private final TextView _view_text;

    // コンストラクタ
    public PanelNavi2(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);

        // レイアウト設定
        LayoutInflater.from(context).inflate(R.layout.panel_navi_2, this, true);

        // View
        _view_text = findViewById(R.id.text);
    }

    // 容量の設定
    public void setCapacity(Long size) {

        // The size is formatted for the current context before it is set, so the view never shows
        // a raw byte count.
        String str_text = UtilCapacity.getSizeText(getContext(), size);
        _view_text.setText(str_text);
    }

}
