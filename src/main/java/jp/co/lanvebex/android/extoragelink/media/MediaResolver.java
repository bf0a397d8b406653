/*
 * Public entry to media store access: each method takes a Context, gets its ContentResolver and
 * hands the work to MediaData. query returns a list that owns its cursor, and the caller must
 * close that list. The other methods return null or false on failure.
 */
package jp.co.lanvebex.android.extoragelink.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import java.io.File;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;

// メディア・リゾルバ
public class MediaResolver {
	// 対象URI
	public static final Uri URI = MediaStore.Files.getContentUri("external");
	
	// クエリー
	public static ContentList
					query(Context context, Uri uri, ContentFilter filter, CancellationSignal signal) {
		Cursor	cursor = null;
		ContentList		list = null;
		
		try {
			ContentResolver	resolver = context.getContentResolver();
			
			// 条件
			Integer	total = MediaData.getCount(resolver, uri, null);
			Long   bytes = MediaData.getBytes(resolver, uri, filter);
			
			// 一覧
			cursor = MediaData.query(resolver, uri, filter, signal);
			
			// リスト化
			list = MediaList1.build(uri, cursor, total, bytes);
		}
		finally {
			// 例外でリスト化できなかった場合のみ閉じる
			if ((null != cursor) && (null == list)) {
				cursor.close();
			}
		}
		
		return list;
	}
	
	// 個別取得
	public static ContentItem getItem(Context context, Uri uri) {
		ContentItem	item = MediaData.getItem(context.getContentResolver(), uri);
		
		return item;
	}

	// サイズ取得
	public static Long getBytes(Context context, Uri uri, ContentFilter filter) {
		Long	value =  MediaData.getBytes(context.getContentResolver(), uri, filter);
		
		return value;
	}
	
	// 個数取得
	public static Integer getCount(Context context, Uri uri, ContentFilter filter) {
		Integer	value =  MediaData.getCount(context.getContentResolver(), uri, filter);
		
		return value;
	}
	
	// ファイル化
	public static File getFile(Context context, Uri uri) {
		File	file = null;
		String	path = MediaData.getPath(context.getContentResolver(), uri);
		
		// A null path from a failed lookup gives null rather than a File.
		if (null != path) {
			file = new File(path);
		}
		
		return file;
	}

	// ファイル削除
	public static boolean delete(Context context, Uri uri) {
		boolean	result = MediaData.delete(context.getContentResolver(), uri);
		
		return result;
	}
}
