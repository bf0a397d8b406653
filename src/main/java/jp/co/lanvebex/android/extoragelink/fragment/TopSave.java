/*
 * Handles the top screen's backup and restore buttons, which take the same path. Nothing happens
 * while MountUsb waits. With a USB accessory over AOA, the flow guards against a double dialog,
 * fast taps and a running initMgr, asks for permissions, then opens Backup or Restore once the
 * device is granted. Otherwise it resets the USB manager, requires external storage, asks for
 * permissions, gets a folder through SAF if none is mounted, and opens the screen. Permission
 * answers re-enter backup or restore with requestContact false, and SAF answers store the folder
 * and open the screen. _taptime is static, so both buttons and every instance share one tap
 * window.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.dialog.DialogSafGuidance;
import jp.co.lanvebex.android.extoragelink.event.EventPermission;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mount.MountUsb;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.permission.PermissionSave;
import jp.co.lanvebex.android.extoragelink.storage.StorageExternal;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilPermission;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;
import jp.co.lanvebex.android.extoragelink.util.UtilStyle;

public class TopSave extends Fragment implements View.OnClickListener
{
	public static Fragment newInstance()
	{
		return new TopSave();
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		inflater = UtilStyle.getInflater(inflater , R.style.Top_Theme);

		return inflater.inflate(R.layout.top_save , container , false);
	}

	@Override
	public void onViewCreated(View view , Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

    	// ボタンを取得する
		View backup  = view.findViewById(R.id.backup);
		View restore = view.findViewById(R.id.restore);

		// リスナを登録する
		backup .setOnClickListener(this);
		restore.setOnClickListener(this);

		// Creates the USBFileMgr instance when none exists, because this method, backup and
		// restore all call getInst() without a null check.
		if( USBFileMgr.getInst() == null )
		{
			USBFileMgr.createNew(getContext());
		}

		// With a granted accessory, initMgr starts at view creation unless it is already running,
		// and the mount URI is set or cleared from its answer. Otherwise the manager is reset. No
		// screen is opened from here.
		if(USBFileMgr.getInst().existGrantedAccessory()) {
			DbgMgr.output("TopSave.onCreate -- isConnectedAOA ");

			if( USBFileMgr.getInst().isExecute_initMgr() == false )
			{
				USBFileMgr.getInst().initMgr(new USBFileMgr.OnDevPermit() {
					/**
					 * 許可を受け取った
					 * @param isPermiss true / false
					 * @param ifId USBのインターフェース番号
					 */
					@Override
					public void onPermission(boolean isPermiss, int ifId) {
						DbgMgr.output("TopSave.onCreate -- onPermission( " + isPermiss);

						if( isPermiss == true )
						{
							MountExternal.seturi(USBFileMgr.getInst().getMountPointRootUri());
						}
						else
						{
							MountExternal.seturi(null);
						}
					}
				}); // initMgr
			}
		} else {
			USBFileMgr.getInst().reset();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode , String[] permissions , int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode , permissions , grantResults);

		// バックアップを行う
		if(requestCode == Request.BACKUP)
		{
			// パーミッションの状態を確認する
			boolean allow = UtilPermission.checkExceptContact(getActivity() , permissions);

			// Posted before the branch, so subscribers hear of both grants and refusals.
			EventServer.post(new EventPermission.Updated());

			// 許可された場合
			if(allow == true)
			{
				// バックアップを行う
				_taptime = 0;	// the answer to the tap's own request is no second tap
				// requestContact false skips PermissionSave, so only the all-file-access check is
				// left before the same flow a tap starts.
				backup(this , false);
			}
			else
			{
				// 許可されていない
				UtilPermission.result(getActivity() , permissions , grantResults);
			}
		}

		// 復元を行う
		if(requestCode == Request.RESTORE)
		{
			// パーミッションの状態を確認する
			boolean allow = UtilPermission.checkExceptContact(getActivity() , permissions);

			EventServer.post(new EventPermission.Updated());

			// 許可された場合
			if(allow == true)
			{
				// 復元を行う
				_taptime = 0;	// the answer to the tap's own request is no second tap
				restore(this , false);
			}
			else
			{
				// 許可されていない
				UtilPermission.result(getActivity() , permissions , grantResults);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode , int resultCode , Intent data)
	{
		// BACKUP and RESTORE here are SAF answers, not permission answers. MountExternal.result
		// gets the code and intent, then the matching screen opens with this fragment's view
		// passed to UtilFragment.open.
		super.onActivityResult(requestCode , resultCode , data);

		// 保存先にSAFを使って接続する
		if(requestCode == Request.BACKUP)
		{
			// SAF結果を受け取る
			MountExternal.result(resultCode , data);

			// バックアップリストを開く
			UtilFragment.open(getActivity() , R.id.stack , Backup.newInstance() , false , getView());
		}

		// 保存先にSAFを使って接続する
		if(requestCode == Request.RESTORE)
		{
			// SAF結果を受け取る
			MountExternal.result(resultCode , data);

			// リストアリストを開く
			UtilFragment.open(getActivity() , R.id.stack , Restore.newInstance() , false , getView());
		}
	}

	@Override
	public void onClick(View v)
	{
		// アクセス許可をリセットする
		AllFileAccessMgr.resetFlag();

		// Taps pass requestContact true, so the first pass asks PermissionSave for permissions.
		int id = v.getId();

		// バックアップを行う
		if(id == R.id.backup)
		{
			backup(this, true);
		}
		// 復元を行う
		else if(id == R.id.restore)
		{
			restore(this, true);
		}
	}

	// リクエストコード
	private static final class Request
	{
		/**
		 * Reused by both result callbacks; the values do not clash because permission and activity
		 * answers arrive through different methods.
		 */
		static final int BACKUP  = 1;
		static final int RESTORE = 2;
	}

	// -------------------------------------------------------------------------------------------------------
	// 時間制限チェック用
	// -------------------------------------------------------------------------------------------------------
	private static long _taptime = 0;
	/**
	 * Returns true when the flow may go on. With requestContact true, PermissionSave.request is
	 * tried first, and a true answer means a request is pending, so false is returned. Then a
	 * shown all-file-access prompt also returns false. For example, a call from
	 * onRequestPermissionsResult passes false and only the prompt check runs.
	 */
	private static boolean requestPermissionForBackup(Fragment fragment, boolean requestContact)
	{
		if( requestContact == true )
		{
			// パーミッションを要求する
			if( PermissionSave.request(fragment, Request.BACKUP) == true )
			{
				// パーミッション要求中
				return false;
			}
		}

		//ALL_FILE_ACCESS
		if(AllFileAccessMgr.showAllFileAccessIfNeed(fragment.getContext()) == true) {
			// パーミッションを要求する
			return false;
		}

		return true;
	}

	/**
	 * Same as requestPermissionForBackup, except it uses PermissionSave.requestWithoutContact and
	 * the RESTORE code.
	 */
	private static boolean requestPermissionForRestore(Fragment fragment, boolean requestContact)
	{
		if( requestContact == true )
		{
			// パーミッションを要求する
			if( PermissionSave.requestWithoutContact(fragment, Request.RESTORE) == true )
			{
				// パーミッション要求中
				return false;
			}
		}

		//ALL_FILE_ACCESS
		if(AllFileAccessMgr.showAllFileAccessIfNeed(fragment.getContext()) == true) {
			// パーミッションを要求する
			return false;
		}

		return true;
	}

	private static void backup(Fragment fragment, boolean requestContact)
	{
		// While MountUsb waits, taps are dropped with no feedback.
		if( MountUsb.isWait() == true )
		{
			return;
		}

		if(USBFileMgr.getInst().isConnectedAOA()) {

			if( UtilDialog.isShow(fragment) == true )
			{	// 二重表示中につき処理をしない。
				return;
			}

			// 時間制限チェック
			if (Funcs.checkTapTime(_taptime) == false) {    // 連続タップと判断しダイアログ表示しない
				return;
			}
			// The stamp is shared with restore, so a backup tap also blocks a quick restore tap.
			_taptime = System.currentTimeMillis();


			if( USBFileMgr.getInst().isExecute_initMgr() == true ) {    // 多重に処理をしない
				return;
			}

			// The tap time is already stamped, so a refused permission request still uses up the
			// tap window; a granted one clears it (onRequestPermissionsResult).
			if(requestPermissionForBackup(fragment, requestContact) == false){	// パーミッションを要求する
				return;
			}

			// initMgr starts only after the permission step has passed. Its answer restamps the
			// tap time and then opens Backup or shows the device toast.
			USBFileMgr.getInst().initMgr(new USBFileMgr.OnDevPermit() {
				/**
				 * 許可を受け取った
				 * @param isPermiss true / false
				 * @param ifId USBのインターフェース番号
				 */
				@Override
				public void onPermission(boolean isPermiss, int ifId) {
					// 時間制限チェック用
					_taptime = System.currentTimeMillis();

					if( isPermiss == true )
					{

						MountExternal.seturi(USBFileMgr.getInst().getMountPointRootUri());
						UtilFragment.open(fragment.getActivity() , R.id.stack , Backup.newInstance(), false, fragment.getView());
					}
					else
					{

						MountExternal.seturi(null);
						UtilPopup.toast( fragment, R.string.top_take_msg_2 );
					}
				}
			}); // initMgr

			return;
		}


		// Without AOA, the USB manager is reset before the external-storage check.
		USBFileMgr.getInst().reset();

		if(StorageExternal.isConnected(fragment.getContext()) == false)
		{
			// Device が利用できません
			UtilPopup.toast( fragment, R.string.top_take_msg_2 );

			return;
		}

		// Unlike the AOA path, the folder check comes after permissions, so SAF is only asked for
		// once permissions are in place.
		if(requestPermissionForBackup(fragment, requestContact) == false){	// パーミッションを要求する

			return;
		}

		// With no folder mounted, MountExternal.request uses the BACKUP code, so onActivityResult
		// stores the folder and opens Backup.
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
						MountExternal.request(fragment , Request.BACKUP , null);
						dialog.dismiss();
					}
				});

				UtilDialog.show(fragment , dialog);
			}
			else
			{
				// フォルダパーミッションを取得する
				MountExternal.request(fragment, Request.BACKUP, null);
			}

			return;
		}

		// Reached only with storage connected, permissions passing and a folder mounted.
		UtilFragment.open(fragment.getActivity() , R.id.stack , Backup.newInstance(), false, fragment.getView());
	}

	/**
	 * Follows backup step for step, but with requestPermissionForRestore, the RESTORE code and the
	 * Restore screen.
	 */
	private static void restore(Fragment fragment, boolean requestContact)
	{
		if( MountUsb.isWait() == true )
		{
			return;
		}


		if(USBFileMgr.getInst().isConnectedAOA()) {

			if( UtilDialog.isShow(fragment) == true )
			{	// 二重表示中につき処理をしない。
				return;
			}

			// 時間制限チェック
			if (Funcs.checkTapTime(_taptime) == false) {    // 連続タップと判断しダイアログ表示しない
				return;
			}
			// The same static stamp that backup sets is also set here.
			_taptime = System.currentTimeMillis();


			if( USBFileMgr.getInst().isExecute_initMgr() == true ) {    // 多重に処理をしない
				return;
			}

			if(requestPermissionForRestore(fragment, requestContact) == false){	// パーミッションを要求する
				return;
			}

			// Restore is opened only on a device grant; a refusal clears the mount URI and shows a
			// toast.
			USBFileMgr.getInst().initMgr(new USBFileMgr.OnDevPermit() {
				/**
				 * 許可を受け取った
				 * @param isPermiss true / false
				 * @param ifId USBのインターフェース番号
				 */
				@Override
				public void onPermission(boolean isPermiss, int ifId) {
					// 時間制限チェック用
					_taptime = System.currentTimeMillis();

					if( isPermiss == true ) {
						MountExternal.seturi( USBFileMgr.getInst().getMountPointRootUri() );
						UtilFragment.open(fragment.getActivity(), R.id.stack, Restore.newInstance(), false, fragment.getView());
					} else {
						MountExternal.seturi( null );
						UtilPopup.toast( fragment, R.string.top_take_msg_2 );
					}
				}
			}); // initMgr
			return;
		}


		USBFileMgr.getInst().reset();

		if(StorageExternal.isConnected(fragment.getContext()) == false)
		{
			// Device が利用できません
			UtilPopup.toast( fragment, R.string.top_take_msg_2 );

			return;
		}

		if(requestPermissionForRestore(fragment, requestContact) == false){	// パーミッションを要求する

			return;
		}

		// The SAF answer comes back as RESTORE in onActivityResult, which opens Restore.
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
						MountExternal.request(fragment , Request.RESTORE , null);
						dialog.dismiss();
					}
				});

				UtilDialog.show(fragment , dialog);

			}
			else
			{
				// フォルダパーミッションを取得する
				MountExternal.request(fragment , Request.RESTORE , null);
			}

			return;
		}

		// Opens the restore screen once storage, permissions and a mounted folder are all in
		// place.
		UtilFragment.open(fragment.getActivity() , R.id.stack , Restore.newInstance(), false, fragment.getView());
	}
}
