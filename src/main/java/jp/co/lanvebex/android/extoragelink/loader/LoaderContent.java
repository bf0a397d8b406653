/*
 * Loads a content list for one URI and filter in the background, keeps the last delivered list,
 * and reloads when the observed content changes. The observer is registered on start and
 * unregistered on stop. Stopping also cancels any running query through a CancellationSignal that
 * the worker thread and the cancelling thread share. Each newly delivered list replaces the cached
 * one and closes the previous one. Callers must therefore not keep using a list after the next
 * delivery or a reset.
 */
package jp.co.lanvebex.android.extoragelink.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import androidx.loader.content.AsyncTaskLoader;

import java.util.concurrent.atomic.AtomicReference;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.util.UtilError;

// コンテンツ一覧更新
public class LoaderContent extends AsyncTaskLoader<ContentList> {
	private final Uri							_uri;
	private final ContentFilter					_filter;
	/**
	 * A ForceLoadContentObserver makes the loader reload when the content registered for the URI
	 * changes while the loader is started.
	 */
	private final ContentObserver				_observer;
	/**
	 * Holds the signal of the running query only. The worker thread sets and clears it, and
	 * cancelLoadInBackground reads it from another thread, which is why it is an AtomicReference.
	 */
	private final AtomicReference<CancellationSignal>
												_signal;
	private ContentList							_list;
	
	// 構築子
	public LoaderContent(Context context, Uri uri, ContentFilter filter) {
		super(context);
		DbgMgr.output("LoaderContent( uri=" + uri);
		
		// URI
		_uri = uri;
		
		// フィルタ
		_filter = filter;
		
		// オブザーバ
		_observer = new ForceLoadContentObserver();
		
		// キャンセル用
		_signal = new AtomicReference<>();
	}
	
	// 準備を開始
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		DbgMgr.output("LoaderContent.onStartLoading");
		
		// 既に結果があるか
		DbgMgr.output("LoaderContent.onStartLoading  -- _list = " + _list);
		if (null == _list) {
			// 読み込み開始
			forceLoad();
			
		} else {
			// 以前の結果を返す
			deliverResult(_list);
		}
		
		// 変更監視
		ContentServer.register(getContext(), _uri, _observer);
	}
	
	// 準備を終了
	@Override
	protected void onStopLoading() {
		DbgMgr.output("LoaderContent.onStopLoading");
		
		// 変更監視
		ContentServer.unregister(getContext(), _observer);
		
		// 非同期処理を中止
		cancelLoad();
		
		super.onStopLoading();
	}

	// リセット
	@Override
	protected void onReset() {
		// リストを開放させる
		setList(null);
		super.onReset();
	}

	// 中止
	@Override
	public void cancelLoadInBackground() {
		super.cancelLoadInBackground();
		
		// 中止を指示
		CancellationSignal	signal = _signal.get();
		
		// The signal is null when no query is running, such as before loadInBackground sets it or
		// after its finally block.
		if (null != signal) {
			signal.cancel();
		}
	}

	// 同期読み込み
	@Override
	public ContentList loadInBackground() {
		DbgMgr.output("LoaderContent.loadInBackground");
		DbgMgr.output("LoaderContent.loadInBackground _uri = " + _uri);
		DbgMgr.output("LoaderContent.loadInBackground _filter = " + _filter);
		
		ContentList	list = null;
		
		try {
			// キャンセル準備
			_signal.set(new CancellationSignal());
			
			// 読み込み
			list = ContentServer.query(getContext(), _uri, _filter, _signal.get());
			DbgMgr.output("LoaderContent.loadInBackground ContentServer.query -> " + list);
		}
		catch (OperationCanceledException e) {
			// 無視
			;
		}
		catch (Exception e) {
			UtilError.log(e);
		}
		finally {
			// Cleared so that a later cancel cannot reach the signal of a query that has already
			// finished.
			_signal.set(null);
		}
		
		// リストを返す（失敗時はnull）
		return list;
	}
	
	// A list loaded by a cancelled run is never delivered, so its cursor is closed here.
	@Override
	public void onCanceled(ContentList list) {
		if (null != list) {
			list.close();
		}
	}
	
	// 結果を返す
	@Override
	public void deliverResult(ContentList list) {
		setList(list);
		super.deliverResult(list);
	}
	
	private void setList(ContentList list) {
		DbgMgr.output("LoaderContent.setList( " + list);
		
		ContentList	oldList = _list;
		
		// 別のリストに替わるなら古いリストを閉じる
		if ((oldList != list) && (null != oldList)) {
			oldList.close();
		}
		
		_list = list;
	}
}
