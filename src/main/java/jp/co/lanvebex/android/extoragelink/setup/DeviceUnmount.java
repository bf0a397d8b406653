/*
 * Puts a clickable row into a preference screen. Tapping it calls MountExternal.clear and then
 * shows the unmount_msg toast.
 */
package jp.co.lanvebex.android.extoragelink.setup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;

/** アンマウント実行ボタン。 */
public class DeviceUnmount extends Preference implements Preference.OnPreferenceClickListener {
    /** コンストラクタ。 */
    public DeviceUnmount(Context context, AttributeSet attrs) {
        super(context, attrs);
        //リスナ
        setOnPreferenceClickListener(this);
    }

    /* OnPreferenceClickListener */
    @Override public boolean onPreferenceClick(Preference preference) {
        MountExternal.clear();
        UtilPopup.toast(getContext(), R.string.unmount_msg);
        // Returning true marks the click as handled.
        return true;
    }
}
