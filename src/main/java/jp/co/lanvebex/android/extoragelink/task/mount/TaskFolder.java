/*
 * Makes sure a fixed folder tree exists under the mounted storage and returns the URI of each
 * folder. The tree is EXtorageLink holding PHOTO, MOVIE, MUSIC and DOCUMENT, plus .ADDRESSBOOK
 * nested in .LOGITECMEMORY. onExecute builds the whole tree through compose, and compose resolves
 * each folder with getUri, which finds the folder or creates it. Any folder that can't be resolved
 * aborts the run. In that case _uris keeps its null value and getUris returns null.
 */
package jp.co.lanvebex.android.extoragelink.task.mount;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.task.Task;

//
// 準備処理タスク
//

public class TaskFolder extends Task {

	private static final String	ROOT		= "EXtorageLink";
	/**
	 * Used only as a path segment and never as a map key, so callers can't look this folder up.
	 */
	private static final String	LOGITECMEMORY = ".LOGITECMEMORY";

	/**
	 * These public names serve both as the folder names and as the keys of the map returned by
	 * getUris.
	 */
	public static final String	PHOTO		= "PHOTO";
	public static final String	MOVIE		= "MOVIE";
	public static final String	MUSIC		= "MUSIC";
	public static final String	DOCUMENT	= "DOCUMENT";
	public static final String	ADDRESSBOOK	= ".ADDRESSBOOK";

	private final Uri			_mount;
	/**
	 * Assigned only after compose has resolved every folder, because compose throws before any
	 * assignment happens.
	 */
	private Map<String, Uri>	_uris;


	public TaskFolder(Uri mount) {
		_mount = mount;
		// 結果用
		_uris = null;
	}



	//
	// 結果
	//

	public Map<String, Uri> getUris() {
		return _uris;
	}



	@Override
	protected void onExecute(Context context) {

		try {
			// フォルダを作成/取得
			_uris = compose(context, _mount);

			// Reached only when every folder resolved; any failure skips SUCCESS and goes to
			// msg instead.
			result(Result.SUCCESS);
		} catch (Exception e) {
			// getUri throws a RuntimeException without a message, so in that case msg receives
			// null.
			msg(e.getMessage());
		}
	}



	// フォルダを作成/取得

	private static Map<String, Uri> compose(Context context, Uri _mount) {

		DbgMgr.output("フォルダを作成/取得 TaskFolder.compose" + _mount);
		Map<String, Uri> uris = new HashMap<>();
		DbgMgr.output("uris=" + uris);

		// The root has to come first because every other folder is created under it. If the root
		// fails, no child is touched.
		Uri root = getUri(context, _mount, ROOT);
		DbgMgr.output("root=" + root);

		Uri photo = getUri(context, root, PHOTO);
		DbgMgr.output("photo=" + photo);
		entry(uris, PHOTO,		photo);
		
		entry(uris, MOVIE,		getUri(context, root, MOVIE));
		entry(uris, MUSIC,		getUri(context, root, MUSIC));
		entry(uris, DOCUMENT,	getUri(context, root, DOCUMENT));
		
		
		//アドレス帳用のフォルダ
		Uri logitecmemory = getUri(context, root, LOGITECMEMORY);
		// The address book folder sits two levels below the root. Only the leaf goes into the map,
		// under the ADDRESSBOOK key.
		Uri addressbook = getUri(context, logitecmemory, ADDRESSBOOK);

		entry(uris, ADDRESSBOOK, addressbook);

		return uris;
	}



	/*
	 * フォルダを作成/取得
	 */
	private static Uri getUri(Context context, Uri parent, String name) {
		DbgMgr.output("TaskFolder.getUri  parent=" + parent + "  name" + name);

		// すでに存在するならば
		ContentItem child = ContentServer.getChild(context, parent, name);
		DbgMgr.output("TaskFolder.getUri  ContentServer.getChild->" + child);
		Uri uri;
		// A folder is created only when the lookup finds nothing. An existing folder is reused, so
		// repeated runs create no duplicates. Only newly added folders are passed to
		// ContentServer.scan.
		if (child == null) {
			// 新規作成
			uri = ContentServer.add(context, parent, name);//ここで「フォルダ」ができている
			DbgMgr.output("TaskFolder.getUri  ContentServer.add->" + uri);
			
			// スキャナへ通知を行う
			ContentServer.scan(context, uri, true);
		} else {
			uri = child.uri();
		}

		// A null from either ContentServer.add or child.uri() ends here. The exception unwinds
		// through compose to the catch in onExecute.
		if (uri == null) {
			// 取得不可のときは中断する
			DbgMgr.output("取得不可のときは中断する" + uri);
			
			throw new RuntimeException();
		}

		DbgMgr.output("TaskFolder.getUri  end-> " + uri );
		return uri;
	}



	/*
	 * マップに登録
	 */
	private static void entry(Map<String, Uri> uris, String name, Uri uri) {
		// A null URI is left out of the map rather than stored as a key with a null value.
		if (uri != null) {
			uris.put(name, uri);
		}
	}

}
