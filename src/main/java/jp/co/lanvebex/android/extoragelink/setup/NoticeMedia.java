/*
 * A switch bound to SettingNotice's media flag, disabled whenever the ACTIVE switch is off. Its
 * state is read on attach, and each toggle is saved through SettingNotice rather than by the
 * framework.
 */
package jp.co.lanvebex.android.extoragelink.setup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;

/** メディアの通知設定。 */
public class NoticeMedia extends SwitchPreferenceCompat implements Preference.OnPreferenceChangeListener {
    /** コンストラクタ。 */
    public NoticeMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
        //キー
        setPersistent(false);
        // The key equals SettingNotice.Key.MEDIA, so the change event that SettingServer raises
        // after a toggle carries this same key.
        setKey(Key);
        //リスナ
        setOnPreferenceChangeListener(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        //情報の取得
        setChecked(SettingNotice.isMedia());
        //有効状態
        setDependency(DependKey);
    }

    /* OnPreferenceChangeListener */
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingNotice.setMedia((Boolean)newValue);
        return true;
    }

    /* 本値を変更するキー */
    private static final String Key = SettingNotice.Key.MEDIA;

    /* 依存するキー */
    private static final String DependKey = SettingNotice.Key.ACTIVE;
}
