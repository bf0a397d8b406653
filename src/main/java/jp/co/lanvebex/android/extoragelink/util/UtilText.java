/*
 * Resolves display strings and loads raw resources as text. readString joins all lines of the raw
 * resource and puts "\n" after each one, or returns null when reading throws IOException.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UtilText
{
	public static String getString(final Context context, final String name, final int id)
	{
		// A null or empty name falls back to the string resource id.
		return TextUtils.isEmpty(name) ? context.getString(id) : name;
	}
	
	public static String readString(final Context context, final int id)
	{
		BufferedReader reader = null;
		String text = null;
		
		try
		{
			// Starting from an empty string means a resource with no lines yields "" rather than
			// null.
			text = "";
			
			final Resources res = context.getResources();
			
			reader = new BufferedReader(new InputStreamReader(res.openRawResource(id)));
			
			for(;;)
			{
				final String this_text = reader.readLine();
				
				if(this_text == null)
				{
					break;
				}
				
				text += this_text;
				// readLine drops the line terminator, so "a\r\nb" comes back as "a\nb\n".
				text += "\n";
			}
		}
		catch(final IOException error)
		{
			text = null;
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException error)
				{
				}
			}
		}
		
		return text;
	}
}
