/*
 * Settings screen that builds its preferences from R.xml.setup, inflates the preference view with
 * this fragment's theme, paints the background with colorBack1 and sets the screen title when
 * started.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

/**
 * Fragment Setup
 */
public class Setup
extends    PreferenceFragmentCompat
implements Fragments.Other {

    /*==============================================================================================
    フラグメント共通処理
    ==============================================================================================*/
    /**
     * コンストラクタ
     * @return (Fragment) ハンドリングフラグメント
     */
    public static Fragment newInstance() {
        // No arguments; all preference content comes from the resource.
        return new Setup();
    }

    /*==============================================================================================
    ライフサイクルイベント　（View関連）
    ==============================================================================================*/
    @Override
    public void onCreatePreferences (Bundle savedInstanceState, String rootKey) {
        // rootKey is not used, so the whole R.xml.setup hierarchy is shown.
        addPreferencesFromResource(R.xml.setup);
    }

    /**
     * View生成時の処理
     * @param layoutInflater (LayoutInflater) レイアウトインフレータ
     * @param viewGroup (ViewGroup) View構造メンテナンス用 ViewGroup
     * @param bundle (Bundle) 復元時のBundle
     * @return (View) このフラグメントが管理するView
     */
    @Override
    public View onCreateView (LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The themed inflater is handed to super so the preference list is built with this
        // fragment's theme.
        layoutInflater = UtilStyle.getInflater(layoutInflater, Fragments.getTheme(this));
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    /**
     * View生成完了時の処理
     * @param view (View) onCreateView()で生成したView
     * @param bundle (Bundle) 復元時のBundle
     */
    @Override
    public void onViewCreated (View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // 背景設定
        view.setBackgroundColor(UtilStyle.getColor(view.getContext(), null, R.attr.colorBack1, 0));
    }

    /**
     * フラグメント開始時の処理
     */
    @Override
    public void onStart () {
        // The title is set on each start, so it is restored when returning from another screen.
        super.onStart();
        // アプリタイトル設定
        getActivity().setTitle(R.string.setup);
    }

}
