/*
 * FrameLayout that always measures as a square by using its width measure spec for its height as
 * well.
 */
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


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 高さを幅に合わせて正方形にする
		heightMeasureSpec = widthMeasureSpec;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
