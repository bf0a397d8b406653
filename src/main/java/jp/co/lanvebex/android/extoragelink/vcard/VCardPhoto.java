/*
 * Saves the first non-empty photo of a vCard entry as a file in dir and returns its file URI. The
 * result is null when dir is null, the entry has no usable photo, or UtilStream.write reports
 * failure.
 */
package jp.co.lanvebex.android.extoragelink.vcard;

import android.content.ContentResolver;
import android.net.Uri;

import com.android.vcard.VCardEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.lanvebex.android.extoragelink.util.UtilStream;

class VCardPhoto
{
	static Uri save(final ContentResolver resolver, final File dir, final VCardEntry entry)
	{
		Uri file = null;
		
		if(dir != null)
		{
			final byte[] buffer = getByte(entry, 0);
			
			if(buffer != null)
			{
				final Uri temp = getFile(dir);
				
				// The URI is returned only when the write reports success; otherwise the result
				// stays null.
				if(UtilStream.write(resolver, temp, buffer))
				{
					file = temp;
				}
			}
		}
		
		return file;
	}
	
	private static Uri getFile(final File dir)
	{
		// The file is named by the current time in milliseconds, or the next free millisecond.
		long time = System.currentTimeMillis();
		
		// If files named 1000 and 1001 exist and the clock reads 1000, the name becomes 1002.
		while(new File(dir, String.valueOf(time)).exists())
		{
			time++;
		}
		
		return Uri.fromFile(new File(dir, String.valueOf(time)));
	}

	/**
	 * VCardEntry
	 */
	private static List<byte[]> getByte(final VCardEntry entry)
	{
		// Returns null when the entry has no photo list or it is empty; a list holding only empty
		// photos gives an empty list.
		List<byte[]> array = null;
		
		final List<VCardEntry.PhotoData> bufferList = entry.getPhotoList();
		
		if(bufferList != null && bufferList.size() > 0)
		{
			array = new ArrayList<>();
			
			for(final VCardEntry.PhotoData data : bufferList)
			{
				if(!data.isEmpty())
				{
					array.add(data.getBytes());
				}
			}
		}
		
		return array;
	}

	private static byte[] getByte(final VCardEntry entry, final int position)
	{
		byte[] bytes = null;
		
		final List<byte[]> bufferList = getByte(entry);
		
		if(bufferList != null)
		{
			// Empty photos were skipped, so position counts non-empty photos only, and a position
			// past them yields null.
			if(position < bufferList.size())
			{
				bytes = bufferList.get(position);
			}
		}
		
		return bytes;
	}
}
