package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameSquere extends FrameLayout
{
	public FrameSquere(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	/**
	 * Any height given by the parent is ignored in favour of the width.
	 */
	@Override
	protected void onMeasure(int i1, int i2)
	{
		// 高さを幅に合わせて正方形にする
		i2 = i1;

		super.onMeasure(i1, i2);
	}

}
