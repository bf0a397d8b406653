/*
 * Presents an open media query cursor as a ContentList, reading each item on demand from its row
 * position and reporting totals passed in with the cursor. The list owns the cursor. After close,
 * get returns null and count returns 0, while total and bytes keep their stored values.
 */
package jp.co.lanvebex.android.extoragelink.media;

import android.database.Cursor;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;

// メディア一覧
class MediaList1 extends ContentList {
	private final Uri							_uri;
	private final Cursor						_cursor;
	private final MediaData.Column	_column;
	private final int							_total;			// 全件
	private final long							_bytes;			// ｻｲｽﾞ
	
	private MediaList1(Uri uri,
					Cursor cursor, int total, long bytes) {
		_uri   = uri;
		_cursor = cursor;
		_column = new MediaData.Column(_cursor);
		_total  = total;
		_bytes  = bytes;
	}
	
	@Override
	public Uri uri() {
		return _uri;
	}
	
	@Override
	public ContentItem get(int position) {
		// Items are rebuilt on each call, with the row ID appended to the list URI.
		return !_cursor.isClosed() ?
							MediaData.getItem(_cursor, _column, position, _uri, false) : null;
	}
	
	@Override
	public int count() {
		return !_cursor.isClosed() ? _cursor.getCount() : 0;
	}
	
	@Override
	public int total() {
		return _total;
	}

	@Override
	public long bytes() {
		return _bytes;
	}

	@Override
	public void close() {
		if (!_cursor.isClosed()) {
			_cursor.close();
		}
	}

	/**
	 * The constructor is private, so build is the only way to make a list.
	 */
	static MediaList1 build(Uri uri, Cursor cursor,
											Integer total, Long bytes) {
		// 不明な値は-1
		int		totalValue  = ((null != total) ? total : -1);
		long	bytesValue  = ((null != bytes) ? bytes : -1);
		
		return new MediaList1(uri, cursor, totalValue, bytesValue);
	}
}
