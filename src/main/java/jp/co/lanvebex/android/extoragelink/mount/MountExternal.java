/*
 * Keeps the URI of the mounted external storage in a static holder, restoring it from the saved
 * setting at startup and replacing it after a picker result or a direct set. Every state change
 * goes through reset, which stores the URI and posts an EventMount.External event, and observe,
 * which keeps at most one content observer registered on that storage. When the observer fires, an
 * unmounted state retries mount() from the saved setting, and a mounted state runs check() to drop
 * the mount once the storage is gone. init must run first, because every other path uses the
 * stored context.
 */
package jp.co.lanvebex.android.extoragelink.mount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.lanvebex.android.extoragelink.aoa.AOAResolver;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.document.DocumentResolver;
import jp.co.lanvebex.android.extoragelink.event.EventMount;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.setting.SettingExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilActivity;
import jp.co.lanvebex.android.extoragelink.util.UtilError;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilLog;

/**
 * 外部ストレージのマウントを提供します。
 */
public class MountExternal
{
	/**
	 * 外部ストレージのURI。
	 */
	private static final AtomicReference<Uri> _uri = new AtomicReference<>();

	/**
	 * 最後に設定された外部ストレージのURI。
	 */
	private static Uri _uriExternal = null;

	/**
	 * フラグ。
	 */
	private static final int FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

	/**
	 * コンテキスト。
	 */
	private static Context _context;

	/**
	 * 初期化。
	 * <p>保存済みのURI値を使用してマウントを行います。
	 * @param application アプリ。
	 */
	public static void init(@NonNull Application application)
	{
		// Every later call that reaches _context relies on this assignment, so init must run
		// before result, seturi, mount, clear or the observer.
		_context = application;

		Uri uri = SettingExternal.getUri();
		if (uri != null)
		{
			// mlfs URIs are tested with AOAResolver and all others with DocumentResolver; the
			// mount is set only when the storage exists now.
			if (USBFileMgr.isMlfs(uri))
			{
				if (AOAResolver.exists(_context, uri))
				{
					reset(uri);
				}
			}
			else
			{
				if (DocumentResolver.exists(_context, uri))
				{
					reset(uri);
				}
			}
			// Observation starts even when the saved storage is absent, so its later appearance
			// can trigger mount() through the observer.
			observe(uri);
		}
	}

	/**
	 * マウント状態か判定します。
	 * @return true=マウント状態。
	 */
	public static boolean isMount()
	{
		return _uri.get() != null;
	}

	/**
	 * URIを取得します。
	 * @return URI。
	 */
	@Nullable
	public static Uri getUri()
	{
		return _uri.get();
	}

	/**
	 * ストレージ選択画面の表示をリクエストします。
	 * @param activity アクティビティ。
	 * @param requestCode リクエストコード。
	 * @param parent 親ビュー。
	 */
	public static void request(@NonNull Activity activity, int requestCode, @Nullable View parent)
	{
		Intent intent = createPickerIntent(activity);

		UtilActivity.start(activity, intent, requestCode, parent);
	}

	/**
	 * ストレージ選択画面の表示をリクエストします。
	 * @param fragment フラグメント。
	 * @param requestCode リクエストコード。
	 * @param parent 親ビュー。
	 */
	public static void request(@NonNull Fragment fragment, int requestCode, @Nullable View parent)
	{
		Activity activity = fragment.getActivity();
		Intent intent = MountExternal.createPickerIntent(activity);

		UtilFragment.start(fragment, intent, requestCode, parent);
	}

	/**
	 * ストレージ選択画面からの結果を受けます。
	 * @param result 選択結果。
	 * @param intent 結果のインテント。
	 */
	public static void result(int result, @Nullable Intent intent)
	{
		DbgMgr.output("MountExternal.seturi(usb)( result="+result);
		if (result == Activity.RESULT_OK)
		{
			Uri uri = intent.getData();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
			{
				ContentServer.isPrimary(uri);
			}
			// The order is permission, then state and event, then observer, then saved setting;
			// observe and setUri read getUri(), so they must follow reset.
			take(_context, uri, FLAGS);
			reset(uri);
			observe(getUri());
			SettingExternal.setUri(getUri());
		}
	}

	/**
	 * 画面を使用しないでストレージを設定します。
	 * @param uri URI。
	 */
	public static void seturi(Uri uri)
	{
		// Same sequence as result, but without the picker.
		DbgMgr.output("MountExternal.seturi(aoa)( "+uri+" )");
		take(_context, uri, FLAGS);
		reset(uri);
		observe(getUri());
		SettingExternal.setUri(getUri());
	}

	/**
	 * ストレージのマウントを行います。
	 */
	public static void mount()
	{
		Uri uri = SettingExternal.getUri();
		DbgMgr.output("MountExternal.mount "+uri);
		if (uri != null)
		{
			if (USBFileMgr.isMlfs(uri))
			{
				// At this point mlfs storage is tested with USBFileMgr.isExist, not AOAResolver as
				// in init.
				if (USBFileMgr.isExist(uri))
				{
					reset(uri);
					observe(getUri());
				}
			}
			else
			{
				if (DocumentResolver.exists(_context, uri))
				{
					reset(uri);
					observe(getUri());
				}
			}
		}
	}

	/**
	 * ストレージのアンマウントを行います。
	 */
	public static void clear()
	{
		DbgMgr.output("MountExternal.clear ");
		// All of the app's persisted URI permissions are released, not only the mounted one, and
		// the saved setting is cleared so init will not restore it.
		release(_context, FLAGS);
		reset(null);
		observe(null);
		SettingExternal.setUri(null);
	}

