/*
 * Card that inflates an icon-and-label layout and fills both parts once, from the drawable at
 * styled index 0 and the string at index 1. It keeps no references and has no setters, so its
 * content is fixed after construction.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

public class ButtonRestore extends CardView
{
	public ButtonRestore(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		Drawable icon = UtilStyle.getDrawable(context, attrs, R.styleable.ButtonRestore, 0);
		String   text = UtilStyle.getString  (context, attrs, R.styleable.ButtonRestore, 1);

		// Inflation has to come first, because the lookups below only find the children it
		// attaches.
		LayoutInflater.from(context).inflate(R.layout.button_restore, this, true);
		ImageView view_icon = findViewById(R.id.icon);
		TextView  view_text = findViewById(R.id.text);

		view_icon.setImageDrawable(icon);
		view_text.setText(text);
	}
}
