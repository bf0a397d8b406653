/*
 * Counts the vCard entries behind a URI in the background and caches the counts in a static map.
 * The key is the URI string plus an optional data size. request answers at once from the cache
 * when the key is present, cached null results included; otherwise it starts an AsyncTask. The
 * task reads file info through VCardReader, and onPostExecute then stores the count and calls the
 * listener. clear empties the cache.
 */
package jp.co.lanvebex.android.extoragelink.vcard;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import jp.co.lanvebex.android.extoragelink.util.UtilError;

public class VCardCounter
{
	public interface Listener
	{
		public void onVCardCounter(final Uri uri, final Integer count);
	}
	
	/**
	 * Failed reads are stored as null values, so containsKey, not a null check on get, decides a
	 * cache hit.
	 */
	private static final Map<String, Integer> _cache = new HashMap<>();

	private static class Task extends AsyncTask<Void, Void, Integer>
	{
		private final Context _context;
		private final Uri _uri;
		private final String _key;
		private final Listener _callback;
		
		Task(final Context context, final Uri uri, final String key, final Listener callback)
		{
			_context	= context;
			_uri		= uri;
			_key		= key;
			_callback	= callback;
		}
		
		@Override
		protected Integer doInBackground(final Void... args)
		{
			Integer count;
			
			try
			{
				final VCardData.Info info = VCardReader.getInfo(_context, _uri);
				
				// A null info gives a null count, the same result as an exception.
				count = (info != null) ? info.count : null;
			}
			
			catch(final Exception e)
			{
				UtilError.log(e);
				
				count = null;
			}
			
			return count;
		}
		
		@Override
		protected void onPostExecute(final Integer count)
		{
			VCardCounter.response(_uri, _key, _callback, count);
		}
	}
	
	private static void response(final Uri uri, final String key, final Listener callback, final Integer count)
	{
		_cache.put(key, count);
		
		callback.onVCardCounter(uri, count);
	}
	
	public static void clear()
	{
		_cache.clear();
	}
	
	public static void request(final Context context, final Uri uri, final Long dataSize, final Listener callback)
	{
		final String key = key(uri, dataSize);
		
		if(_cache.containsKey(key))
		{
			final Integer count = _cache.get(key);
			
			callback.onVCardCounter(uri, count);
		}
		else
		{
			// The task holds only the application context, not the caller's context.
			final Task task = new Task(context.getApplicationContext(), uri, key, callback);
			
			// A second request for the same key before the first task finishes starts another
			// task.
			task.execute();
		}
	}
	
	private static String key(final Uri uri, final Long dataSize)
	{
		String value = uri.toString();
		
		if(dataSize != null)
		{
			value += "-" + dataSize;
		}
		
		return value;
	}
}
