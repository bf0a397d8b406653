/*
 * Compound button that inflates a layout with an icon, a label and a number line. The icon and
 * label are filled once from styled attributes at indices 0 and 1. setData shows either a loading
 * message or a formatted count on the number line. setText writes any string into that same number
 * line.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

public class ButtonBackup extends FrameLayout
{
	private final TextView _view_number;
	
	
	public ButtonBackup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		Drawable icon = UtilStyle.getDrawable(context, attrs, R.styleable.ButtonBackup,  0);
		String   text = UtilStyle.getString (context, attrs, R.styleable.ButtonBackup, 1);

		// Attaches to this view, so the lookups below search the children just inflated.
		LayoutInflater.from(context).inflate(R.layout.button_backup, this, true);
		ImageView view_icon = findViewById(R.id.icon);
		TextView  view_text = findViewById(R.id.text);
		_view_number = findViewById(R.id.number);

		view_icon.setImageDrawable(icon);
		view_text.setText(text);
	}

	
	/**
	 * Loading wins over number. When not loading and number is null, the number line is cleared
	 * with null text. The enabled state follows loading only, so a null number still leaves the
	 * button enabled.
	 */
	public void setData(Integer number, boolean loading)
	{
		String text = null;
		if (loading)
		{
			text = getResources().getString(R.string.button_backup_calc);
		}
		else if (number != null)
		{
			text = getResources().getString(R.string.button_backup_number, number);
		}
		_view_number.setText(text);
		setEnabled(!loading);
	}

	public void setText(String text)
	{
		_view_number.setText(text);
	}
}
