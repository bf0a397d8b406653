/*
 * Runs a frame loop on its own thread at about 27 frames a second. Each frame applies a pending
 * phase change and at most one pending thread command, advances the current PhaseMgrBase, and asks
 * the frame view to redraw. Other threads post work through reqChangePhase and sendThreadCommand.
 * Each of these has a single slot, which the loop consumes and clears. Touch, key and draw calls
 * are passed to the current phase manager, and return false or 0 when there is none. onResume
 * starts the thread and onPause stops it.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.graphics.Canvas;
import android.view.MotionEvent;

import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;

/**
 *
 * MainMgrクラス.
 */
public class MainMgr {

    /** Finish the application flag */
    private boolean mFlagAppExit = false;
    /** 処理スレッド */
    private MainLoopThread mMainLoopThread = null;
    /** 要求フェーズ */
    private int mReqChangePhase = 0;
    /** フェーズ開始時間 */
    private long mPhaseChangeTime = 0;
    /** フェーズ開始時間(絶対時間） */
    private long mPhaseChangeAbsTime = 0;
    /** フェーズ開始から現在までのフレーム数 */
    private long mGameFrameTime = 0;
    /** Pauseフラグ */
    private boolean mPauseFlag = false;
    /** システムPauseフラグ */
    private boolean mSysPauseFlag = false;

    /** スレッドコマンド（とりあえず1個分だけ） */
    private volatile int mReqThreadCommand = 0;
    /** スレッドコマンドパラメータ１ */
    private int mReqThreadCommandParam1 = 0;
    /** スレッドコマンドパラメータ２ */
    private int mReqThreadCommandParam2 = 0;

    /** 各フェーズのポインタ */
    private PhaseMgrBase mCurrentPhaseMgr = null;

    /** AppData */
    private AppData mAppData;

    /**
     * With a null AppData, startMainLoopThread always refuses to start.
     */
    public MainMgr(AppData appData) {
        // The loop reads AppData on every frame (isInit, getFrameView), so it must be set before
        // startMainLoopThread.
        mAppData = appData;
    }

    /**
     * スレッドの制御は自前でおこなう.
     */
    public class MainLoopThread extends Thread {
        /** 処理をしているフラグ */
        private boolean mExecuting = false;
        /** スレッド終了要求フラグ */
        private boolean mQuit = false;

        @Override
        public void run() {
            // Stays true for the whole loop, so isExecutingMainLoopThread reports false until run
            // has begun.
            mExecuting = true;

            // 1フレームあたりの処理時間(ミリ秒)
            final long FRAME_WAIT_TIME = 1000 / 27;

            // FRAME_WAIT_TIME is 1000/27, which is 37 ms with integer division. Each pass does the
            // frame's work and then sleeps what is left of those 37 ms. The quit flag is tested
            // only after the sleep, so the loop always finishes its current frame.
            for (; ; ) {
                // 開始時間
                long exeStartTime = Funcs.getCurrentTimeMs();

                // Until AppData reports it is initialised, pending phase and command requests stay
                // queued, the frame counter does not move, and nothing is redrawn.
                if (mAppData.isInit()) {
                    // フェーズ切り替え
                    if (mReqChangePhase != 0) {
                        // The phase change is applied before the thread command, so a command
                        // posted together with a phase change reaches the new manager.
                        changePhase(mReqChangePhase);
                        mReqChangePhase = 0;
                    }
                    // スレッドコマンド
                    if (mReqThreadCommand != 0) {
                        if (getCurrentPhaseMgr() != null) {
                            getCurrentPhaseMgr().onThreadCommand(
                                    mReqThreadCommand,
                                    mReqThreadCommandParam1,
                                    mReqThreadCommandParam2);
                        }
                        // Clearing the slot after dispatch is what lets sendThreadCommand accept
                        // the next command. A command that arrives while no manager exists is
                        // dropped.
                        mReqThreadCommand = 0;
                    }

                    // フェーズが変更してからの時間を代入する.
                    mPhaseChangeAbsTime = Funcs.getCurrentTimeMs() - mPhaseChangeTime;

                    // データ更新
                    dataUpdate();

                    // View更新を呼ぶ。
                    if (mAppData.getFrameView() != null) {
                        mAppData.getFrameView().updateView();
                    }
                }

                // 1回の処理時間を取る
                long exeExitTime = Funcs.getCurrentTimeMs();
                long exeTime = exeExitTime - exeStartTime;

                // (決めうちの）最終予定時間までの残ミリ秒を取る.
                long waitTime = FRAME_WAIT_TIME - exeTime;

                // スレッドのスイッチをたまには有効にしてやる
                if (waitTime < 1) {
                    // The minimum wait of 1 ms makes the thread sleep, and so yield, even when a
                    // frame overruns its budget.
                    waitTime = 1;
                }

                // ウエイトを取ってみる
                if (waitTime > 0) {
                    try {
                        // An interrupt from stopMainLoopThread ends this sleep early; the
                        // exception is ignored and mQuit is checked below.
                        sleep(waitTime);
                    } catch (Exception e) {

                    }
                }

                if (mQuit) {
                    // 指定があれば、このスレッドは終了
                    break;
                }
            }
            // This is reached only after the quit request, so isExecuting turns false once the
            // thread has really left the loop.
            mExecuting = false;
        }

