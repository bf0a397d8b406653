/*
 * A text view drawn as a link: blue and underlined. It is set up in the constructor, after the XML
 * attributes are applied.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

// テキストリンク
public class TextLink extends AppCompatTextView {

    // コンストラクタ
    public TextLink(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);

        // color
        int color = getResources().getColor(android.R.color.holo_blue_light);
        // OR-ing in the underline keeps the other paint flags. Because the color is set after
        // super, it overrides any text color from XML.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setTextColor(color);
    }

}
