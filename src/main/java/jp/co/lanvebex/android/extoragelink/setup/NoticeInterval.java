/*
 * A list row for the notice interval whose choices are the SettingNotice.Interval strings,
 * labelled with text from string resources. Persistence is off, so the stored interval is selected
 * on attach and each new choice is written through SettingNotice. The row follows the ACTIVE
 * switch's enabled state.
 */
package jp.co.lanvebex.android.extoragelink.setup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;
import jp.co.lanvebex.android.extoragelink.util.UtilPreference;

/** 通知間隔の設定。 */
public class NoticeInterval extends ListPreference implements Preference.OnPreferenceChangeListener {
    /* 表示変換用 */
    private static final CharSequence[] VALUES = {SettingNotice.Interval.DAY1, SettingNotice.Interval.DAY2, SettingNotice.Interval.DAY3, SettingNotice.Interval.DAY4, SettingNotice.Interval.DAY5};
    /**
     * Parallel to VALUES, so both arrays must keep the same length and order; entry i labels value
     * i.
     */
    private static final int[] ENTRIES = {R.string.setup_notice_interval_1, R.string.setup_notice_interval_2, R.string.setup_notice_interval_3, R.string.setup_notice_interval_4, R.string.setup_notice_interval_5};

    /** コンストラクタ。 */
    public NoticeInterval(Context context, AttributeSet attrs) {
        super(context, attrs);
        //キー
        setPersistent(false);
        setKey(Key);
        //表示
        setEntryValues(VALUES);
        setEntries(UtilPreference.getEntries(context, ENTRIES));
        // ListPreference replaces %s with the current entry, so the summary shows the selected
        // label.
        setSummary("%s");
        //リスナ
        setOnPreferenceChangeListener(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        //情報の取得
        int index = findIndexOfValue(SettingNotice.getInterval());
        // A stored string not in VALUES gives -1 and falls back to index 0, DAY1, while a stored
        // "3" gives index 2. Only the display changes here, because nothing is persisted.
        setValueIndex((index < 0) ? 0 : index);
        //有効状態
        setDependency(DependKey);
    }

    /* OnPreferenceChangeListener */
    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingNotice.setInterval((String)newValue);
        return true;
    }

    /* 本値を変更するキー */
    private static final String Key = SettingNotice.Key.INTERVAL;

    /* 依存するキー */
    private static final String DependKey = SettingNotice.Key.ACTIVE;
}
