/*
 * Abstract base for one screen phase. It holds the phase id, the sub-phase, the phase to return
 * to, a frame countdown, a Paint and fields for touch and gestures. MainMgr calls dataUpdate once
 * per unpaused frame. That call counts the countdown down, runs onSubPhaseJudge and then onUpdate,
 * and records the frame number. Subclasses supply setup and release, command handling, hit
 * testing, touch, the back key and drawing. MainMgr fills in the return phase after init.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * PhaseAbstract
 * 各画面処理を実装する
 */
public abstract class PhaseMgrBase {

    // -----------------------------------------------------------------------
    /** タッチ環境保持用 */
    public static class TouchInfo {
        /** タッチ状態 */
        public boolean mTouch = false;
        /** タッチ位置 */
        public int mHittest = 0;
        /** タッチ種類 */
        public int mType = 0;
        /** タッチupdateParam1 */
        public int mParam = 0;
        /**
         * Only the touch state and type are cleared, so mHittest and mParam keep their last
         * values.
         */
        public void reset(){
        	mTouch = false;
        	mType = 0;
        }
    }
    
    // -----------------------------------------------------------------------
	protected static final int RECT_UNKNOWN = 0;
    /** ゲームフェーズ */
    protected int mPhase;

    /** ゲーム内サブフェーズ */
    protected int mSubPhase = 0;

    /** フレーム時間 */
    protected long mOldframeTime = 0;

    /** フェーズ終了までのフレーム数 */
    protected long mPhaseRestFrameTime;

    /** タッチ制御用--------------------------- */
    /** タッチ情報保持 */
    protected TouchInfo mTouchInfo = null;
    /** 戻るフェーズ */
    protected int mDefaultRetPhase = 0;
    /** ダブルタップ判定判定 */
    protected long mTouchTime = 0;
    /** ジェスチャー */
    protected GestureDetector mGesture = null;
    protected ScaleGestureDetector mScaleGesture = null;

    /** ペイント*/
    protected Paint mPaint = null;
    
    protected AppData mAppData;

    /**
     * 各フェーズの基底コンストラクタ.
     * 
     * @param phase
     *            フェーズ種別
     */
    public PhaseMgrBase(AppData appData, int phase) {
        mAppData = appData;
        mPhase = phase;
        // The countdown starts at 0; a subclass sets it to give a sub-phase a number of frames.
        mPhaseRestFrameTime = 0;

        // 描画関連
        mPaint = new Paint();
    }

    /**
     * "初期化"を行う.
     */
    public abstract boolean init();

    /**
     * ゲームフェーズ の"解放"処理.
     */
    public abstract void release();

    /**
     * 現在のNowPhaseを取る
     * 
     * @return ゲームフェーズ
     */
    public int getPhase() {
        return mPhase;
    }

    /**
     * 現在のサブフェーズを取る
     * 
     * @return 現在のサブフェーズ
     */
    public int getSubPhase() {
        return mSubPhase;
    }

    /** デフォルト戻りフェーズ取得 */
    public int getDefaultRetPhase() {
        return mDefaultRetPhase;
    }
    
    /** デフォルト戻りフェーズ設定 */
    public void setDefaultRetPhase(int phase) {
        mDefaultRetPhase = phase;
    }

    /**
     * データ更新.
     */
    public void dataUpdate(long frameTime) {
        // The countdown stops at 0 and never goes negative.
        if (mPhaseRestFrameTime > 0) {
            mPhaseRestFrameTime--;
        }

        // サブフェーズの判断処理
        onSubPhaseJudge();

        // サブ関数.
        onUpdate(frameTime);

        // During onUpdate, mOldframeTime still holds the previous call's frame. For example, on
        // the first frame after a phase change onUpdate sees frameTime 1 and mOldframeTime 0.
        mOldframeTime = frameTime;
    }

    /**
     * サブフェーズ切り替え準備
     */
    public void reqChangeSubPhase(int reqPhase) {
        // Requesting the current sub-phase leaves its countdown running. A different sub-phase
        // switches at once and clears the countdown.
        if (mSubPhase != reqPhase) {
            mSubPhase = reqPhase;
            mPhaseRestFrameTime = 0;
        }
    }

    /**
     * サブ関数（サブフェーズ関連まとめ）
     */
    protected abstract int onSubPhaseJudge();

    /**
     * サブ関数.
     */
    protected abstract void onUpdate(long frameTime);

    /**
     * コマンド受信
     * @param command
     * @param param1
     * @param param2
     * @return 処理の有無
     */
    public abstract int onCommand(int command, int param1, int param2);

    /**
     * コマンド受信(サブスレッド等から受け取るコマンド)
     * @param command
     * @param param1
     * @param param2
     * @return 処理の有無
     */
    public abstract int onThreadCommand(int command, int param1, int param2);

    protected TouchInfo getTouchInfo() {
        return mTouchInfo;
    }

    /**
     * 当たりを取る
     * @param x
     * @param y
     * @param rect
     * @return 当たりの有無
     */
    public abstract boolean getRect(int x, int y, RectF rect);

    /**
     * タッチがあった時の通知を返す
     */
    public abstract boolean onTouchEvent(MotionEvent motionEvent);

    /**
     * 戻るボタンを押されたときの通知を返す.
     */
    public abstract boolean onBackKey();

    /**
     * メニューボタンを押されたときの通知を返す.
     */
    public boolean onMenuKey() {
        // By default the menu key is reported as not handled.
        return false;
    }

    /**
     * 描画
     */
    public abstract void onDrawGrp(Canvas canvas, int width, int height);

    /**
     * ダブルタップ判定
     * @return 判定結果
     */
    protected boolean checkDoubleTap() {
        // A touch within 200 ms of the last accepted one is rejected and does not move the
        // timestamp. For example, after acceptance at 1000 ms, a touch at 1150 returns false,
        // while one at 1250 returns true and becomes the new reference.
        if ((mTouchTime + 200) > System.currentTimeMillis()) {
            return false;
        }
        mTouchTime = System.currentTimeMillis();
        return true;
    }
}
