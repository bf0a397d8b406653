package jp.co.lanvebex.android.extoragelink.view;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.io.Serializable;

// コンテントのレイアウト
public abstract class LayoutContent implements Serializable {

    /**
     * The class is Serializable, so fields added here or in subclasses must be serializable too.
     */
    private final int _theme;
    private final boolean _divider;


    // コンストラクタ
    LayoutContent(int theme, boolean divider) {
        _theme = theme;
        _divider = divider;
    }

    // テーマ
    public int theme() {
        return _theme;
    }

    // 区切り線
    public boolean isDivider() {
        return _divider;
    }

    // カラム数
    public int column(int orientation) {
        // Default is one column for every orientation; subclasses override this.
        return 1;
    }

    // パディング取得
    public int padding(Resources res) {
        // Default is no padding.
        return 0;
    }

    // アイテムの生成
    public abstract ItemContent newItem(LayoutInflater inflater, ViewGroup parent);

}
