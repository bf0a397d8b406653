/*
 * Reads the notice settings and measured data to decide whether any reminder is switched on, and
 * which of three conditions (contacts, media or low storage) currently holds; NoticeAlarm,
 * NoticeView and NoticeServer call it.
 */
package jp.co.lanvebex.android.extoragelink.notice;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.backup.BackupServer1;
import jp.co.lanvebex.android.extoragelink.backup.BackupServer2;
import jp.co.lanvebex.android.extoragelink.setting.SettingBackup;
import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;
import jp.co.lanvebex.android.extoragelink.storage.StorageCapacity;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;

class NoticeCheck
{
	// (çâìæ)
	static boolean isActive()
	{
		// True only when notices are on and at least one of the contacts, media or capacity
		// notices is enabled; the contacts variable gathers all three.
		boolean result;
		if (SettingNotice.isActive())
		{
			boolean contacts = SettingNotice.isContacts();
			boolean media = SettingNotice.isMedia();
			// ÉÅÉfÉBÉAéÊìæÇÕí«â¡
			if (media)
			{
				contacts = true;
			}
			contacts |= media;
			if (SettingNotice.isCapacity())
			{
				contacts = true;
			}
			result = contacts;
		}
		else
		{
			result = false;
		}
		return result;
	}

	// (é˚èW)
	static boolean isContacts(Context context)
	{
		boolean result;
		if (SettingNotice.isActive() && SettingNotice.isContacts())
		{
			Integer count = BackupServer2.getCount(context, SettingBackup.getContacts());
			// A null count gives false; any count above zero gives true.
			result = (count != null) && (count > 0);
		}
		else
		{
			result = false;
		}
		return result;
	}

	// é˚èW(ÉÅÉfÉBÉAéÊìæÇÕí«â¡)
	static boolean isMedia(Context context)
	{
		boolean result;
		if (SettingNotice.isActive() && SettingNotice.isMedia())
		{
			Integer count;
			// ÉÅÉfÉBÉAéÊìæÇÕí«â¡
			count = BackupServer1.getCount(context, SettingBackup.getMedia());
			// Needs at least ten: a count of 9 gives false and 10 gives true; null gives false.
			result = (count != null) && (count >= 10);
		}
		else
		{
			result = false;
		}
		return result;
	}

	// óeó 
	static boolean isCapacity()
	{
		boolean result;
		if (SettingNotice.isActive() && SettingNotice.isCapacity())
		{
			StorageCapacity capacity = StorageInternal.getCapacity();
			// True at 5% free or less: 3 free of 64 total is about 0.047, so true; an unknown or
			// zero total makes ratio return 1, so false.
			result = (ratio(capacity.free, capacity.total) <= 0.05f);
		}
		else
		{
			result = false;
		}
		return result;
	}

	static boolean isChanged(String key)
	{
		// Keys whose change can move the alarm time or switch it on or off; NoticeServer
		// reschedules the alarm when one matches.
		return ("notice_active".equals(key) ||
				"notice_interval".equals(key) ||
				"notice_contacts".equals(key) ||
				// ÉÅÉfÉBÉAéÊìæÇÕí«â¡
				"notice_media".equals(key) ||
				"notice_capacity".equals(key)
		);
	}

	static int getInterval()
	{
		// Maps the stored text "1" to "5" onto the same number; any other value, null included,
		// falls back to 1, so the result is always 1 to 5.
		String interval = SettingNotice.getInterval();
		int result;
		if ("1".equals(interval))
		{
			result = 1;
		}
		else if ("2".equals(interval))
		{
			result = 2;
		}
		else if ("3".equals(interval))
		{
			result = 3;
		}
		else if ("4".equals(interval))
		{
			result = 4;
		}
		else if ("5".equals(interval))
		{
			result = 5;
		}
		else
		{
			result = 1;
		}
		return result;
	}

	@SuppressWarnings("SameParameterValue")
	private static <T extends Number> float ratio(T value1, T value2)
	{
		float result;
		if ((value1 != null) && (value2 != null) && (value2.floatValue() > 0))
		{
			result = value1.floatValue() / value2.floatValue();
		}
		else
		{
			result = 1;
		}
		return result;
	}
}
