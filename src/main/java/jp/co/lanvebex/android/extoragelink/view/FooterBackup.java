/*
 * Footer that shows a used amount in two ways: as a BarCapacity2 bar and as size text from
 * UtilCapacity. setCapacity passes use, total and the over flag to the bar, but only use to the
 * text.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilCapacity;

public class FooterBackup extends FrameLayout
{
	private final BarCapacity2 _view_bar;
	private final TextView     _view_text;
	
	
	public FooterBackup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context, R.layout.footer_backup, this);
		_view_bar  = findViewById(R.id.bar);
		_view_text = findViewById(R.id.text);
	}
	

	/**
	 * With a null use or a total of zero or less, the bar gets level 0 on both layers while the
	 * text still gets whatever UtilCapacity makes of use.
	 */
	public void setCapacity(Long use, Long total, boolean over)
	{
		String size = UtilCapacity.getSizeText(getContext(), use);
		_view_bar.set(use, total, over);
		_view_text.setText(size);
	}
}
