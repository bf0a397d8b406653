package jp.co.lanvebex.android.extoragelink.fragment;

import androidx.fragment.app.Fragment;

import jp.co.lanvebex.android.extoragelink.Back;

public abstract class Stack extends Fragment implements Back.Listener {

    /**
     * 非アクティブフラグ（ユーザーに表示されていないとき）
     */
    private boolean _inactive;

    /**
     * フラグメント開始時の処理
     */
    @Override
    public void onStart () {
        super.onStart();
        // Registered only between onStart and onStop, so stopped fragments never receive back
        // presses.
        Back.register(this, this);
    }

    /**
     * フラグメント停止時の処理
     */
    @Override
    public void onStop () {
        Back.unregister(this, this);
        super.onStop();
    }

    /*==============================================================================================
    Back ボタンイベント処理
    ==============================================================================================*/
    /**
     * Back ボタンクリックイベント
     * @return (boolean) 処理ハンドリング済みの場合は true を返却。未処理の場合は false。
     */
    @Override // Back.Listener
    public boolean onBackPressed () {
        // ユーザーが利用可能時のみ有効にする
        return !_inactive && onPopBack();
    }

    /**
     * 親ClassViewPagerのユーザー表示状態設定
     * @param is_visible_to_user (boolean) ユーザー表示有無
     */
    @Override // Fragment
    public void setUserVisibleHint (final boolean is_visible_to_user) {
        // Back presses are ignored while not visible, for example on an offscreen pager page that
        // is still started. Before any hint arrives, _inactive is false and back is handled.
        super.setUserVisibleHint(is_visible_to_user);
        // スワイプ完了時に「ユーザーが利用可能状態」にする。
        // （スワイプ中は表示されるが「ユーザーが利用不可能状態」にしたい）
        _inactive = !is_visible_to_user;
    }

    /**
     * Back ボタンクリックイベント処理
     * @return (boolean) 処理ハンドリング済みの場合は true を返却。未処理の場合は false。
     */
    abstract protected boolean onPopBack ();

}
