/*
 * Fragment for the camera screen. A tap on the camera view either takes the USB accessory path or
 * the ordinary path. The USB path asks USBFileMgr for permission, then starts TakePhoto.start2
 * against its mount root. The ordinary path runs camera(), which checks storage and folder mount
 * before showing the take menu. When no folder is mounted, camera() requests one with
 * Request.TAKE; onActivityResult passes that result to MountExternal and sets a flag so onResume
 * retries camera() a second later. _uri holds the capture target between start and
 * ActionTake.finish.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.action.ActionTake;
import jp.co.lanvebex.android.extoragelink.dialog.DialogMenu;
import jp.co.lanvebex.android.extoragelink.dialog.DialogSafGuidance;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mount.MountUsb;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.take.TakePhoto;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;
import jp.co.lanvebex.android.extoragelink.util.UtilView;

//	TOP / 写真
public class TopTake extends Fragment implements DialogMenu.Listener, View.OnClickListener
{
	/**
	 * Request codes handed to launch helpers; TAKE is the only one onActivityResult checks itself,
	 * while every code also reaches ActionTake.finish.
	 */
	public static final class Request
	{
		static final int TAKE	= 1;
		static final int PHOTO	= 3;
		static final int PHOTO2	= 5;
	}

	public static Fragment newInstance()
	{
		return new TopTake();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set only after a Request.TAKE result, and cleared before posting, so camera() is retried
		// once per mount request and not on every later resume.
		if(isAfterOnActivityResult)
		{
			isAfterOnActivityResult = false;
			// Waits 1000 ms after resuming before calling camera() again.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					camera(TopTake.this);
				}
			}, 1000);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return UtilStyle.getInflater(inflater, R.style.Top_Theme)
				.inflate(R.layout.top_take, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.camera ).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Request.TAKE)
		{
			MountExternal.result(resultCode, data);
			// onResumeで遅延してカメラ処理を呼び出す
			isAfterOnActivityResult = true;
		}

		// Runs for every request code, TAKE included; when finish reports true the pending capture
		// URI is dropped so it is not handed to finish again.
		if(ActionTake.finish(getActivity(), requestCode, resultCode, _uri))
		{
			_uri = null;
		}
	}

	@Override
	public void onMenuSelected(DialogMenu.Item item)
	{
		// A null URI shows top_take_msg_1 and leaves any earlier _uri in place.
		Uri uri = ActionTake.start(this, item);
		if(uri != null)
		{
			_uri = uri;
		}
		else
		{
			UtilPopup.toast(this, R.string.top_take_msg_1);
		}
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.camera)
		{
			UtilView.open(view, true, new Runnable()
			{
				@Override
				public void run()
				{
					DbgMgr.output("\n\nonClick --take--");

					// Returns early while MountUsb reports waiting; camera() repeats the same
					// check.
					if (MountUsb.isWait()) return;

					// AOAデバイスを取得する ※取得済みでない場合は、メソッド内でNULLが返ってくる！
					if ((USBFileMgr.getInst() != null) && USBFileMgr.getInst().isConnectedAOA()) {
						DbgMgr.output("isConnectedAOA");

						// タップタイム取得する（ダブルタップ抑制用）
						if (!Funcs.checkTapTime(_taptime)) return;
						// The tap time is recorded only once the check passes, and is set again in
						// the permission callback.
						_taptime = System.currentTimeMillis();

						// Skips the tap while an initialisation is already running, so a second
						// initMgr is not started.
						if (USBFileMgr.getInst().isExecute_initMgr()) return;

						USBFileMgr.getInst().initMgr(new USBFileMgr.OnDevPermit() {
							@Override
							public void onPermission(boolean result, int kind) {
								_taptime = System.currentTimeMillis();
								if (result) {
									// The USB mount root becomes the mount URI before start2, and
									// the URI it returns replaces _uri under request code PHOTO2;
									// a denial only writes a debug line.
									MountExternal.seturi(USBFileMgr.getInst().getMountPointRootUri());
									DbgMgr.output("onPermission ---> start2 ");
									_uri = TakePhoto.start2(TopTake.this, Request.PHOTO2);
								} else {
									DbgMgr.output("onPermission ---> error ");
								}
							}
						});

					} else {
						DbgMgr.output("no aoa");
						if(USBFileMgr.getInst() != null)
						{
							// Without an accessory connection, any existing manager is reset
							// before the ordinary camera path runs.
							USBFileMgr.getInst().reset();
						}

						DbgMgr.output("camera");
						camera(TopTake.this);
					}
				}
			});
		}
	}

	private boolean isAfterOnActivityResult = false;

	/**
	 * Static so the posted Runnable and the tap handler can share it; each failed step toasts or
	 * requests a mount and returns.
	 */
	private static void camera(Fragment fragment)
	{
		if(MountUsb.isWait())
		{
			DbgMgr.output("camera - 何もしない return");
			return;
		}

		if( ! StorageExternal.isConnected(fragment.getContext()))
		{
			UtilPopup.toast(fragment, R.string.top_take_msg_2);
			return;
		}

		if( ! MountFolder.isMount())
		{
			// When Funcs.isJpn() is true, the mount request is sent only from the guidance
			// dialog's callback, which also dismisses it. Either way, camera() continues through
			// onActivityResult and onResume.
			if(Funcs.isJpn())
			{
				DialogSafGuidance dialog = (DialogSafGuidance) DialogSafGuidance.newInstance();
				dialog.setCallback(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MountExternal.request(fragment, Request.TAKE, null);
						dialog.dismiss();
					}
				});
				UtilDialog.show(fragment, dialog);
			}
			else
			{
				MountExternal.request(fragment, Request.TAKE, null);
			}
			return;
		}

		// A false result from ActionTake.menu shows the same top_take_msg_1 toast used when
		// starting a capture fails.
		if( ! ActionTake.menu(fragment))
		{
			UtilPopup.toast(fragment, R.string.top_take_msg_1);
		}
	}
	// タップタイム（ダブルタップ抑制用）
	private long	_taptime = 0;
	// カメラから受け取ったuri
	private Uri	_uri;
}
