/*
 * Shows one content item as a grid cell: a thumbnail with a selection marker over it. The
 * constructor inflates item_content_2 and caches the two views. onSet hides the marker and starts
 * a GRID-sized thumbnail load. onSelect shows or hides only the marker, and the thumbnail itself
 * stays visible.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.thumb.ThumbLoader;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

// グリッドのアイテム
class ItemContent2 extends ItemContent {

    private final ImageView _view_thumb;
    private final View _view_select;

    // コンストラクタ
    ItemContent2(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.item_content_2, parent, false));

        _view_thumb = itemView.findViewById(R.id.thumb);
        _view_select = itemView.findViewById(R.id.select);
    }

    // データ設定
    @Override
    protected void onSet(ContentItem data) {

        // Each new binding starts unselected, so a marker left from earlier data is hidden.
        _view_select.setVisibility(View.INVISIBLE);
        ThumbLoader.load(_view_thumb, data.uri(), data.type(), ThumbLoader.Kind.GRID);
    }

    // 選択状態の変更内容を表示に反映
    @Override
    protected void onSelect(boolean select, boolean animate) {

        // アニメーションあり
        if( animate == true ) {
            // Enter animation when the marker appears and exit animation when it goes, both
            // through UtilView.show1.
            UtilView.show1(_view_select,
                    select ? View.VISIBLE : View.INVISIBLE,
                    select ? R.anim.item_content_2_enter : R.anim.item_content_2_exit);
        }

        // アニメーションなし
        else {
            _view_select.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
