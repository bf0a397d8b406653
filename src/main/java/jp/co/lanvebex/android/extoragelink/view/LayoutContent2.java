/*
 * A grid layout without dividers. It builds ItemContent2 thumbnail cells and takes its padding
 * from layout_content_2_padd.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import jp.co.velbemex.android.extoragelink.R;

// グリッドのレイアウト
public class LayoutContent2 extends LayoutContent {

    // コンストラクタ
    public LayoutContent2(int theme) {
        // false turns off the divider, since grid cells sit side by side.
        super(theme, false);
    }

    // パディング取得
    @Override
    public int padding(Resources res) {

        // The dimension is converted to whole pixels, so the result can go straight to view
        // padding.
        return res.getDimensionPixelSize(R.dimen.layout_content_2_padd);
    }

    // アイテムの生成
    @Override
    public ItemContent newItem(LayoutInflater inflater, ViewGroup parent){

        // A new cell is built for each call. The layout object keeps no state beyond the theme.
        return new ItemContent2(inflater, parent);
    }

    // カラム数
    @Override
    public int column(int orientation) {

        // Portrait gives three columns and any other orientation gives five.
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 5;
    }

}
