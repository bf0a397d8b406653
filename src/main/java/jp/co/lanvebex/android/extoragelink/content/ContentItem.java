/*
 * Read-only description of one stored entry, file or directory, that resolvers supply and
 * ContentDepth, ContentOrder and filters read. toString joins type, name, time, bytes and flags
 * for logging.
 */
package jp.co.lanvebex.android.extoragelink.content;

import android.net.Uri;

public abstract class ContentItem
{
	public abstract Uri uri();

	public abstract String name();

	public abstract boolean isDirectory();

	public abstract String type();

	public abstract long time();

	public abstract long bytes();

	public abstract int flags();

	@Override
	public String toString()
	{
		return "[" + type() + "] " + name() + " time=" + time() + " bytes=" + bytes() + " flags=" + flags();
	}
}
