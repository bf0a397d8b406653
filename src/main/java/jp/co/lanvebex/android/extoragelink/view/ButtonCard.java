/*
 * Card with one text label whose color and text come from styled attributes at indices 0 and 1.
 * The two setText overloads replace the label later, from a string or from a string resource.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

public class ButtonCard extends CardView
{
	private final TextView _view_text;


	public ButtonCard(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The default of 0 is what the next check treats as "no color given".
		@ColorInt int color = UtilStyle.getColor (context, attrs, R.styleable.ButtonCard, 0, 0);
		String        text  = UtilStyle.getString (context, attrs, R.styleable.ButtonCard, 1);
		
		LayoutInflater.from(context).inflate(R.layout.button_card, this, true);
		_view_text = findViewById(R.id.text);

		// A color value of exactly 0 is skipped, so the layout's own text color stays.
		if (color != 0)
		{
			_view_text.setTextColor(color);
		}
		_view_text.setText(text);
	}


	public void setText(CharSequence text)
	{
		_view_text.setText(text);
	}

	public void setText(@StringRes int resId)
	{
		_view_text.setText(resId);
	}
}
