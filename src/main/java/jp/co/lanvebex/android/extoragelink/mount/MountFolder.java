/*
 * Holds a map from special folder names to URIs, derived from the mounted external storage. At
 * init and on each EventMount.External event it asks TaskServer to run a TaskFolder on the current
 * external URI and stores the task's map when it ends. If nothing is mounted or the request is
 * refused, the map is cleared instead. Every store posts EventMount.Folder carrying whether a map
 * is present.
 */
package jp.co.lanvebex.android.extoragelink.mount;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.lanvebex.android.extoragelink.event.EventMount;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;
import jp.co.lanvebex.android.extoragelink.task.mount.TaskFolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 特殊フォルダのマウントを提供します。
 */
public class MountFolder
{
	/**
	 * 写真フォルダ。
	 */
	public static final String PHOTO = "PHOTO";

	/**
	 * 音楽フォルダ。
	 */
	public static final String MUSIC = "MUSIC";

	/**
	 * 動画フォルダ。
	 */
	public static final String MOVIE = "MOVIE";

	/**
	 * 文書フォルダ。
	 */
	public static final String DOCUMENT = "DOCUMENT";

	/**
	 * アドレス帳フォルダ。
	 */
	public static final String ADDRESSBOOK = ".ADDRESSBOOK";

	/**
	 * 特殊フォルダのマウントを管理します。
	 */
	private static final AtomicReference<Map<String, Uri>> _uris = new AtomicReference<>();

	/**
	 * 外部ストレージのマウント変更を受け取ります。
	 */
	private static final Object _event = new Object()
	{
		// Delivered on the main thread; every external mount change, including an unmount,
		// recomputes the folders.
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(EventMount.External event)
		{
			DbgMgr.output("MountFolder  onEvent !");
			reset();
		}
	};

	/**
	 * 初期化します。
	 */
	public static void init()
	{
		DbgMgr.output("MountFolder.init ");
		reset();
		// The first computation runs immediately, before the subscriber is registered; later ones
		// are driven by events.
		EventServer.register(_event);
	}

	/**
	 * 特殊フォルダのマウント状態を判定します。
	 * @return true=マウント済み。
	 */
	public static boolean isMount()
	{
		// A non-null map counts as mounted, even if it holds no entries.
		return _uris.get() != null;
	}

	/**
	 * 特殊フォルダのURIを取得します。
	 * <p>未マウント時はnullになります。
	 * @param name 名前。
	 * @return URI。
	 */
	@Nullable
	public static Uri getUri(@NonNull String name)
	{
		DbgMgr.output("MountFolder.getUri "+name);
		DbgMgr.output("_uris = "+_uris);
		Map<String, Uri> uris = _uris.get();
		if (uris != null)
		{
			Uri  uri = uris.get(name);
			DbgMgr.output("uris.get -> "+uri);
			return uri;
		}
		return null;
	}

	/**
	 * 特殊フォルダのマウントをリクエストします。
	 */
	private static void reset()
	{
		DbgMgr.output("MountFolder.reset-- ");
		Uri uri = MountExternal.getUri();
		DbgMgr.output("MountExternal.getUri()--> "+uri);
		// A null URI short-circuits to false without creating a task; a false return from request
		// means the task was not accepted.
		boolean result = uri != null ? TaskServer.request
				(
					new TaskFolder(uri)
				,	new TaskServer.Listener<TaskFolder>()
					{
						@Override
						public void onTaskEnd(@NonNull TaskFolder task)
						{
							// The map arrives only when the task ends; until then the previous
							// map, or null, stays in place.
							reset(task.getUris());
						}
					}
				)
			:	false;
		if (!result)
		{
			reset(null);
		}
	}

	/**
	 * 特殊フォルダのマウント予約領域を設定します。
	 * @param uris マウント済み特殊フォルダのURI。
	 */
	private static void reset(@Nullable Map<String, Uri> uris)
	{
		DbgMgr.output("MountFolder.reset( "+uris);
		// The map is stored before the event is posted, so subscribers calling isMount or getUri
		// see the new state.
		_uris.set(uris);
		EventServer.post
		(
			new EventMount.Folder(isMount())
		);
	}

}
