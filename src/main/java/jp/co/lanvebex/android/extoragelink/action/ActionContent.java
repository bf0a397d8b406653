/*
 * Turns content actions on a fragment into intents and dialogs: open views a file, share sends it,
 * and transfer, delete, rename and add show a matching dialog or push a transfer fragment. Files
 * that USBFileMgr.isMlfs accepts are reached through a URL from the local server rather than a
 * content uri. open may hand images to ImageViewActivity and videos to the Photos app or MPlayer
 * before falling back to a generic ACTION_VIEW intent. Each public method returns true on every
 * path that returns.
 */
package jp.co.lanvebex.android.extoragelink.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.MPlayer;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentAdd;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentBatterycheck;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentDelete;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentRename;
import jp.co.lanvebex.android.extoragelink.dialog.content.ContentTransfer;
import jp.co.lanvebex.android.extoragelink.fragment.Fragments;
import jp.co.lanvebex.android.extoragelink.fragment.TransferContent;
import jp.co.lanvebex.android.extoragelink.imgview.ImageFileList;
import jp.co.lanvebex.android.extoragelink.imgview.ImageViewActivity;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.select.content.SelectContent;
import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;
import jp.co.lanvebex.android.extoragelink.task.content.TaskTransfer;
import jp.co.lanvebex.android.extoragelink.util.UtilActivity;
import jp.co.lanvebex.android.extoragelink.util.UtilDialog;
import jp.co.lanvebex.android.extoragelink.util.UtilFragment;
import jp.co.lanvebex.android.extoragelink.util.UtilPopup;

public class ActionContent {

