/*
 * Keeps at most one wake-up alarm, which broadcasts to a given receiver at noon a few days ahead,
 * and keeps none while notices are inactive.
 */
package jp.co.lanvebex.android.extoragelink.notice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import jp.co.lanvebex.android.extoragelink.util.UtilLog;
import jp.co.lanvebex.android.extoragelink.util.UtilTime;

class NoticeAlarm
{
	// ID
	private static final int ID = 0;

	/**
	 * Cancels before setting, so a changed interval or a switched-off notice replaces the old
	 * alarm; the same request code and target class make the cancel match the PendingIntent set
	 * earlier.
	 */
	static <T extends BroadcastReceiver> void reset(Context context, Class<T> cls)
	{
		int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent intent = PendingIntent.getBroadcast(context, ID, new Intent(context, cls), flag);
		final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(intent);

		Long time = get();

		if (time != null)
		{
			manager.set(AlarmManager.RTC_WAKEUP, time, intent);
			UtilLog.msg("[Notice] Alarm: " + time + " (" + UtilTime.getText(time, null) + ")");
		}
		else
		{
			UtilLog.msg("[Notice] Alarm: ---");
		}
	}

	// (çâìæ)
	private static Long get()
	{
		Long result;
		if (NoticeCheck.isActive())
		{
			// Noon is the target, and before noon the interval counts today. With interval 2: at
			// 09:30 it drops to 1 and the alarm is tomorrow at 12:00; at 15:00 it stays 2, giving
			// the day after tomorrow at 12:00.
			int hour = 12;

			Calendar calendar = Calendar.getInstance();
			int interval = NoticeCheck.getInterval();

			if ((calendar.get(Calendar.HOUR_OF_DAY) < hour) && (interval > 0))
			{
				interval--;
			}

			calendar.add(Calendar.DATE, interval);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			result = calendar.getTimeInMillis();
		}
		else
		{
			result = null;
		}
		return result;
	}
}
