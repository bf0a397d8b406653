/*
 * Shows the master notice switch, mirroring SettingNotice's ACTIVE flag instead of letting the
 * preference framework store it. The value is loaded when the row is attached and written through
 * SettingNotice on every change. Its key is also the one that several other notice rows name as
 * their dependency.
 */
package jp.co.lanvebex.android.extoragelink.setup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;

/** 通知項目の有効/無効設定。 */
public class NoticeActive extends SwitchPreferenceCompat implements Preference.OnPreferenceChangeListener {
    /** コンストラクタ。 */
    public NoticeActive(Context context, AttributeSet attrs) {
        super(context, attrs);
        //キー
        setPersistent(false);
        setKey(Key);
        //リスナ
        setOnPreferenceChangeListener(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        //情報の取得
        setChecked(SettingNotice.isActive());
    }

    /* OnPreferenceChangeListener */
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingNotice.setActive((Boolean)newValue);
        return true;
    }

    /* 本値を変更するキー */
    private static final String Key = SettingNotice.Key.ACTIVE;
}
