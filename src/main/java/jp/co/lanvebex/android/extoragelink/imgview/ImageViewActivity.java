/*
 * Shows images full screen. The static helpers let a caller build an ImageFileList, add paths with
 * their display areas, and start this activity with the list written into the Intent. Each
 * lifecycle callback is passed on to an AppData. That AppData is created on the first onResume and
 * sent COMMAND_INITAPP, so earlier callbacks find it null and do nothing. The back key and the
 * action-bar home item are both decided by AppData.backKey.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

/**
 * ImageView Activity
 *
 */
public class ImageViewActivity extends Activity {
	private AppData mAppData = null;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature only takes effect before any content is set, so it runs here ahead
		// of super.onCreate and before a layout exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		if (mAppData != null) {
			mAppData.destroy();
		}
		super.onDestroy();
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		if (mAppData != null) {
			mAppData.pause();
		}
		super.onPause();
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (mAppData != null) {
			mAppData.resume();
		} else {
			// AppData is created here rather than in onCreate. On the first launch onStart has
			// already run, found mAppData null and skipped start(); later resumes only call
			// resume().
			mAppData = new AppData(this);
			mAppData.sendCommand(AppStatics.COMMAND_INITAPP);
		}
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		if (mAppData != null) {
			mAppData.stop();
		}
		super.onStop();
	}

	/**
	 * onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (mAppData != null) {
			mAppData.start();
		}
	}

	/**
	 * onKeyDown
	 *
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mAppData != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// When backKey returns false, the method returns without calling super.onKeyDown,
				// so the activity's default back handling never begins and the screen stays open.
				if (!mAppData.backKey()) {
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Same rule as the back key: the screen closes only when backKey returns true.
			if (mAppData.backKey()) {
				finish();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * ImageView Activityのコール起動に使うクラスの作成
	 *
	 * @return 作成したクラス
	 */
	public static ImageFileList startCall() {
		return new ImageFileList();
	}

	/**
	 * 表示する画像を追加する
	 *
	 * @param imageFileList
	 *            startCallメソッドで作成したクラス
	 * @param path
	 *            表示する画像のpath
	 * @param rect
	 *            画像を表示する領域 Rect
	 * @return 追加できたか否か
	 */
	public static boolean addPath(ImageFileList imageFileList, String path,
			int rect) {
		// A null list, a null path or an empty path returns false and leaves the list unchanged.
		if ((imageFileList != null) && (path != null) && (path.length() > 0)) {
			return imageFileList.add(path, rect);
		} else {
			return false;
		}
	}

	/**
	 * ImageView Activityを起動する
	 *
	 * @param context
	 *            実行するContext
	 * @param imageFileList
	 *            startCallメソッドで作成したクラス
	 * @return 起動できたか否か
	 */
	public static boolean showActivity(Context context,
			ImageFileList imageFileList) {
		if (imageFileList != null) {
			// An empty list is never launched. An exception from save or startActivity is caught
			// and reported as false instead of being thrown.
			if (imageFileList.size() > 0) {
				try {
					Intent intent = new Intent(context,
							ImageViewActivity.class);
					imageFileList.save(intent);
					context.startActivity(intent);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}
}
