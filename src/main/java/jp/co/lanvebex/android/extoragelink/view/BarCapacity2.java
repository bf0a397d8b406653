/*
 * Shows one amount as a bar on one of two layers of a layered drawable. The select layer is used
 * normally and the over layer when the caller passes over as true. set always puts level 0 on the
 * layer not in use, so at most one of the two layers has a level at any time.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.velbemex.android.extoragelink.R;

public class BarCapacity2 extends AppCompatImageView
{
	private static final float MAX_LEVEL = 10000f;

    private final Drawable _select;
    private final Drawable _over;


    public BarCapacity2(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // レイヤーから各要素のドローアブルを取得
        // 既に同じドローアブルが各所で使われる為、面倒だが mutate する
        setImageResource(R.drawable.bar_capacity_2);
        LayerDrawable layer = (LayerDrawable) getDrawable();
        layer.mutate();
        _select = layer.findDrawableByLayerId(R.id.select);
        _over   = layer.findDrawableByLayerId(R.id.over);
    }


    /**
     * The level is use divided by total on the 0 to 10000 scale. Example: use 3 and total 4 give
     * 7500 on the chosen layer and 0 on the other.
     */
    public void set(Long use, Long total, boolean over)
    {
        // レベルを計算
        int level = getLevel(use, total);

        if (!over)
        {
            _select.setLevel(level);
            _over.setLevel(0);
        }
        else
        {
            _select.setLevel(0);
            _over.setLevel(level);
        }
    }


    private static int getLevel(Long use, Long total)
    {
        // A null argument or a total of zero or less gives 0, which empties both layers whatever
        // over is.
        if (use != null && total != null && total > 0)
        {
            // The cast truncates the result; a use larger than total gives a level above 10000.
            return (int) ((float) use / total * MAX_LEVEL);
        }
        return 0;
    }

}
