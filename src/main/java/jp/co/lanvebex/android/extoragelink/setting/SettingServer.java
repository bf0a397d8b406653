/*
 * Gives the setting classes one SharedPreferences source and turns each change in it into an
 * EventSetting.Changed event. init must run with the Application before any getter or setter,
 * because getPreferences resolves the preferences from the stored context. The change listener
 * re-posts each notification onto the main looper, so EventServer receives the event on the main
 * thread whichever thread wrote the value.
 */
package jp.co.lanvebex.android.extoragelink.setting;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.event.EventSetting;

/** 設定サーバ。 */
public class SettingServer {
    /* ハンドラ */
    private static final Handler _handler = new Handler(Looper.getMainLooper());

    /* 初期化 */
    public static void init(Application application) {
        _context = application;
        getPreferences().registerOnSharedPreferenceChangeListener(_changed);
    }
    private static Context _context;

    /** 値変化時のリスナ。 */
    private static final SharedPreferences.OnSharedPreferenceChangeListener _changed = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
            _handler.post(new Runnable() {
                @Override public void run() {
                    //
                    // メインスレッドからイベントを通知
                    //
                    EventServer.post(new EventSetting.Changed(key));
                }
            });
        }
    };

    /** シェアードプリファレンスの取得。 */
    static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }
}
