/*
 * Counts and lists the photos and videos in internal media storage whose timestamp passes a
 * cutoff. Both methods hand ContentServer the internal media location and a MediaFilter built from
 * the shared image-and-video type set and the given time.
 */
package jp.co.lanvebex.android.extoragelink.backup;

import android.content.Context;

import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.media.MediaFilter;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;

// 機能:バックアップサーバ(写真・動画)
public class BackupServer1
{
	// 写真・動画の種別
	private static final MediaFilter.Type[] TYPE = { MediaFilter.Type.IMAGE, MediaFilter.Type.VIDEO };

	// 写真・動画の件数の取得(最終タイムスタンプより新しいもの)
	public static Integer getCount(final Context context, final long time)
	{
		// No MediaFilter order is given because only the number of matches is returned; query
		// below asks for oldest-first instead.
		return ContentServer.getCount(context, StorageInternal.getMedia(), new MediaFilter(TYPE, time, null));
	}

	// 写真・動画の取得(最終タイムスタンプより新しいものを古い順に)
	public static ContentList query(final Context context, final long time)
	{
		return ContentServer.query(context, StorageInternal.getMedia(), new MediaFilter(TYPE, time, MediaFilter.Order.TimeAsc), null);
	}
}
