/*
 * Builds the activity's root view: a vertical LinearLayout holding a full-size FrameLayout, which
 * in turn holds the MainView that draws the images. Redraw requests reach MainView through drawBuf
 * or updateView.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/* ---------------------------------------------
 * フレームView
 * --------------------------------------------- */
public class FrameView extends LinearLayout {

	private MainView mMainView = null;
	private AppData mAppData = null;

	/* ---------------------------------------------
	 * Init
	 * --------------------------------------------- */
	public FrameView(Context context, AppData appdata) {
		super(context);
		mAppData = appdata;
		init();
	}

	private void init()
	{
		// Uses the AppData context, not the constructor argument. If that context is null, no
		// children are added and mMainView stays null, which drawBuf tolerates.
		Context context = mAppData.getContext();
		if(context != null)
		{
			setOrientation(LinearLayout.VERTICAL);	//垂直配置
			setGravity(Gravity.TOP);

			//FrameLayout
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// MainView is placed inside a FrameLayout, whose children overlap, rather than
			// directly in this LinearLayout.
			FrameLayout frameLayout = new FrameLayout(context);
			frameLayout.setLayoutParams(params);
			addView(frameLayout);

			//メインView
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //垂直
			mMainView = new MainView(context,mAppData);
			mMainView.setLayoutParams(params2);
			frameLayout.addView(mMainView);
		}
	}

	//---------------------------
	//DrawBufの実行 -> 再描画の要求
	//---------------------------
	public void drawBuf()
	{
		// Guards against the case where init added no MainView.
		if(mMainView != null)
		{
			mMainView.drawBuf();
		}
	}


	//---------------------------
	//Viewの更新 -> 再描画の要求
	//---------------------------
	public void updateView()
	{
		// Delegates wholly to drawBuf.
		drawBuf();	//drawBuf
	}

}
