/*
 * Sets up the app's static services once per process, before any activity runs. Each init is
 * called in a fixed order: tasks, settings, external mount, folder mount, mount waiter,
 * thumbnails, then notices. Most of them receive the Application as their context.
 */
package jp.co.lanvebex.android.extoragelink;

import android.app.Application;

import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mount.MountWaiter;
import jp.co.lanvebex.android.extoragelink.notice.NoticeServer;
import jp.co.lanvebex.android.extoragelink.setting.SettingServer;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.thumb.ThumbLoader;

public class App extends Application {

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate() {
		super.onCreate();
		TaskServer.init( this );
		SettingServer.init( this );
		MountExternal.init( this );
		MountFolder.init();
		MountWaiter.init();
		ThumbLoader.init( this );
		NoticeServer.init( this );
	}

}
