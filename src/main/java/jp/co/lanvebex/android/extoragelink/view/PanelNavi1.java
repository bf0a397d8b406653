/*
 * Inflates panel_navi_1 and shows a color swatch beside a text label. Both values come from the
 * PanelNavi1 styleable attributes in the layout XML, and nothing changes them after construction.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

// ナビゲーションパネル
public class PanelNavi1 extends LinearLayout {

    // コンストラクタ
    public PanelNavi1(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);

        // Index 0 gives the swatch color and index 1 the label. Both are read before inflating,
        // from the attribute set this view was built with.
        int int_color = UtilStyle.getColor(context,attr,R.styleable.PanelNavi1,0,0);
        String str_text = UtilStyle.getString(context,attr,R.styleable.PanelNavi1,1);

        // レイアウト設定
        LayoutInflater.from(context).inflate(R.layout.panel_navi_1, this, true);

        // View
        View view_color = findViewById(R.id.color);
        TextView view_text = findViewById(R.id.text);

        // 色、テキストの設定
        view_color.setBackgroundColor(int_color);
        view_text.setText(str_text);
    }

}
