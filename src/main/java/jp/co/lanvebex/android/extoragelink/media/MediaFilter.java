/*
 * Builds the SQL selection and sort order for media store queries from media types, a minimum
 * added time and a sort choice, computing both strings once in the constructor. Types are joined
 * with or, and each type requires both the media type column and a matching MIME prefix. The time
 * bound is joined after them with and.
 */
package jp.co.lanvebex.android.extoragelink.media;

import android.database.DatabaseUtils;
import android.provider.MediaStore;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;

// メディア・フィルタ
public class MediaFilter extends ContentFilter {
	// 種別
	public static enum	Type {
		IMAGE,		// 画像
		VIDEO,		// 動画
		AUDIO,		// 音声
	}
	
	// 並び順
	public static enum	Order {
		NameAsc, NameDesc,		// 名前（昇順、降順）
		TimeAsc,  TimeDesc,		// 時間（古い順、新しい順）
		BytesAsc, BytesDesc,	// ｻｲｽﾞ（小さい順、大きい順）
	}
	
	private final String	_where, _order;
	
	public MediaFilter(Type[] type, Long time, Order order) {
		// timeはミリ秒のため、秒単位に変換
		_where = where(type, (null != time) ? (time / 1000) : null);
		_order = order(order);
	}
	
	@Override
	public String where() {
		return _where;
	}
	
	@Override
	public String order() {
		return _order;
	}
	
	// 検索
	private static String where(Type[] types, Long time) {
		String	where = null;
		
		// 属性
		if (null != types) {
			// For IMAGE and VIDEO this gives ((image condition) or (video condition)); a null or
			// empty array leaves where null.
			for (Type t : types) {
				where = (null == where) ? ("(") : (where + " or ");
				where += "(";
				where += where(t);
				where += ")";
			}
			if (null != where) {
				where += ")";
			}
		}
		
		// 時間
		if (null != time) {
			where = (null != where) ? (where + " and (") : ("(");
			where += MediaStore.Files.FileColumns.DATE_ADDED + ">=" + time + ")";
		}
		
		// With no types and no time the result is null, which means no selection.
		return where;
	}
	
	private static String where(Type type) {
		Integer	t = null;		// 条件
		String	like = null;
		
		if (Type.IMAGE == type) {
			t    = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
			like = Like.IMAGE;
			
		} else if (Type.VIDEO == type) {
			t    = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
			like = Like.VIDEO;
			
		} else if (Type.AUDIO == type) {
			t    = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
			like = Like.AUDIO;
		}
		
		String	where = null;
		
		// An unrecognised or null type yields null.
		if (null != t) {
			// タイプ
			where  = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + t + ")";
			
	        // MIMEタイプ
	        where += " and (" + MediaStore.Files.FileColumns.MIME_TYPE +
										" like " + DatabaseUtils.sqlEscapeString(like) + ")";
		}
		
		return where;
	}
	
	// 順番
	private static String order(Order order) {
		String	result;
		
		if (Order.NameAsc.equals(order)) {
			result = MediaStore.Files.FileColumns.DISPLAY_NAME + " asc";
			
		} else if (Order.NameDesc.equals(order)) {
			result = MediaStore.Files.FileColumns.DISPLAY_NAME + " desc";
			
		} else if (Order.TimeAsc.equals(order)) {
			result = MediaStore.Files.FileColumns.DATE_ADDED + " asc";
			
		} else if (Order.TimeDesc.equals(order)) {
			result = MediaStore.Files.FileColumns.DATE_ADDED + " desc";
			
		} else if (Order.BytesAsc.equals(order)) {
			result = MediaStore.Files.FileColumns.SIZE + " asc";
			
		} else if (Order.BytesDesc.equals(order)) {
			result = MediaStore.Files.FileColumns.SIZE + " desc";
			
		} else {
			// A null order gives null, which leaves the provider's default order.
			result = null;
		}
		
		return result;
	}
	
	// あいまい指定
	private static class Like {
		/**
		 * These are patterns for SQL LIKE, where % matches any subtype.
		 */
		static final String
						AUDIO = "audio/%", IMAGE = "image/%", VIDEO = "video/%";
	}
}
