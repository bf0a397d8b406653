/*
 * One queried directory level, indexed from 0 to count() minus one. It is Closeable with a no-op
 * close, so callers close it in finally and subclasses can release resources there.
 */
package jp.co.lanvebex.android.extoragelink.content;

import android.net.Uri;

import java.io.Closeable;

public abstract class ContentList implements Closeable
{
	public abstract Uri uri();

	public abstract ContentItem get( int location );

	public abstract int count();

	public abstract int total();

	public abstract long bytes();

	public static final int UNSUPPORTED = -1;

	@Override
	public void close()
	{
	}

	@Override
	public String toString()
	{
		return "count=" + count() + " total=" + total() + " bytes=" + bytes();
	}
}
