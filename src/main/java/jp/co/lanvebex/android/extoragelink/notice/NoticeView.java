/*
 * Builds and posts one reminder notification for the first condition NoticeCheck reports, checking
 * contacts, then media, then free space. Every notice uses the fixed ID 0, so a new one replaces
 * the previous one instead of stacking. On Android 8 and later a channel is created on each show,
 * and tapping the notification opens the Main activity.
 */
package jp.co.lanvebex.android.extoragelink.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.Main;
import jp.co.lanvebex.android.extoragelink.util.UtilLog;

// ãÛÇ´óeó Ç∆ îíåÇß ÇïâÇ©Ç¡ÇƒÇ¢ÇÈéûÇ…ÅAÉiÉrÇ…ÇøÇÁÇ¡Ç∆ï\é¶Ç…ÇµÇ»Ç→ÇæÇ낤Ç©ÅH
// ç≈âûÇÕã
class NoticeView
{
	// ID
	private static final int ID = 0;

	// (ï\é¶)
	static void show(Context context)
	{
		// Null means no condition holds, so nothing is posted and only a log line is written.
		Data data = get(context);
		if (data != null)
		{
			// MANAGER
			final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String channelId = createChannel(context, manager);
			Notification notification = build(context, data, channelId);
			manager.notify(ID, notification);
			// MESSAGE
			UtilLog.msg("[Notice] View: " + data.text);
		}
		else
		{
			// MESSAGE
			UtilLog.msg("[Notice] View: ---");
		}
	}
	/**
	 * Creates the channel under the app's name; creating it again with the same ID updates its
	 * name but keeps settings the user changed. Below Android 8 it returns null, and build then
	 * takes the compat path without a channel. A null manager is looked up from the context.
	 */
	public static String createChannel(Context context, NotificationManager manager){
		String channelId = null;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			manager = manager != null ? manager : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Resources res = context.getResources();
			String name = res.getString(R.string.app_name);
			channelId = "channel00001";
			NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			manager.createNotificationChannel(channel);
		}
		return channelId;
	}

	// (éÊìæ)
	private static Data get(Context context)
	{
		// Only one notice is built even when several conditions hold, so low space is shown only
		// when neither contacts nor media is due.
		Data result;

		// ÉÅÉfÉBÉAéÊìæÇÕí«â¡
		if (NoticeCheck.isContacts(context))
		{
			result = new Data(context, R.drawable.icon_address, R.string.app_name, R.string.notice_contacts);
		}
		else if (NoticeCheck.isMedia(context))
		{
			result = new Data(context, R.drawable.icon_photo, R.string.app_name, R.string.notice_media);
		}
		else if (NoticeCheck.isCapacity())
		{
			result = new Data(context, R.drawable.icon_space, R.string.app_name, R.string.notice_capacity);
		}
		else
		{
			result = null;
		}

		return result;
	}

	// (ê∂ê¨)
	@SuppressWarnings("deprecation")
	private static Notification build(Context context, Data data, String channelId)
	{
		Notification result;

		// -----------------------------------------------------------------------------
		// INTENT
		// -----------------------------------------------------------------------------

		Intent intent = new Intent(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// -----------------------------------------------------------------------------
		// BUILD
		// -----------------------------------------------------------------------------

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Notification.Builder builder = new Notification.Builder(context, channelId);
			builder.setSmallIcon(data.icon);
			builder.setTicker(data.title);
			builder.setContentTitle(data.title);
			builder.setContentText(data.text);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// Android 12 and later need an explicit mutability flag, so the intent is
				// immutable there; request code 0 with FLAG_UPDATE_CURRENT reuses one
				// PendingIntent across notices.
				builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			} else {
				builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			builder.setColor(ContextCompat.getColor(context, R.color.colorPrimaryTop));
			// å∆Ç¢ÉÅÉçÉfÉBÉbÉgê›íË
			builder.setDefaults(~0);
			builder.setAutoCancel(true);
			result = builder.build();
		} else {
		{
			// The single-argument compat constructor is deprecated, which is why the method
			// carries the suppression; it takes no channel, which devices before Android 8 do not
			// use.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(data.icon);
			builder.setTicker(data.title);
			builder.setContentTitle(data.title);
			builder.setContentText(data.text);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			builder.setColor(ContextCompat.getColor(context, R.color.colorPrimaryTop));
			// å∆Ç¢ÉÅÉçÉfÉBÉbÉgê›íË
			builder.setDefaults(~0);
			builder.setAutoCancel(true);
			result = builder.build();
		}
		}

		return result;
	}

	// -----------------------------------------------------------------------------
	// CLASS (DATA)
	// -----------------------------------------------------------------------------

	private static class Data
	{
		final int icon;
		final CharSequence title;
		final CharSequence text;

		/**
		 * Resolves the title and text strings when the object is built, so show can log the text.
		 */
		Data(Context context, int icon, int title, int text)
		{
			this.icon = icon;
			this.title = context.getString(title);
			this.text = context.getString(text);
		}
	}
}
