/*
 * Connects notices to the app. init keeps the application context, schedules the first alarm and
 * subscribes to setting changes, so a matching change reschedules it. The Alarm receiver shows the
 * due notice and then sets the next alarm, so each alarm chains the following one; Boot only logs.
 */
package jp.co.lanvebex.android.extoragelink.notice;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.event.EventSetting;
import jp.co.lanvebex.android.extoragelink.util.UtilLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeServer
{
	// CONTEXT
	private static Context _context;

	// EVENT
	private static final Object _event = new Object()
	{
		// The event bus finds this method on the anonymous subscriber; ThreadMode.MAIN delivers
		// setting changes on the main thread, where the alarm is reset with the stored context.
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(EventSetting.Changed value)
		{
			if (NoticeCheck.isChanged(value.key))
			{
				// Alarm
				NoticeAlarm.reset(_context, Alarm.class);
			}
		}
	};

	/**
	 * Must run before any event or alarm arrives, since both use _context rather than a context
	 * passed to them.
	 */
	public static void init(Application context)
	{
		_context = context;
		// Alarm
		NoticeAlarm.reset(_context, Alarm.class);
		// Event
		EventServer.register(_event);
	}

	public static String createChannel(Context context) {
		return NoticeView.createChannel(context, null);
	}

	/**
	 * Asks for notification permission only on Android 13 and later, where it is a runtime
	 * permission. registerForActivityResult must be called before the activity reaches STARTED, so
	 * call this early in onCreate. The answer is only logged.
	 */
	public static void showRequestNotification(AppCompatActivity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ActivityResultLauncher<String> requestPermissionLauncher =
					activity.registerForActivityResult(
							new ActivityResultContracts.RequestPermission(),
							new ActivityResultCallback<Boolean>() {
								@Override
								public void onActivityResult(Boolean result) {
									if (result) {
										Log.e("NoticePermission", "onActivityResult: PERMISSION GRANTED");
									} else {
										Log.e("NoticePermission", "onActivityResult: PERMISSION DENIED");
									}
								}
							});
			requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
		}
	}

	// -----------------------------------------------------------------------------
	// BROADCAST RECEIVER (BOOT)
	// -----------------------------------------------------------------------------

	/**
	 * BOOT
	 */
	public static class Boot extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// MESSAGE
			UtilLog.msg("[Notice] Boot.");
		}
	}

	// -----------------------------------------------------------------------------
	// BROADCAST RECEIVER (ALARM)
	// -----------------------------------------------------------------------------

	/**
	 * ALARM
	 */
	public static class Alarm extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Uses the stored application context, not the one given here. If show throws, reset
			// is skipped too, and no further alarm is set until init runs or a notice setting
			// changes.
			try
			{
				// VIEW
				NoticeView.show(_context);
				// ALARM
				NoticeAlarm.reset(_context, Alarm.class);
			}
			catch (Exception e)
			{
				// MESSAGE
				UtilLog.msg(e);
			}
		}
	}
}
