/*
 * Polls, once a second on a background thread, whether the URI last given to set() exists. When
 * the answer changes, it notifies content observers and updates MountExternal. On a disappearance
 * it also clears the AOADev and MLFS initialization flags, so the next initialization attaches
 * again. init() asks any previous poller to stop before starting a new one.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicReference;

import jp.co.lanvebex.android.extoragelink.mount.MountExternal;

public class AOAMountChecker {
    private Context mContext = null;
    /**
     * Atomic so that set() can be called from any thread while the polling thread reads the latest
     * value on each pass.
     */
    private AtomicReference<Uri> mUri = new AtomicReference<Uri>();
    private CheckThread mCheckThread = null;

    public AOAMountChecker(Context context){
        mContext = context;
    }

    private Context getContext(){
        return mContext;
    }

    /**
     * The previous thread is only asked to quit and may stay in its current one-second sleep while
     * the new thread starts.
     */
    public void init(){
        release();
        try {
            mCheckThread = new CheckThread();
            // Priority 3 is below Thread.NORM_PRIORITY (5), so polling yields to normal-priority
            // work.
            mCheckThread.setPriority(3);
            mCheckThread.start();
        } catch (Exception e){
            DbgMgr.output("Exception! CheckThread.start");
        }
    }

    public void release(){
        if (mCheckThread != null) {
            mCheckThread.quit();
            mCheckThread = null;
        }
    }

    public void set(Uri uri){
        mUri.set(uri);
    }

    public Uri get(){
        return mUri.get();
    }

    /**
     * Failures are logged and swallowed so that the polling loop keeps running.
     */
    private void post(Uri uri){
        DbgMgr.output("AOAMountChecker.post( " + uri);
        try {
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e){
            DbgMgr.output("Exception! AOAMountChecker.post");
        }
    }

    private class CheckThread extends Thread {
        private volatile boolean mQuit = false;
        private boolean mExecuting = false;

        public CheckThread() {
        }

        public void run() {
            mExecuting = true;

            DbgMgr.output("CheckThread.run - start ------- ");

            // A state of 1 means the URI exists and -1 means it is missing. oldState 0 marks the
            // first pass, so nothing is posted for the initial state; for example exists, exists,
            // missing posts only on the third pass.
            int state = 0;
            int oldState = 0;
            while (!mQuit) {
                Uri uri = get();
                if (USBFileMgr.isExist(uri)){
                    state = 1; // 存在
                }
                else{
                    state = -1; // 未存在
                }

                if (oldState != 0) {
                    // マウントが変わった
                    if (state != oldState) {
                        DbgMgr.output("CheckThread.run... change state!!   state=" + state + "   oldState=" + oldState);

                        // Both flags are cleared before anything is posted, so the next
                        // initDeviceSDK takes the attach path rather than the already-initialized
                        // refresh path.
                        if (state == -1) {
                            // マウント解除。
                            // マウント解除時には AOAを初期化しておく。
                            if (USBFileMgr.getInst() != null) {
                                if (USBFileMgr.getInst().getAOADev() != null) {
                                    // マウント解除時には AOAを初期化しておく。
                                    USBFileMgr.getInst().getAOADev().setInitialized_UstorageDeviceInstance(false);
                                    USBFileMgr.getInst().setInitMlfs(false);
                                }
                            }
                        }


                        // On unmount observers are notified before MountExternal is cleared. On
                        // mount MountExternal is set before observers are notified.
                        if (state == -1) {
                            // 存在しないことを通知。
                            post(uri);
                            // マウント解除通知
                            MountExternal.seturi(null);
                        } else {
                            // マウント通知
                            MountExternal.seturi(uri);
                            // 変化を通知
                            post(uri);
                        }
                    }
                }

                // Checking here lets a quit that arrives during the existence check exit without
                // another one-second sleep. A quit that arrives during the sleep is seen at the
                // loop condition.
                if (mQuit){
                    break;
                }
                sleeping(1000);

                oldState = state;
            }

            DbgMgr.output("CheckThread.run - end ------- ");

            mExecuting = false;
        }

        /**
         * Only sets the flag: the thread is neither interrupted nor joined, so it ends after at
         * most one more sleep.
         */
        private void quit(){
            mQuit = true;
        }

        private void sleeping(long time){
            try {Thread.sleep(time);} catch (Exception e){}
        }
    }

}
