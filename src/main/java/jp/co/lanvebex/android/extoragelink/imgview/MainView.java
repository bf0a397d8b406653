/*
 * A SurfaceView that sends every touch to MainMgr. It draws each frame by locking the surface
 * canvas and letting MainMgr paint into it through drawBuf. Nothing is drawn until the view has a
 * width. The SurfaceHolder callbacks are registered but left empty.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * This view is main layout view.
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback {
    /** 一時領域 */
    private SurfaceHolder mTmpHolder = null;
    private Canvas mTmpCanvas = null;
    /** AppData */
    private AppData mAppData;

    /**
     *  Constructor
     *	@param context Context on which to implement the view.
     */
    public MainView(Context context, AppData appData) {
        super(context);

        mAppData = appData;

        setFocusable(true);
        setClickable(true);

        // SurfaceHolderにコールバックを設定
        SurfaceHolder holder = getHolder();
        if (holder != null) holder.addCallback(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motion) {
        // Touch handling reaches the current phase manager through MainMgr, which returns false
        // when no phase is active.
        return mAppData.getMainMgr().onTouchEvent(motion);
    }

    /**
     * 描画する
     */
    public void drawBuf() {
        if (mAppData == null) return;

        // サイズが取れるまでは描画しない
        if (getWidth() <= 0) return;

        try {
            // Canvasを取得
            mTmpHolder = getHolder();
            // lockCanvas returns null when the surface is not ready. Any exception thrown while
            // locking or drawing is swallowed, and that frame is dropped.
            mTmpCanvas = mTmpHolder.lockCanvas();
            // 描画
            mAppData.getMainMgr().onDrawGrp(mTmpCanvas, getWidth(), getHeight());
        } catch(Exception e) {
        } finally {
            // The canvas is posted even if drawing threw. This keeps a locked canvas from being
            // left unreleased.
            if (mTmpCanvas != null)
                mTmpHolder.unlockCanvasAndPost(mTmpCanvas);
        }

    }

    /**
     * SurfaceHolder実装関数 ..
     */
    public void surfaceCreated(SurfaceHolder holder) {}
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    public void surfaceDestroyed(SurfaceHolder holder) {}
}
