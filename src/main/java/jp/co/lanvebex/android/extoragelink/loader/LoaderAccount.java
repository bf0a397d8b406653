/*
 * Loads the account list for the given pick value on a background thread and caches the delivered
 * list, so a restarted loader hands back the cached list instead of querying again; a reset drops
 * the cache.
 */
package jp.co.lanvebex.android.extoragelink.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import jp.co.lanvebex.android.extoragelink.account.AccountData;
import jp.co.lanvebex.android.extoragelink.account.AccountServer;
import jp.co.lanvebex.android.extoragelink.util.UtilError;

public class LoaderAccount extends AsyncTaskLoader<List<AccountData>> {
	private final int			_pick;
	private List<AccountData>	_list;
	
	public LoaderAccount(Context context, int pick) {
		super(context);
		
		// 種別
		_pick = pick;
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		// A failed load delivers null, which also clears the cache, so the next start queries
		// again.
		if (null == _list) {
			forceLoad();
			
		} else {
			deliverResult(_list);
		}
	}
	
	@Override
	protected void onReset() {
		setList(null);
		super.onReset();
	}
	
	@Override
	public List<AccountData> loadInBackground() {
		List<AccountData>	list = null;
		
		try {
			// Any exception is logged and the loader delivers null instead of throwing.
			list = AccountServer.getList(getContext(), _pick);
			
		} catch (Exception e) {
			UtilError.log(e);
		}
		
		return list;
	}
	
	@Override
	public void deliverResult(List<AccountData> list) {
		setList(list);
		super.deliverResult(list);
	}
	
	private void setList(List<AccountData> list) {
		_list = list;
	}
}
