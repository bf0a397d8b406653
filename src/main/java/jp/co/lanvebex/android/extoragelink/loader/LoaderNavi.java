/*
 * Gathers storage usage figures in one background pass: the capacity of internal and external
 * storage, the size of installed app packages, and the byte totals of image, video and audio rows
 * in the media store. It reloads on every start and keeps no cached result. The "other" figure is
 * what remains of internal used space after subtracting those four totals. Any exception during
 * the pass is logged, and null is delivered instead of a partial result.
 */
package jp.co.lanvebex.android.extoragelink.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.List;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.media.MediaFilter;
import jp.co.lanvebex.android.extoragelink.storage.StorageCapacity;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;
import jp.co.lanvebex.android.extoragelink.util.UtilError;

// ナビ更新
public class LoaderNavi extends AsyncTaskLoader<LoaderNavi.Info> {
	// 構築子
	public LoaderNavi(Context context) {
		super(context);
	}
	
	// 準備を開始
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		// 読み込み開始
		forceLoad();
	}
	
	// 同期読み込み
	@Override
	public Info loadInBackground() {
		Info info = null;
		
		try {
			// ストレージ
			StorageCapacity	storage_i = StorageInternal.getCapacity();
			StorageCapacity	storage_e = StorageExternal.getCapacity(getContext());
			
			// コンテンツ
			Long	app   = getApp(getContext());
			// Each media total may be null when its sum query fails; it stays null in the result
			// and counts as zero when other is computed.
			Long	pict  = getMedia(getContext(), MediaFilter.Type.IMAGE);
			Long	movie = getMedia(getContext(), MediaFilter.Type.VIDEO);
			Long	music = getMedia(getContext(), MediaFilter.Type.AUDIO);
			// Example: used 10,000, app 3,000, pict null, movie 2,000 and music 1,000 give other
			// 4,000; if the parts exceed used, other becomes 0.
			Long	other = getOther(storage_i.used, app, pict, movie, music);
			
			Internal	internal = new Internal(storage_i, app, pict, movie, music, other);
			External	external = new External(storage_e);
			info = new Info(internal, external);
		}
		catch (Exception e) {
			UtilError.log(e);
		}
				
		// 情報を返す（失敗時はnull）
		return info;
	}
	
	// アプリ
	private static long getApp(Context context) {
		// Adds only the file at each app's sourceDir. File.length gives 0 for a file that cannot
		// be found, so such an app adds nothing rather than failing.
		long total = 0;
		
		// アプリの一覧を取得
		PackageManager		pm   = context.getPackageManager();
		List<ApplicationInfo>	apps = pm.getInstalledApplications(
											PackageManager.GET_META_DATA);
		
		for (ApplicationInfo a : apps) {
			try {
				// 合計を計算
				File	path = new File(a.sourceDir);
				total += path.length();
			}
			catch (Exception e) {
				UtilError.log("Access failed: " + a.sourceDir);
			}
		}
		
        return total;
	}

	// メディア
	private static Long getMedia(Context context, MediaFilter.Type type) {
		// Builds a filter for one media type with no time limit and no order, since only the sum
		// is read.
		ContentFilter	filter = new MediaFilter(new MediaFilter.Type[] {type}, null, null);
		
		Long	bytes = ContentServer.getBytes(
							context, StorageInternal.getMedia(), filter);
		return bytes;
	}
	
	// その他
	private static Long getOther(Long used, Long app, Long pict, Long movie, Long music) {
		// Unknown used space makes other unknown too.
		if (null == used)
			return null;
		
		long	other = used;
		
		// 個別で計算
		other = subtract(other, app);
		other = subtract(other, pict);
		other = subtract(other, movie);
		other = subtract(other, music);
		
		// 負の値は0に丸める
		if (other < 0)
			other = 0;
		
		return other;
	}
	
	/**
	 * Subtracts num from total. A null num leaves total unchanged.
	 */
	private static long subtract(long total, Long num) {
		long	ret   = total;
		
		if (null != num) {
			ret -= num;
		}
		
		return ret;
	}
	
	//------------------------------------------------------------
	// 情報
	//------------------------------------------------------------
	public static class Info {
		public final Internal	internal;
		public final External	external;
		
		Info(Internal internal, External external) {
			this.internal = internal;
			this.external = external;
		}
	}
	
	//------------------------------------------------------------
	// 内部ストレージ
	//------------------------------------------------------------
	public static class Internal {
		public final StorageCapacity	storage;
		public final Long	app, pict, movie, music, other;
		
		Internal(StorageCapacity storage,
					Long app, Long pict, Long movie, Long music, Long other) {
			this.storage = storage;
			this.app     = app;
			this.pict    = pict;
			this.movie   = movie;
			this.music   = music;
			this.other   = other;
		}
	}
	
	//------------------------------------------------------------
	// 外部ストレージ
	//------------------------------------------------------------
	public static class External {
		public final StorageCapacity	storage;
		
		External(StorageCapacity storage) {
			this.storage = storage;
		}
	}
}
