/*
 * Holds one media row as an immutable ContentItem: its content URI, MIME type, display name, time
 * in milliseconds as MediaData passes it, and size in bytes. It always reports a plain file with
 * no flags.
 */
package jp.co.lanvebex.android.extoragelink.media;

import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;

class MediaItem extends ContentItem {
	private final Uri	_uri;
	private final String		_type, _name;
	private final long		_time, _bytes;
	
	// 構築子
	MediaItem(Uri uri, String type, String name, long time, long bytes) {
		_uri   = uri;
		_type  = type;
		_name  = name;
		_time  = time;
		_bytes = bytes;
	}
	
	@Override
	public Uri uri() {
		return _uri;
	}
	
	@Override
	public String type() {
		return _type;
	}
	
	@Override
	public String name() {
		return _name;
	}
	
	@Override
	public long time() {
		return _time;
	}
	
	@Override
	public long bytes() {
		return _bytes;
	}
	
	@Override
	public int flags() {
		return 0;
	}
	
	@Override
	public boolean isDirectory() {
		return false;
	}
}
