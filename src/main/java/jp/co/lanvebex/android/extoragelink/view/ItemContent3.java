/*
 * Shows an item by its name only, in item_content_3. onSelect is empty, so a selection change has
 * no visible effect on these rows.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;

// リモートモードのアイテム
class ItemContent3 extends ItemContent {

    private final TextView _view_name;

    // コンストラクタ
    ItemContent3(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.item_content_3, parent, false));

        _view_name = itemView.findViewById(R.id.name);
    }

    // データ設定
    @Override
    protected void onSet(ContentItem data) {

        // Only the name is bound. No thumbnail is loaded for this layout.
        _view_name.setText(data.name());
    }

    // 選択状態の変更内容を表示に反映
    @Override
    protected void onSelect(boolean select, boolean animate) {

    }

}
