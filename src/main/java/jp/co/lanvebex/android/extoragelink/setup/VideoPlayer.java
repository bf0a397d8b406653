/*
 * A list row for choosing between the automatic and the user-selected video player values kept in
 * SettingNotice. Its labels come from string resources paired by index with VALUES. Persistence is
 * off, so the stored choice is selected on attach and each new choice is written through
 * SettingNotice.
 */
package jp.co.lanvebex.android.extoragelink.setup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;
import jp.co.lanvebex.android.extoragelink.util.UtilPreference;

/**
 *  動画プレイヤーの設定
 */

public class VideoPlayer extends ListPreference  implements Preference.OnPreferenceChangeListener {
    /* 表示変換用 */
    private static final CharSequence[] VALUES = {SettingNotice.VideoPlayer.AUTOSEL, SettingNotice.VideoPlayer.USERSEL};
    /**
     * Index-paired with VALUES: entry 0 labels AUTOSEL and entry 1 labels USERSEL.
     */
    private static final int[] ENTRIES = {R.string.setup_videoplayer_auto, R.string.setup_videoplayer_sel};

    /** コンストラクタ。 */
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        //キー
        setPersistent(false);
        setKey(Key);
        //表示
        setEntryValues(VALUES);
        setEntries(UtilPreference.getEntries(context, ENTRIES));
        setSummary("%s");
        //リスナ
        setOnPreferenceChangeListener(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        //情報の取得
        int index = findIndexOfValue(SettingNotice.getVideoPlayer());
        // An unset value reads as AUTOSEL, which is index 0. A string outside VALUES gives -1 and
        // also shows index 0.
        setValueIndex((index < 0) ? 0 : index);
        //有効状態
        setDependency(DependKey);
    }

    /* OnPreferenceChangeListener */
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingNotice.setVideoPlayer((String)newValue);
        return true;
    }

    /* 本値を変更するキー */
    private static final String Key = SettingNotice.Key.VIDEOPLAYER;

    /* 依存するキー */
    private static final String DependKey = SettingNotice.Key.VIDEOPLAYER;
}