        /**
         * データ更新.
         */
        private void dataUpdate() {
            if ((isPause() == false) && (isSysPause() == false)) {
                // The counter advances only on frames where neither pause flag is set, and
                // initPhase resets it to 0. The first update after a phase change therefore
                // receives 1.
                mGameFrameTime++;
                if (getCurrentPhaseMgr() != null) {
                    getCurrentPhaseMgr().dataUpdate(mGameFrameTime);
                }
            }
        }

        public boolean isExecuting() {
            return mExecuting;
        }

        public boolean isQuit() {
            return mQuit;
        }

        /**
         * スレッド終了を依頼する.
         */
        public void reqQuit() {
            mQuit = true;
        }
    }

    /**
     * メインループを開始する
     * @return 開始できたか否か
     */
    public boolean startMainLoopThread() {
        // A second start is refused while a loop thread reports it is executing.
        if ((mAppData == null) || isExecutingMainLoopThread()) {
            return false;
        }

        try {
            mMainLoopThread = new MainLoopThread();
            mMainLoopThread.start();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * メインループを停止する
     */
    public void stopMainLoopThread() {
        if (isExecutingMainLoopThread() == true) {
            // Setting the quit flag and then interrupting cuts the frame sleep short so the loop
            // exits promptly. The reference is dropped at once, without waiting for run to return.
            mMainLoopThread.reqQuit();
            mMainLoopThread.interrupt();
            mMainLoopThread = null;
        }
    }

    /**
     * メインループが実行中か否かを調べる
     */
    public boolean isExecutingMainLoopThread() {
        return ((mMainLoopThread != null) && (mMainLoopThread.isExecuting()));
    }

    public boolean sendThreadCommand(int command, int param1, int param2) {
        // Only one command can be pending at a time. The parameters are written before the
        // volatile command field. When the loop thread reads a nonzero command, it therefore also
        // sees these parameter values.
        if (mReqThreadCommand == 0) {
            mReqThreadCommandParam1 = param1;
            mReqThreadCommandParam2 = param2;

            // 最後にコマンドをセットする
            mReqThreadCommand = command;
            return true;
        } else {
            // While an earlier command is still pending, the new one is rejected and the caller
            // must send it again later.
            return false;
        }
    }

    public void onPause() {
        stopMainLoopThread();
    }

    public void onResume() {
        startMainLoopThread();
    }

    public boolean onBackKey() {
        if (getCurrentPhaseMgr() != null) {
            return getCurrentPhaseMgr().onBackKey();
        }

        return false;
    }

    public boolean onMenuKey() {
        if (getCurrentPhaseMgr() != null) {
            return getCurrentPhaseMgr().onMenuKey();
        }

        return false;
    }

    /**
     * アプリ終了フラグを設定する
     */
    public void setFlagAppExit(boolean flagAppExit) {
        mFlagAppExit = flagAppExit;
    }

    /**
     * フェーズ開始時点からの時間を取る
     *
     * @return ミリ秒の時間
     */
    public long getPhaseChangeAbsTime() {
        return mPhaseChangeAbsTime;
    }

    /**
     * ゲームフレーム時間を取る
     *
     * @return フレーム
     */
    public long getGameFrameTime() {
        return mGameFrameTime;
    }

    /**
     * Pause状態を取る
     *
     * @return Pause状態か否かを表すブール
     */
    public boolean isPause() {
        return mPauseFlag;
    }

    /**
     * Pause状態を設定する
     */
    public void setPause(boolean flag) {
        mPauseFlag = flag;
    }

    /**
     * システムPause状態を取る
     *
     * @return Pause状態か否かを表すブール
     */
    public boolean isSysPause() {
        return mSysPauseFlag;
    }

    /**
     * システムPause状態を設定する
     */
    public void setSysPause(boolean flag) {
        mSysPauseFlag = flag;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (getCurrentPhaseMgr() != null) {
            return getCurrentPhaseMgr().onTouchEvent(motionEvent);
        }

        return false;
    }

    /**
     * 描画
     */
    public void onDrawGrp(Canvas canvas, int width, int height) {
        if (getCurrentPhaseMgr() != null) {
            getCurrentPhaseMgr().onDrawGrp(canvas, width, height);
        }
    }

    /** フェーズ取得 */
    public int getPhase() {
        if (getCurrentPhaseMgr() != null) {
            return getCurrentPhaseMgr().getPhase();
        }

        return 0;
    }

    /** 現在のフェーズマネージャーを取得する */
    public PhaseMgrBase getCurrentPhaseMgr() {
        return mCurrentPhaseMgr;
    }

    /**
     * フェーズ変更要求
     */
    public boolean reqChangePhase(int phase) {
        // Only one phase request can be pending, and 0 means none. A second request made before
        // the loop consumes the first returns false. Requesting 0 returns true but changes
        // nothing.
        if (mReqChangePhase == 0) {
            mReqChangePhase = phase;
            return true;
        }
        return false;
    }

    /**
     * 戻るフェーズ変更要求
     */
    public boolean reqRetPhase() {
        if (getCurrentPhaseMgr() != null) {
            // The default return phase is the phase that was active before the current manager was
            // built, as recorded in initPhase.
            return reqChangePhase(getCurrentPhaseMgr().getDefaultRetPhase());
        }

        return false;
    }

    /**
     * フェーズ切り替え処理
     */
    private boolean changePhase(int nextPhase) {
        // Asking for the phase already shown does nothing and leaves the phase-change timestamp
        // unchanged.
        if (getPhase() != nextPhase) {
            mPhaseChangeTime = Funcs.getCurrentTimeMs();

            initPhase(nextPhase);
            return true;
        }
        return false;
    }

    /**
     * フェーズ初期化
     */
    private void initPhase(int nextPhase) {
        mGameFrameTime = 0;

        // The outgoing phase is read before the old manager is released and replaced, so that it
        // can become the new manager's return phase. It is 0 on the first phase.
        int prevPhase = getPhase();
        if (getCurrentPhaseMgr() != null) {
            getCurrentPhaseMgr().release();
        }

        // PHASE_IMAGEVIEW is the only phase that builds a new manager here.
        if (nextPhase == AppStatics.PHASE_IMAGEVIEW) {
            mCurrentPhaseMgr = new PhaseMgrImageView(mAppData);
        }

        if (mMainLoopThread != null) {
            mMainLoopThread.setPriority(Thread.NORM_PRIORITY);
        }

        if (getCurrentPhaseMgr() != null) {
            getCurrentPhaseMgr().init();
            getCurrentPhaseMgr().setDefaultRetPhase(prevPhase);
            // AppData receives COMMAND_INITPHASEMGR only after the new manager has run init and
            // been given its return phase.
            mAppData.sendCommand(AppStatics.COMMAND_INITPHASEMGR);
        }
    }

    /**
     * フェーズ内サブフェーズ取得
     * @return サブフェーズ
     */
    public int getSubPhase() {
        if (getCurrentPhaseMgr() != null) {
            return getCurrentPhaseMgr().getSubPhase();
        }

        return 0;
    }

    /**
     * フェーズ内サブフェーズ変更
     * @param subPhase
     */
    public void changeSubPhase(int subPhase) {
        if (getCurrentPhaseMgr() != null) {
            getCurrentPhaseMgr().reqChangeSubPhase(subPhase);
        }
    }
}
