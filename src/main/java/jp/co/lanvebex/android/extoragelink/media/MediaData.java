/*
 * Wraps media store queries and deletions over a ContentResolver. Queries use one fixed
 * projection, and Column resolves that projection's indexes once per cursor. getItem can then read
 * any row by position into a MediaItem with a content URI and a date in milliseconds. Size, count
 * and path lookups pass a single column or aggregate expression to UtilResolver and return null on
 * any exception. The delete methods return false or 0 instead of throwing.
 */
package jp.co.lanvebex.android.extoragelink.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.util.UtilPath;
import jp.co.lanvebex.android.extoragelink.util.UtilResolver;

// メディア情報
class MediaData {
	// 項目（クエリー用）
	private static final String[] COLUMN = new String[] {
										MediaStore.Files.FileColumns._ID,
										MediaStore.Files.FileColumns.MIME_TYPE,
										MediaStore.Files.FileColumns.DISPLAY_NAME,
										MediaStore.Files.FileColumns.DATE_ADDED,
										MediaStore.Files.FileColumns.SIZE,
										MediaStore.Files.FileColumns.DATE_TAKEN
									};

	// クエリー
	static Cursor query(ContentResolver resolver, Uri uri,
			ContentFilter filter, CancellationSignal signal) {
		// A null filter selects every row under the URI in the provider's default order.
		String	where = (null != filter) ? filter.where() : null;
		String	order = (null != filter) ? filter.order() : null;
		
		return resolver.query(uri, COLUMN, where, null, order, signal);
	}
	
	// 個別取得（ファイル指定）
	static ContentItem getItem(ContentResolver resolver, Uri uri) {
		ContentItem	item = null;
		Cursor		cursor = null;
		
		try {
			// 1行のみの前提
			cursor = resolver.query(
								uri, COLUMN, null, null, null);
			
			Column column = new Column(cursor);
			// file is true because the URI already names the single item, so no ID is appended. A
			// null cursor fails in Column and an empty one fails moveToPosition, so both end with
			// null.
			item = getItem(cursor, column, 0, uri, true);
		}
		catch (Exception e) {
			;
		}
		finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return item;
	}
	
	// 個別取得（指定位置）
	static ContentItem getItem(Cursor cursor,
						Column column, int position, Uri uri, boolean file) {
		// Any position outside 0 to count minus 1 returns null.
		if (!cursor.moveToPosition(position))
			return null;
		
		long   id    = cursor.getLong(  column.ID);		//   ＩＤ
		String type  = cursor.getString(column.TYPE);	// MIMEタイプ
		String name  = cursor.getString(column.NAME);	//   名前
		long   time  = cursor.getLong(  column.DATE);	// 追加日時（秒）
		long   bytes = cursor.getLong(  column.SIZE);	//   ｻｲｽﾞ
		long   taken = cursor.getLong(  column.DATE_TAKEN);	// 撮影日時

		Uri		itemUri;

		// 一覧から取得した場合はIDを付加する
		if(!file){
			// Rows read from a list query carry only the collection URI, so the row ID is
			// appended; for example, ID 42 gives the collection URI ending in /42.
			uri = ContentUris.withAppendedId(uri, id);
			itemUri = uri;
		}else{
			itemUri = uri;
		}

		//データベースにおける日付の単位は秒なのでミリ秒に変換する
		long date = time * 1000L;
		Log.d("test1","-----------------------------------------------------");
		Log.d("test1",""+name);
		Log.d("test1"," date_taked="+taken);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		Log.d("test1","date = "+calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE));
		calendar.setTimeInMillis(taken);
		Log.d("test1","taked = "+calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE));
		Log.d("test1","-----------------------------------------------------");

		// 撮影日時があれば優先する
		if(taken > 0L){
			date = taken;
		}

		// 個別情報
		return new MediaItem(itemUri, type, name, date, bytes);
	}

	// サイズ取得
	static Long getBytes(ContentResolver resolver, Uri uri, ContentFilter filter) {
		Long	value = null;
		
		try {
			String	where = (null != filter) ? filter.where() : null;
			
			// Passes the SQL aggregate sum(size) as the projection, so the value is the byte total
			// of the rows matching the filter.
			value = UtilResolver.getData(Long.class,
						resolver, uri, "sum(" + MediaStore.Files.FileColumns.SIZE + ")", where, null);
		}
		catch (Exception e) {
			;
		}
		
		return value;
	}
	
	// 個数取得
	static Integer getCount(ContentResolver resolver, Uri uri, ContentFilter filter) {
		Integer	value = null;
		
		try {
			String	where = (null != filter) ? filter.where() : null;
			
			// Counts the rows matching the filter; MediaResolver.query passes no filter here and
			// so gets the unfiltered total.
			value = UtilResolver.getData(Integer.class,
						resolver, uri, "count(" + MediaStore.Files.FileColumns._ID + ")", where, null);
		}
		catch (Exception e) {
			;
		}
		
		return value;
	}
	
	// パス取得
	static String getPath(ContentResolver resolver, Uri uri) {
		String	path = null;
		
		try {
			// Reads the DATA column, the file path, of the row the URI names.
			path = UtilResolver.getData(String.class,
						resolver, uri, MediaStore.Files.FileColumns.DATA, null, null);
		}
		catch (Exception e) {
			;
		}
		
		return path;
	}
	
	// ファイル削除（URI指定）
	static boolean delete(ContentResolver resolver, Uri uri) {
		boolean result = false;
		
		try {
			// URIチェック
			long id = ContentUris.parseId(uri);
			
			if (id >= 0) {
				// URIのみを指定
				result = (1 == resolver.delete(uri, null, null));
			}
		}
		catch (Exception e) {
			;
		}
		
		return result;
	}
	
	// ファイル削除
	static int delete(ContentResolver resolver, Uri uri, String path) {
		int count = 0;
		
		try {
			if (!TextUtils.isEmpty(path)) {
				// 対象削除
				String	where = MediaStore.Files.FileColumns.DATA + "=" +
						DatabaseUtils.sqlEscapeString(path);
				count = resolver.delete(uri, where, null);
			}
		}
		catch (Exception e) {
			;
		}
		
		return count;
	}

	// フォルダ削除
	static int delete(ContentResolver resolver, Uri uri, String path, char sep) {
		int count = 0;
		
		try {
			// Deletes every row whose DATA starts with the target, compared exactly (no wildcards,
			// letter case kept). An empty target deletes nothing.
			String	target = UtilPath.getPath(path, sep);
			if (!TextUtils.isEmpty(target)) {
				// 対象削除
				String	where = "substr(" + MediaStore.Files.FileColumns.DATA + ", 1, length(?)) = ?";
				// The same target is bound to both placeholders: length(?) gives the prefix
				// length, and the second ? is compared with that many leading characters of DATA.
				count = resolver.delete(uri, where, new String[] { target, target });
			}
		}
		catch (Exception e) {
			;
		}
		
		return count;
	}

	//------------------------------------------------------------
	// 内部クラス
	//------------------------------------------------------------
	// 項目
	static class Column {
		final int
					ID,
					TYPE,
					NAME,
					DATE,
					SIZE,
					DATE_TAKEN;
		
		Column(Cursor cursor) {
			// getColumnIndex gives -1 for a column the cursor lacks, so cursors read through this
			// class must come from the COLUMN projection.
			ID    = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
			TYPE  = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
			NAME  = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
			DATE  = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
			SIZE  = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
			DATE_TAKEN = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN);
		}
	}


}
