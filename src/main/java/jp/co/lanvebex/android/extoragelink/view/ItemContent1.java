/*
 * Shows one content item as a list row, with a thumbnail, a name and, optionally, a time. The
 * constructor inflates item_content_1 and looks up its child views once. onSet fills in the data,
 * resets the row to its unselected look and starts the thumbnail load. onSelect then swaps the
 * thumbnail with the select_1 marker, with or without animation, and shows or hides select_2.
 */
package jp.co.lanvebex.android.extoragelink.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.thumb.ThumbLoader;
import jp.co.lanvebex.android.extoragelink.util.UtilTime;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

// リストのアイテム
class ItemContent1 extends ItemContent {

    private final ImageView _view_thumb;
    private final TextView _view_name;
    private final TextView _view_time;
    private final View _view_select_1;
    private final View _view_select_2;
    /**
     * Fixed when the row is built, so every row created from one layout either shows the time or
     * hides it.
     */
    private final boolean _disp_time;

    // コンストラクタ
    ItemContent1(LayoutInflater inflater, ViewGroup parent, boolean disp_time) {
        super(inflater.inflate(R.layout.item_content_1, parent, false));

        _view_thumb = itemView.findViewById(R.id.thumb);
        _view_name = itemView.findViewById(R.id.name);
        _view_time = itemView.findViewById(R.id.time);
        _view_select_1 = itemView.findViewById(R.id.select_1);
        _view_select_2 = itemView.findViewById(R.id.select_2);

        _disp_time = disp_time;
    }

    // データ設定
    @Override
    protected void onSet(ContentItem data) {

        // onSet leaves the row in the same state as onSelect(false, ...): the thumbnail is shown
        // and both markers are hidden, so any earlier selected look is cleared.
        _view_thumb.setVisibility(View.VISIBLE);
        _view_name.setText(data.name());
        if( _disp_time == true ) {
            // Formats with the shared TIME pattern: year/month/day, then 24-hour hours and
            // minutes, using English locale rules.
            _view_time.setText(UtilTime.getText(data.time(), Format.TIME));
            _view_time.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the row does not keep empty space for the time.
            _view_time.setVisibility(View.GONE);
        }

        _view_select_1.setVisibility(View.INVISIBLE);
        _view_select_2.setVisibility(View.INVISIBLE);

        ThumbLoader.load(_view_thumb, data.uri(), data.type(), ThumbLoader.Kind.LIST);
    }

    // 選択状態の変更内容を表示に反映
    @Override
    protected void onSelect(boolean select, boolean animate) {

        // アニメーションあり
        if(animate) {
            // The thumbnail and select_1 take turns at the same visibility. Selecting hides the
            // thumbnail with the exit animation and shows select_1 with the enter animation, and
            // deselecting reverses both.
            UtilView.show1(_view_thumb,
                    select ? View.INVISIBLE : View.VISIBLE,
                    select ? R.anim.item_content_1_exit : R.anim.item_content_1_enter);
            UtilView.show1(_view_select_1,
                    select ? View.VISIBLE : View.INVISIBLE,
                    select ? R.anim.item_content_1_enter : R.anim.item_content_1_exit);
        }

        // アニメーションなし
        else {
            _view_thumb.setVisibility(select ? View.INVISIBLE : View.VISIBLE);
            _view_select_1.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
        }

        // select_2 changes straight away in both branches and never animates.
        _view_select_2.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * A nested holder, so the formatter is built once, the first time TIME is used, and every row
     * shares it.
     */
    private static class Format {
        static final SimpleDateFormat TIME = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm", Locale.ENGLISH);
    }
}