	/**
	 * マウント状態のチェックを行います。
	 */
	private static void check()
	{
		// Reads the live mount rather than the setting; nothing happens when nothing is mounted.
		Uri uri = _uri.get();
		DbgMgr.output("MountExternal.check "+uri);
		if (uri != null)
		{
			if (USBFileMgr.isMlfs(uri))
			{
				if (!USBFileMgr.isExist(uri))
				{
					// The USB manager instance is reset before the mount is cleared. Observation
					// moves to the saved URI, so the storage can be remounted when it returns.
					USBFileMgr.getInst().reset();
					reset(null);
					observe(SettingExternal.getUri());
				}
			}
			else
			{
				if (!DocumentResolver.exists(_context, uri))
				{
					reset(null);
					observe(SettingExternal.getUri());
				}
			}
		}
	}

	/**
	 * 外部ストレージのURIを設定します。
	 * @param uri URI。
	 */
	private static void reset(@Nullable Uri uri)
	{
		DbgMgr.output("(a) MountExternal.reset( "+uri+" )");
		// The URI is stored before the event is posted, so subscribers that call getUri() see the
		// new value; _uriExternal keeps the last non-null one.
		_uri.set(uri);

		if (uri != null)
		{
			_uriExternal = uri;
		}
		try
		{
			// Any exception from posting is swallowed, so the stored state changes even if
			// delivery fails.
			EventServer.post(new EventMount.External(uri));
		}catch (Exception e)
		{

		}
	}

	/*
	 * 外部ストレージのURIを監視します。
	 */
	private static ContentObserver _observer = new ContentObserver(new Handler())
	{
		// Runs on the Handler created with the class, so it is tied to the looper of the thread
		// that loaded it.
		@Override
		public void onChange(boolean selfChange,Uri uri)
		{
			DbgMgr.output("MountExternal.onChange\u25a0\u25a0\u25a0\u25a0   "+uri);
			if (!isMount())
			{
				mount();
			}
			else
			{
				check();
			}
		}
	};

	/**
	 * 外部ストレージのURIを監視します。
	 * <p>マウント状態を監視します。
	 * @param uri URI。監視を行わない場合はnullを設定します。
	 */
	private static void observe(@Nullable Uri uri)
	{
		DbgMgr.output("MountExternal.observe( "+uri+" )");
		ContentResolver resolver = _context.getContentResolver();
		//mlfsの時はobserverで監視できないのでunregisterのみ行う。
		resolver.unregisterContentObserver(_observer);
		if (uri != null)
		{
			if (!USBFileMgr.isMlfs(uri))
			{
				// The second argument true also reports changes under descendant URIs of the
				// watched one.
				resolver.registerContentObserver(getObserve(uri), true, _observer);
			}
		}
	}

	/**
	 * URIパーミッションの取得を行います。
	 * @param context コンテキスト。
	 * @param uri URI。
	 * @param modeFlags フラグ。
	 */
	private static void take(@NonNull Context context, @Nullable Uri uri, int modeFlags)
	{
		DbgMgr.output("MountExternal.take( "+uri+" , "+modeFlags+" )");
		// mlfs and null URIs need no system permission grant; a refused grant is only logged, and
		// mounting still proceeds.
		if (USBFileMgr.isMlfs(uri)){return;}
		if (uri == null){return;}

		try
		{
			ContentResolver resolver = context.getContentResolver();
			resolver.takePersistableUriPermission(uri, modeFlags);
		} catch (SecurityException e) {
			UtilLog.msg(e);
		}
	}

	/**
	 * URIパーミッションの破棄を行います。
	 * @param context コンテキスト。
	 * @param modeFlags フラグ。
	 */
	private static void release(@NonNull Context context, int modeFlags)
	{
		ContentResolver resolver = context.getContentResolver();
		for (	UriPermission uriPermission
			:	resolver.getPersistedUriPermissions())
		{
			try
			{
				// A failure on one entry is logged and the loop continues with the rest.
				resolver.releasePersistableUriPermission(uriPermission.getUri(), modeFlags);
			}
			catch (SecurityException e)
			{
				UtilError.log(e);
			}
		}
	}

	/**
	 * 監視用のURIを生成します。
	 * @param uri URI。
	 * @return URI。
	 */
	@SuppressLint("NewApi")
	@NonNull
	private static Uri getObserve(@NonNull Uri uri)
	{
		DbgMgr.output("MountExternal.getObserve( "+uri);
		if (USBFileMgr.isMlfs(uri) && USBFileMgr.getInst() != null)
		{
			return uri;
		}
		// Non-mlfs URIs are turned into the URI to watch by DocumentResolver.getObserve1.
		return DocumentResolver.getObserve1(uri);
	}

	/**
	 * UIピッカーIntent作成。
	 */
	public static Intent createPickerIntent(Context context)
	{
		// On Android R and later with at least two volumes, the last one is used; with two volumes
		// that is index 1. With one volume, a null intent or any exception, the generic tree
		// picker is returned.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			try
			{
				//R以降はSTORAGE_SERVICEのVolumeからTreeDoc Intentを作成する
				final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
				final List<StorageVolume> volumes = sm.getStorageVolumes();
				if (2 <= volumes.size())
				{
					//最後のボリュームを使用する
					final StorageVolume volume = volumes.get(volumes.size() - 1);
					//Intentを作成
					Intent intent = volume.createOpenDocumentTreeIntent();
					if (intent != null)
					{
						return intent;
					}
				}
			}
			catch(Exception e)
			{

			}
		}
		return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
	}

}
