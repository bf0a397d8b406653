/*
 * A switch bound to SettingNotice's contacts flag, loaded on attach and written back on each
 * toggle. Its dependency on the ACTIVE key disables it while the master notice switch is off.
 */
package jp.co.lanvebex.android.extoragelink.setup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;

/** アドレス帳の通知設定。 */
public class NoticeContacts extends SwitchPreferenceCompat implements Preference.OnPreferenceChangeListener {
    /** コンストラクタ。 */
    public NoticeContacts(Context context, AttributeSet attrs) {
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
        setChecked(SettingNotice.isContacts());
        //有効状態
        setDependency(DependKey);
    }

    /* OnPreferenceChangeListener */
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The switch passes its new checked state as a Boolean, and returning true lets the switch
        // accept it.
        SettingNotice.setContacts((Boolean)newValue);
        return true;
    }

    /* 本値を変更するキー */
    private static final String Key = SettingNotice.Key.CONTACTS;

    /* 依存するキー */
    private static final String DependKey = SettingNotice.Key.ACTIVE;
}
