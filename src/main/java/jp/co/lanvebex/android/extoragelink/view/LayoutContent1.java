/*
 * A list layout with a divider between rows. It builds ItemContent1 rows with padding from
 * layout_content_1_padd and passes along whether rows show the time.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import jp.co.velbemex.android.extoragelink.R;

// リストのレイアウト
public class LayoutContent1 extends LayoutContent {

    private boolean _disp_time;

    // コンストラクタ
    public LayoutContent1(int theme) {
        super(theme, true);
        // The one-argument form hides the time column.
        _disp_time = false;
    }

    public LayoutContent1(int theme, boolean disp_time) {
        super(theme, true);
        _disp_time = disp_time;
    }

    // パディング取得
    @Override
    public int padding(Resources res) {

        // The dimension is converted to whole pixels for the current display.
        return res.getDimensionPixelSize(R.dimen.layout_content_1_padd);
    }

    // アイテムの生成
    @Override
    public ItemContent newItem(LayoutInflater inflater, ViewGroup parent){

        // Every row from this layout gets the same time-display setting.
        return new ItemContent1(inflater, parent, _disp_time);
    }

    // カラム数
    @Override
    public int column(int orientation) {

        // Portrait gives one column and any other orientation gives two.
        return (orientation != Configuration.ORIENTATION_PORTRAIT) ? 2 : 1;
    }

}
