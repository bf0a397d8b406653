package jp.co.lanvebex.android.extoragelink.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * 全ファイルアクセス（MANAGE_EXTERNAL_STORAGE）管理
 * From Android 11 on, storage is reached through all-files access instead of the runtime storage
 * permissions. The settings screen is offered at most once until resetFlag is called.
 */
public class AllFileAccessMgr
{
	private static boolean _shown = false;

	public static boolean isNeedAllFileAccess()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	/**
	 * Returns true when the settings screen was opened now, so the caller stops; false when access
	 * is not needed, already granted, or already offered since the last reset.
	 */
	public static boolean showAllFileAccessIfNeed(Context context)
	{
		if(!isNeedAllFileAccess() || Environment.isExternalStorageManager() || _shown)
		{
			return false;
		}
		_shown = true;
		Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public static void resetFlag()
	{
		_shown = false;
	}
}
