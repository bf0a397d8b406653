/*
 * Image view that clips its drawing to a circle centred in the view. The circle path is rebuilt on
 * each size change and applied before the image is drawn.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageCircle extends AppCompatImageView
{
	private final Path _path;


	public ImageCircle(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// クリッピング用のパスを作成
		_path  = new Path();
	}


	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		// クリッピングパスを再設定
		_path.reset();
		// Centre and radius use integer halves. For example, a 200 by 120 view gets a circle of
		// radius 60 centred at (100, 60).
		_path.addCircle(width / 2, height / 2, radius(width, height), Path.Direction.CW);
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		// パスでクリップ
		canvas.clipPath(_path);

		// The clip is set first, so everything super draws is cut to the circle.
		super.onDraw(canvas);
	}


	private static int radius(int width, int height)
	{
		int w = width / 2;
		int h = height / 2;
		// The smaller half-dimension is used, so the circle fits both width and height.
		return w >= h ? h : w;
	}
}
