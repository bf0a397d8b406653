/*
 * A grid layout for name-only ItemContent3 cells. It uses the same padding dimension and column
 * counts as the thumbnail grid, and no divider.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import jp.co.velbemex.android.extoragelink.R;

// リモートモード用のグリッドレイアウト
public class LayoutContent3 extends LayoutContent {

    // コンストラクタ
    public LayoutContent3(int theme) {
        // No dividers, like the thumbnail grid.
        super(theme, false);
    }

    // パディング取得
    @Override
    public int padding(Resources res) {

        // Reuses the thumbnail grid's padding dimension, so both grids are spaced the same.
        return res.getDimensionPixelSize(R.dimen.layout_content_2_padd);
    }

    // アイテムの生成
    @Override
    public ItemContent newItem(LayoutInflater inflater, ViewGroup parent){

        // Cells show names only and react to no selection changes.
        return new ItemContent3(inflater, parent);
    }

    // カラム数
    @Override
    public int column(int orientation) {

        // Same column counts as the grid: three for portrait, five otherwise.
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 5;
    }

}