	public static boolean open(Fragment fragment, Uri uri, String mime_type) {
		// Every return in this method gives true; a file that cannot be opened is reported by
		// toast, not by the result.
		boolean ret = false;
		Context context = fragment.getActivity();
		Uri uri_content = ContentServer.getUri(context, uri);

		boolean fAutoSelect = false;
		boolean fVideo = false;
		boolean fImage = false;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// These flags apply only to the generic view intent; the Photos and MPlayer intents built
		// below carry none of them.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if(USBFileMgr.isMlfs(uri_content)) {
			String url = USBFileMgr.getLocalServerURL(uri_content, 12564);
			intent.setDataAndType(Uri.parse(url), mime_type);
			DbgMgr.output("url= " + url);
			try{
				String contentType = Funcs.getMimeType(url);

				if( contentType != null) {
					// A type counts as video or image only when it starts with that word, in any
					// case; e.g. "Image/JPEG" sets fImage and "application/x-video" sets neither.
					if ((contentType.toLowerCase()).indexOf("video") == 0) {
						fVideo = true;
					}
					if ((contentType.toLowerCase()).indexOf("image") == 0) {
						fImage = true;
					}
				}
			}
			catch(Exception ignore) {
				fImage = false;
			}

			if( fImage ){
				String jpeg = uri.toString();
				ImageFileList liste_pics = ImageViewActivity.startCall();
				// The viewer gets the original uri, not the server URL, as its only picture; if
				// showActivity returns false, the generic view intent is used, since an image type
				// is never also video.
				ImageViewActivity.addPath(liste_pics, jpeg, 0);
				if (ImageViewActivity.showActivity(context, liste_pics)) {
					return true;
				}
			}

			// The Photos route is tried only when the player setting is "autosel" and the type is
			// video.
			fAutoSelect = SettingNotice.getVideoPlayer().equals("autosel");
			DbgMgr.output("fAutoSelect= " + fAutoSelect);
			if( fAutoSelect && fVideo ){

				DbgMgr.output("android.os.Build.VERSION.SDK_INT=" + android.os.Build.VERSION.SDK_INT);
				try{

					// Retrieves launch intent for the Google Photos app.
					Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.photos");

					// Checks if the app can be launched.
					if (launch != null) {
						// Launches app.
						Intent Intent_movie = new Intent(Intent.ACTION_VIEW);
						// Names the Photos pager activity directly; when Photos has no launch
						// intent this block is skipped and the file falls through to the generic
						// intent below.
						Intent_movie.setClassName("com.google.android.apps.photos", "com.google.android.apps.photos.pager.HostPhotoPagerActivity");
						Intent_movie.setDataAndType(Uri.parse(url), mime_type);
						fragment.startActivity(Intent_movie);
						DbgMgr.output("---> (1) ");
						return true;
					}

				} catch(Exception e) {
					// Any exception in the Photos attempt, a failed start included, sends the URL
					// string to MPlayer instead.
					DbgMgr.output("fail launching photos - " + e);
					Intent Intent_movie = new Intent(context, MPlayer.class);
					Intent_movie.putExtra(Intent.EXTRA_STREAM, url);
					fragment.startActivity(Intent_movie);
					DbgMgr.output("---> (2) ");
					return true;
				}
			}

		}
		else {
			// Files that are not on Mlfs storage are viewed through the content uri from
			// ContentServer.
			intent.setDataAndType(uri_content, mime_type);
		}
		{
			boolean i_intent__start;
			// From Android 11 (API 30) the isStart check is skipped and the intent is started
			// directly, with the error text passed to UtilFragment.start; below that, a failed
			// isStart check only shows a toast.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				i_intent__start = true;
			}
			else {
				i_intent__start = UtilActivity.isStart(context, intent);
			}
			if(i_intent__start) {
				DbgMgr.output("---> (7) ");
				UtilFragment.start(fragment, intent, fragment.getView(), context.getResources().getString(R.string.action_content_open_err));
				ret = true;
			}
			else {
				UtilPopup.toast(context, R.string.action_content_open_err);
				ret = true;
			}
		}
		return ret;
	}

	private static void testCheckPkg(Context context){

		final PackageManager pm = context.getPackageManager();
		//get a list of installed apps.
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);

		for (ApplicationInfo packageInfo : packages) {
			if( pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
				String app_pgk = packageInfo.packageName;
				String app_name = "" + pm.getLaunchIntentForPackage(packageInfo.packageName).getComponent().getClassName();
				DbgMgr.output("app--- " + app_pgk + "    " + app_name);
			}
			else{
				DbgMgr.output("app-error--- " + packageInfo.packageName);
			}
		}
	}

	public static boolean share(Fragment fragment, Uri uri, String mime_type, String text) {
		DbgMgr.output("ActionContent.shar " + uri);
		boolean result;
		{
			Context context = fragment.getActivity();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(mime_type);
			// EXTRA_STREAM takes three forms. An Mlfs uri becomes the local server's URL, a file uri
			// becomes a FileProvider content uri, and any other uri is passed unchanged, even if null.
			if (USBFileMgr.isMlfs(uri)) {
				String url = USBFileMgr.getLocalServerURL(uri);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
			} else if (uri != null && (uri.toString()).indexOf("file") == 0 && uri.getPath() != null) {
				final String path = uri.getPath();
				File f = new File(path);
				// getUriForFile throws IllegalArgumentException unless this authority matches a
				// FileProvider that covers the file's path.
				Uri url = FileProvider.getUriForFile(context, "jp.co.velbemex.android.extoragelink.file", f);
				intent.putExtra(Intent.EXTRA_STREAM, url);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			// Text is attached only when non-empty, so null and "" add no EXTRA_TEXT.
			if (!TextUtils.isEmpty(text)) {
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}
			if (UtilActivity.isStart(context, intent)) {
				// The send intent is wrapped in a chooser titled with the share string; a failed
				// isStart check shows a toast instead, and both cases return true.
				UtilFragment.start(fragment, Intent.createChooser(intent, fragment.getString(R.string.action_content_share)), fragment.getView(), context.getResources().getString(R.string.action_content_share_err));
				result = true;
			} else {
				UtilPopup.toast(context, R.string.action_content_share_err);
				result = true;
			}
		}
		return result;
	}

	public static boolean transfer(Fragment fragment, Uri uri, boolean move, TaskTransfer.Mode mode, SelectContent content, int type) {
		boolean result;
		// move picks the ContentTransfer dialog; otherwise a TransferContent fragment with the
		// theme from Fragments.getTheme is pushed into R.id.stack.
		if(move) {
			UtilDialog.show(fragment, ContentTransfer.newInstance(uri, mode, content, type));
		}
		else {
			Fragment next = TransferContent.newInstance(uri, mode, content, 0, type, Fragments.getTheme(fragment), fragment);
			UtilFragment.open(fragment.getFragmentManager(), R.id.stack, next, false, fragment.getView());
		}
		result = true;
		return result;
	}

	public static boolean delete(Fragment fragment, SelectContent content, int type) {
		UtilDialog.show(fragment, ContentDelete.newInstance(content, type));
		return true;
	}

	public static boolean rename(Fragment fragment, Uri uri, String content_type, int type) {
		UtilDialog.show(fragment, ContentRename.newInstance(uri, content_type, type));
		return true;
	}

	public static boolean add(Fragment fragment, Uri uri, String content_type, boolean fragment_uri, int type) {
		UtilDialog.show(fragment, ContentAdd.newInstance(uri, content_type, fragment_uri, type));
		return true;
	}

	public static boolean transfer(Fragment fragment) {
		// This overload only shows the battery-check dialog, as ActionBackup.open(Fragment) does
		// for backups.
		UtilDialog.show(fragment, ContentBatterycheck.newInstance());
		return true;
	}

}
