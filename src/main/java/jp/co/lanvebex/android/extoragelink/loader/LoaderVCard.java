/*
 * Reads vCard items from a URI on a background thread, passing a temporary file to the reader. It
 * caches the delivered list so a restart hands it back without reading again; a reset drops the
 * cache.
 */
package jp.co.lanvebex.android.extoragelink.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.List;

import jp.co.lanvebex.android.extoragelink.util.UtilError;
import jp.co.lanvebex.android.extoragelink.vcard.VCardData;
import jp.co.lanvebex.android.extoragelink.vcard.VCardReader;

public class LoaderVCard extends AsyncTaskLoader<List<VCardData.Item>> {
	private final Uri						_uri;
	private final File						_temp;
	private List<VCardData.Item>	_list;
	
	public LoaderVCard(Context context, Uri uri, File temp) {
		super(context);
		
		_uri  = uri;
		_temp = temp;
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		// A null result from a failed read clears the cache, so the next start reads the URI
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
	public List<VCardData.Item> loadInBackground() {
		List<VCardData.Item>	list = null;
		
		try {
			// Any exception is logged and yields null.
			list = VCardReader.getList(getContext(), _uri, _temp, null);
			
		} catch (Exception e) {
			UtilError.log(e);
		}
		
		return list;
	}
	
	@Override
	public void deliverResult(List<VCardData.Item> list) {
		setList(list);
		super.deliverResult(list);
	}
	
	private void setList(List<VCardData.Item> list) {
		_list = list;
	}
}
