/*
 * Draws a stacked capacity bar from one layered drawable with five layers: app, pict, movie, music
 * and other. The constructor loads that drawable, mutates it and keeps the five layers. set turns
 * each amount into its share of total on the 0 to 10000 Drawable level scale. It then gives each
 * layer the running sum of the shares, so every layer reaches as far as all the layers before it
 * plus its own share. clear sets all five levels back to 0.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.velbemex.android.extoragelink.R;

public class BarCapacity1 extends AppCompatImageView
{
	/**
	 * Top of the Drawable level range; an amount equal to total maps to this value.
	 */
	private static final float MAX_LEVEL = 10000f;

	private final Drawable _app;
	private final Drawable _pict;
    private final Drawable _movie;
    private final Drawable _music;
	private final Drawable _other;


	public BarCapacity1(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// レイヤーから各要素のドローアブルを取得
		// 既に同じドローアブルが各所で使われる為、面倒だが mutate する
		setImageResource(R.drawable.bar_capacity_1);
		LayerDrawable layer = (LayerDrawable) getDrawable();
		// Runs before the layers are fetched, so the five references below point at this view's
		// own mutated copies.
		layer.mutate();
		_app   = layer.findDrawableByLayerId(R.id.app);
		_pict  = layer.findDrawableByLayerId(R.id.pict);
		_movie = layer.findDrawableByLayerId(R.id.movie);
        _music = layer.findDrawableByLayerId(R.id.music);
		_other = layer.findDrawableByLayerId(R.id.other);
	}


	public void clear()
	{
		_app.setLevel(0);
		_pict.setLevel(0);
        _movie.setLevel(0);
        _music.setLevel(0);
		_other.setLevel(0);
	}


	/**
	 * A null amount, a null total, or a total of zero or less gives that segment a share of 0.
	 * Example: total 100, app 20, pict 30 and the rest null give raw levels 2000 and 3000. The
	 * cumulative levels set are then 2000, 5000, 5000, 5000 and 5000.
	 */
	public void set(Long app, Long pict, Long movie, Long music, Long other, Long total)
	{
		// 各要素のレベルを取得
		int levelApp   = getLevel(app,   total);
		int levelPict  = getLevel(pict,  total);
		int levelMovie = getLevel(movie, total);
        int levelMusic = getLevel(music, total);
		int levelOther = getLevel(other, total);

		// 各要素のドローアブルにレベルを設定 (累積値)
		_app.  setLevel(levelApp);
		_pict. setLevel(levelApp + levelPict);
        _movie.setLevel(levelApp + levelPict + levelMovie);
        _music.setLevel(levelApp + levelPict + levelMovie + levelMusic);
		_other.setLevel(levelApp + levelPict + levelMovie + levelMusic + levelOther);
	}


    /**
     * Fills only the last layer: the first four get level 0, so other ends at its own share of
     * total.
     */
    public void set(Long other, Long total)
	{
        set(null, null, null, null, other, total);
	}


	private static int getLevel(Long use, Long total)
	{
		if (use != null && total != null && total > 0)
		{
			// Divided in float and truncated by the int cast, so 1 of 3 gives 3333 and 1 of 2
			// gives 5000.
			return (int) ((float) use / total * MAX_LEVEL);
		}
		return 0;
	}

}
