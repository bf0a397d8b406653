/*
 * Formats epoch milliseconds with the given DateFormat or, when it is null, with a shared
 * "yyyy/MM/dd HH:mm:ss" English-locale pattern.
 */
package jp.co.lanvebex.android.extoragelink.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilTime
{
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
	
	public static String getText(final long time, final DateFormat formatTemp)
	{
		final DateFormat format = (formatTemp != null) ? formatTemp : FORMAT;
		
		return format.format(new Date(time));
	}
}
