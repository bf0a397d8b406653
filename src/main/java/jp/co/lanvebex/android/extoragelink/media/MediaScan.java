/*
 * Keeps the media store in step with file changes. add walks a directory tree and asks the media
 * scanner to index each file, logging each completed scan. delete removes the media rows for a
 * path and those under it.
 */
package jp.co.lanvebex.android.extoragelink.media;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import jp.co.lanvebex.android.extoragelink.util.UtilLog;

// メディア
public class MediaScan {
	// 結果取得用
	private static final MediaScannerConnection.OnScanCompletedListener _scanned
								= new MediaScannerConnection.OnScanCompletedListener() {
										@Override
										public void onScanCompleted(String path, Uri uri) {
											// ログに出力
											UtilLog.msg("[Media]" +
																" Add: " + path + " --> " + uri);
										}
									};
	
	//------------------------------------------------------------
	// 更新処理
	//------------------------------------------------------------
	// 追加
	public static void add(Context context, File file) {
		if (file.isDirectory()) {
			// 階層構造へ
			File[]	files = file.listFiles();
			
			if (null != files) {
				for (File f: files) {
					add(context, f);
				}
			}
		} else {
			// データを追加
			MediaScannerConnection.scanFile(context,
									new String[] {file.getPath()}, null, _scanned);
		}
	}
	
	// 削除
	public static void delete(Context context, File file) {
		ContentResolver	resolver = context.getContentResolver();
		String		path = file.getPath();
		
		//削除処理（配下、本体の順）
		int count = MediaData.delete(resolver, MediaResolver.URI, path, '/') +
						MediaData.delete(resolver, MediaResolver.URI, path);

		UtilLog.msg("[Media] Delete: " + path + " (count=" + count + ")");
	}
}
