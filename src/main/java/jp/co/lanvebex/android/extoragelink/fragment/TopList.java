/*
 * Runs the top screen's two storage entries, internal and external. On each tap it decides whether
 * to open the internal list, ask for a runtime permission, start a folder-access request, or start
 * the USB accessory manager before showing the content list dialog. The all-file-access check runs
 * first in onStart and onClick and can end the flow there. Answers come back through
 * onRequestPermissionsResult and onActivityResult, keyed by Request codes; an external folder
 * answer is only flagged there and acted on in onResume. Mount events received between onStart and
 * onStop refresh the external entry through setView.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogSafGuidance;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentUriList;
import jp.co.lanvebex.android.extoragelink.event.EventMount;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mount.MountUsb;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.permission.PermissionInternal;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopList extends Fragment implements View.OnClickListener
{
	/**
	 * Set by a SAF_EXTERNAL result in onActivityResult. onResume reads and clears it, so the
	 * permission request and the content list dialog run after the fragment has resumed, not
	 * inside the result callback.
	 */
	private        boolean isAfterOnActivityResult = false;

	public static Fragment newInstance()
	{
		return new TopList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		inflater = UtilStyle.getInflater(inflater , R.style.Top_Theme);

		// Passing false leaves attaching the view to the fragment manager; container only supplies
		// layout parameters.
		return inflater.inflate(R.layout.top_list , container , false);
	}

	@Override
	public void onViewCreated(View view , Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// These three views are read by setView and the click handlers. onStart, which calls
		// setView, comes after onViewCreated, so they are set by then.
		_view_internal = view.findViewById(R.id.internal);
		_view_external = view.findViewById(R.id.external);
		// The label is looked up inside the external entry, not the whole layout, so R.id.text
		// must sit under R.id.external.
		_view_text = _view_external.findViewById(R.id.text);

		_view_internal.setOnClickListener(this);
		_view_external.setOnClickListener(this);

		// A long press calls MountExternal.clear and shows a toast. Returning true consumes the
		// press, so no click follows it.
		_view_external.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MountExternal.clear();
				Toast.makeText(getActivity(), R.string.xxx_201, Toast.LENGTH_SHORT).show();

				return true;
			}
		});

	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The entry is refreshed before registering for events, so any mount change made while
		// stopped still shows.
		setView();

		// Paired with unregister in onStop, so mount events reach this fragment only while it is
		// started.
		EventServer.register(this);

		//ALL_FILE_ACCESS
		AllFileAccessMgr.showAllFileAccessIfNeed(getContext());
		// While all-file access is still needed, the runtime permission step below is skipped.
		if(AllFileAccessMgr.isNeedAllFileAccess() == true)
		{
			// Past this point, a missing storage permission is requested with START. A false
			// result from PermissionInternal.request means no request was made, and the internal
			// list is then opened at once.
			return;
		}

		// パーミッションを検査する
		if(PermissionInternal.check(getContext()) == false)
		{
			// パーミッションを取得する（要求中でなければリストを開く）
			if(PermissionInternal.request(this , Request.START) == false)
			{
				// リストを開く
				UtilFragment.open(getActivity() , R.id.stack , ListInternal.newInstance() , true);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs once per SAF_EXTERNAL result, because the flag is cleared as soon as it is seen.
		if(isAfterOnActivityResult)
		{
			isAfterOnActivityResult = false;

			//ALL_FILE_ACCESS
			if(AllFileAccessMgr.isNeedAllFileAccess() == true)
			{
				return;
			}

			// True means a request is pending, and onRequestPermissionsResult with EXTERNAL shows
			// the dialog if it is granted. False means nothing had to be asked, so the dialog is
			// shown now.
			if(PermissionInternal.request(this, Request.EXTERNAL) == true)
			{
				// パーミッション要求中
				return;
			}
			else
			{
				ContentUriList dialog = (ContentUriList)ContentUriList.newInstance();
				// Every place that opens ContentUriList hands it the external entry view the same
				// way.
				dialog.setViewExternal(_view_external);

				UtilDialog.show(this, dialog);
			}
		}
	}

	@Override
	public void onStop()
	{
		// Unregistering before super.onStop mirrors the registration in onStart.
		EventServer.unregister(this);

		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode , String[] permissions , int[] grantResults)
	{
		// INTERNAL opens the internal list, passing the internal entry to UtilFragment.open.
		// EXTERNAL shows the content list dialog. A refusal does nothing here beyond what
		// PermissionInternal.result does.
		super.onRequestPermissionsResult(requestCode , permissions , grantResults);

		// パーミッションを取得する
		if(requestCode == Request.INTERNAL)
		{
			// パーミッションの状態を確認する
			if(PermissionInternal.result(getActivity() , permissions , grantResults) == true)
			{
				// リストを開く
				UtilFragment.open(getActivity() , R.id.stack , ListInternal.newInstance() , false , _view_internal);
			}
		}

		// パーミッションを取得する
		if(requestCode == Request.EXTERNAL)
		{
			// パーミッションの状態を確認する
			if(PermissionInternal.result(getActivity() , permissions , grantResults) == true)
			{
				// ストレージを開く
				ContentUriList dialog = (ContentUriList)ContentUriList.newInstance();
				dialog.setViewExternal(_view_external);


				UtilDialog.show(this, dialog );

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode , int resultCode , Intent data)
	{
		// SAF_INTERNAL stores the folder result, then requests INTERNAL and opens the list if no
		// request was needed. SAF_EXTERNAL only stores the result and defers the rest to onResume.
		super.onActivityResult(requestCode , resultCode , data);

		// SAFを使ってパーミッションを取得する（内部ストレージ）
		if(requestCode == Request.SAF_INTERNAL)
		{
			// SAF結果を受け取る
			MountExternal.result(resultCode , data);

			// パーミッションを取得する
			if(PermissionInternal.request(this , Request.INTERNAL) == false)
			{
				// リストを開く
				UtilFragment.open(getActivity() , R.id.stack , ListInternal.newInstance() , false , _view_internal);
			}
		}

		// SAFを使ってパーミッションを取得する（外部ストレージ）
		if(requestCode == Request.SAF_EXTERNAL)
		{
			// SAF結果を受け取る
			MountExternal.result(resultCode , data);

			isAfterOnActivityResult = true;
		}
	}

	@Override
	public void onClick(View v)
	{
		// アクセス許可をリセットする
		AllFileAccessMgr.resetFlag();
		// The flag is reset on every tap. If all-file access is then needed and
		// showAllFileAccessIfNeed reports that it showed its prompt, the tap ends here.
		if(AllFileAccessMgr.isNeedAllFileAccess())
		{
			if(AllFileAccessMgr.showAllFileAccessIfNeed(getContext()) == true)
			{
				return;
			}
		}

		int id = v.getId();

		// リストを開く（内部ストレージ）
		if(id == R.id.internal)
		{
			// With a USB accessory connected over AOA, the internal entry skips the
			// external-storage check below. The list opens either after the all-file-access check
			// or after an INTERNAL request that returns false.
			if(USBFileMgr.getInst().isConnectedAOA())
			{
				//ALL_FILE_ACCESS
				if(AllFileAccessMgr.isNeedAllFileAccess()) {
					if (AllFileAccessMgr.showAllFileAccessIfNeed(getContext()) == false) {
						// リストを開く
						UtilFragment.open(getActivity(), R.id.stack, ListInternal.newInstance(), false, _view_internal);
					}
				}
				else{
					// パーミッションを取得する
					if (PermissionInternal.request(this, Request.INTERNAL) == false) {
						// リストを開く
						UtilFragment.open(getActivity(), R.id.stack, ListInternal.newInstance(), false, _view_internal);
					}
				}

				// Keeps the AOA case from falling through to the external-storage path.
				return;
			}

			// With no external storage connected, the internal list opens without any permission
			// step.
			if(StorageExternal.isConnected(getContext()) == false)
			{
				// リストを開く
				UtilFragment.open(getActivity() , R.id.stack , ListInternal.newInstance() , false , _view_internal);

				return;
			}

			//ALL_FILE_ACCESS
			if(AllFileAccessMgr.isNeedAllFileAccess()) {

				if(AllFileAccessMgr.showAllFileAccessIfNeed(getContext()) == false) {
					// リストを開く
					UtilFragment.open(getActivity(), R.id.stack, ListInternal.newInstance(), false, _view_internal);
				}
			}
			else{
				// パーミッションを取得する
				if (PermissionInternal.request(this, Request.INTERNAL) == false) {
					// リストを開く
					UtilFragment.open(getActivity(), R.id.stack, ListInternal.newInstance(), false, _view_internal);
				}
			}
		}
		// リストを開く（外部ストレージ）
		else if(id == R.id.external)
		{
			// For the external entry over AOA, three guards run in order: a dialog already
			// showing, a tap inside the Funcs.checkTapTime window, and initMgr already running.
			// Each one drops the tap silently.
			if(USBFileMgr.getInst().isConnectedAOA())
			{
				if( UtilDialog.isShow(TopList.this) == true )
				{	// 二重表示中につき処理をしない。
					return;
				}

				// 時間制限チェック
				if( Funcs.checkTapTime(_taptime) == false )
				{	// 連続タップと判断しダイアログ表示しない
					return;
				}
				// The stamp is taken only after the first two guards pass, so a dropped tap does
				// not push the window forward.
				_taptime = System.currentTimeMillis();


				if( USBFileMgr.getInst().isExecute_initMgr() == true )
				{	// 多重に処理をしない
					return;
				}

				// onPermission restamps _taptime, so the tap window also counts from the device
				// answer. On a grant, the mount root URI is stored in MountExternal before any
				// dialog opens. On a refusal, the URI is cleared and a toast is shown.
				USBFileMgr.getInst().initMgr(new USBFileMgr.OnDevPermit() {
					/**
					 * 許可を受け取った
					 *
					 * @param isPermiss true / false
					 * @param ifId      USBのインターフェース番号
					 */
					@Override
					public void onPermission(boolean isPermiss, int ifId) {
						// 時間制限チェック用
						_taptime = System.currentTimeMillis();

						if (isPermiss) {
							MountExternal.seturi(USBFileMgr.getInst().getMountPointRootUri());

							//ALL_FILE_ACCESS
							if (AllFileAccessMgr.isNeedAllFileAccess()) {

								if (AllFileAccessMgr.showAllFileAccessIfNeed(getContext()) == false) {
									ContentUriList dialog = (ContentUriList)ContentUriList.newInstance();
									dialog.setViewExternal(_view_external);
									UtilDialog.show(TopList.this, dialog);
								}
							} else {
								if (PermissionInternal.request(TopList.this, Request.EXTERNAL) == true) {
									// パーミッション要求中
									return;
								} else {
									ContentUriList dialog = (ContentUriList)ContentUriList.newInstance();
									dialog.setViewExternal(_view_external);
									UtilDialog.show(TopList.this, dialog);
								}
							}
						} else {
							MountExternal.seturi(null);

							// Device が利用できません
							UtilPopup.toast(getContext(), R.string.top_take_msg_2);
						}
					}
				}); // initMgr
				// The AOA case never reaches the ordinary storage path below.
				return ;
			}

			// Without AOA, the USB manager is reset before ordinary external storage is checked.
			USBFileMgr.getInst().reset();

			if(StorageExternal.isConnected(getContext()) == false)
			{
				// Device が利用できません
				UtilPopup.toast(this , R.string.top_take_msg_2);

				return;
			}

			// With no folder mounted, a SAF_EXTERNAL folder request is made, behind a guidance
			// dialog when Funcs.isJpn is true and directly otherwise. The answer reaches
			// onActivityResult, and the dialog follows in onResume.
			if(MountFolder.isMount() == false)
			{
				if(Funcs.isJpn())
				{
					// SAFの案内ダイアログを表示する
					DialogSafGuidance dialog = (DialogSafGuidance)DialogSafGuidance.newInstance();
					dialog.setCallback(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// フォルダパーミッションを取得する
							MountExternal.request(TopList.this , Request.SAF_EXTERNAL , null);

							// The guidance dialog is closed right after the folder request starts.
							dialog.dismiss();
						}
					});

					UtilDialog.show(this , dialog);
				}
				else
				{
					// フォルダパーミッションを取得する
					MountExternal.request(TopList.this, Request.SAF_EXTERNAL, null);
				}

				return;
			}

			//ALL_FILE_ACCESS
			if(AllFileAccessMgr.isNeedAllFileAccess()) {

				// With a folder mounted, the same steps follow as in onResume: the all-file-access
				// check or an EXTERNAL request, then the content list dialog.
				if(AllFileAccessMgr.showAllFileAccessIfNeed(getContext()) == false) {
					// ストレージを開く
					ContentUriList dialog = (ContentUriList)ContentUriList.newInstance();
					dialog.setViewExternal(_view_external);
					UtilDialog.show(this, dialog);
				}
			} else {
				// パーミッションを取得する
				if (PermissionInternal.request(this, Request.EXTERNAL) == true) {
					// パーミッション要求中
					return;
				} else {
					// ストレージを開く
					ContentUriList dialog = (ContentUriList)ContentUriList.newInstance();
					dialog.setViewExternal(_view_external);

					UtilDialog.show(this, dialog);
				}
			}
		}
	}

	/**
	 * MAIN thread mode is needed because setView changes views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMount.Folder e)
	{
		setView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMount.Usb e)
	{
		setView();
	}

	private void setView()
	{
		// The defaults are enabled with xxx_202. MountUsb.isWait wins over a mounted folder: it
		// disables the entry and shows xxx_203. A mounted folder shows top_list_external.
		_view_external.setEnabled(true);
		_view_text.setText(R.string.xxx_202);

		if( MountUsb.isWait() == true )
		{
			_view_external.setEnabled(false);
			_view_text.setText(R.string.xxx_203);
		}
    	else if( MountFolder.isMount() )
		{
			_view_external.setEnabled(true);
			_view_text.setText(R.string.top_list_external);
		}
    }

	private View     _view_internal;
	private View     _view_external;
	private TextView _view_text;

	/**
	 * Per-instance tap stamp, 0 before any accepted tap on the external entry.
	 */
	private long    _taptime = 0;

	/**
	 * These codes are shared by permission requests and activity results and must stay distinct so
	 * both callbacks can tell them apart. START is used only from onStart.
	 */
	public static final class Request
	{
		static final int INTERNAL     = 1;
		static final int EXTERNAL     = 2;

		static final int START        = 3;

		static final int SAF_INTERNAL = 4;
		static final int SAF_EXTERNAL = 5;
	}
}
