/*
 * Wraps a native storage library, loaded when the class loads, and runs its device initialization
 * on a background thread that reports the outcome through OnInitListener. A shared flag records
 * whether initialization already succeeded. When the flag is set, the thread only refreshes
 * status, block count and block size. Otherwise it checks for a connected accessory, attaches
 * through UstorageDeviceInstance, runs the native setup and status queries, and then sets the
 * flag. AOAMountChecker clears the flag when the mounted URI disappears, so the next initDeviceSDK
 * call attaches again.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class AOADev {

    private Context mContext = null;
    private Handler mHandler = null;

    /**
     * Read by each InitializeThread to choose between the refresh path and the attach path. It
     * becomes true only after an attach returns a positive result and false again when the mount
     * checker sees the URI vanish.
     */
    private boolean mInitialized_UstorageDeviceInstance = false;

    public AOADev(Context context){
        mContext = context;
        // The Handler binds to the looper of the constructing thread, so the constructor must run
        // on a thread that has a Looper. dbgToast posts its toasts there.
        mHandler = new Handler();
    }

    public boolean isInitialized_UstorageDeviceInstance() {
        return mInitialized_UstorageDeviceInstance;
    }

    public void setInitialized_UstorageDeviceInstance(boolean initialized_UstorageDeviceInstance) {
        mInitialized_UstorageDeviceInstance = initialized_UstorageDeviceInstance;
    }

    private Context getContext(){
        return mContext;
    }

    /**
     * Posts through the Handler, so the toast is shown on the constructing thread's looper even
     * when this is called from a worker thread.
     */
    private void dbgToast(String string){

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An interruption is swallowed, so the sleep can end early without the caller knowing.
     */
    private void sleeping(long time){
        try {Thread.sleep(time);}
        catch (Exception e){}
    }

    //----- 初期化
    public interface OnInitListener{
        /**
         * Called on the InitializeThread, not the UI thread, with true when the device was already
         * initialized or the attach succeeded.
         */
        void onInit(boolean result);
    }

    private class InitializeThread extends Thread{
        public InitializeThread(){
        }
        public OnInitListener mListener = null;
        public void run(){


            // These start values survive into the final log line when no attach or query runs, for
            // example result stays -100 when no accessory is connected.
            int result = -100;
            int status = -11111;
            long blocknum = 0;
            int blocksize = 0;
            int updatestatus = 0;

            DbgMgr.output("initDeviceSDK-start");



            boolean r = false;
            String errorCode = "";

            boolean bInit = false;

            // The native init state is only logged, and the branch below depends on the Java-side
            // flag alone.
            final int isinit = isInit();

            DbgMgr.output("isInit -> "+ isinit);
            DbgMgr.output("isInitialized_UstorageDeviceInstance -> "+ isInitialized_UstorageDeviceInstance());

            if (isInitialized_UstorageDeviceInstance()) {
                DbgMgr.output("initDeviceSDK-初期化済み?");

                updatestatus = updateDeviceStatus();
                status = getDeviceStatus();
                blocknum = getBlockNum();
                blocksize = getBlockSize();
                DbgMgr.output("getDeviceStatus -> status = " + status);

                DbgMgr.output("getBlockNum -> " + blocknum);
                DbgMgr.output("getBlockSize -> " + blocksize);
                bInit = true;
                r = true;
            }

            if (!bInit) {


                try {
                    // With no accessory connected, r stays false, so the listener receives false
                    // and the flag is left unset.
                    if (USBFileMgr.getConnectedUsbAccessory(getContext()) == null) {
                        // AOA未接続。
                    }
                    else {
                        DbgMgr.output("tryAttachDeviceHandle -> ");
                        result = UstorageDeviceInstance.getInstance().tryAttachDeviceHandle(mContext, null);
                        // Waits 800 ms after the attach before any further native call is made.
                        Funcs.sleep(800); // ★とりあえず、、、
                        DbgMgr.output("tryAttachDeviceHandle -result-------> " + result);

                        // Any positive attach result counts as success whatever the later queries
                        // return; for example result 1 with status -1 still gives r = true.
                        if (result > 0) {
                            // アタッチ成功の時点で成功扱い
                            r = true;

                            DbgMgr.output("initDeviceCommandDll -> ");
                            DbgMgr.output("initDeviceCommandDll -result-------> " + initDeviceCommandDll(""));

                            updatestatus = updateDeviceStatus();

                            status = getDeviceStatus();

                            int testRead = testReadSpeed();

                            DbgMgr.output("getDeviceStatus -> status = " + status);
                            DbgMgr.output("updatestatus = " + updatestatus);

                            int lun = getLun();
                            DbgMgr.output("getLun -> " + lun);

                            blocknum = getBlockNum();
                            DbgMgr.output("getBlockNum -> " + blocknum);

                            blocksize = getBlockSize();
                            DbgMgr.output("getBlockSize -> " + blocksize);

                            DbgMgr.output("testRead -> " + testRead);

                            // The flag is set last. If a later native call throws, r is already
                            // true, so the listener still gets true while the flag stays false.
                            setInitialized_UstorageDeviceInstance(true);
                        }
                    }

                } catch (Exception e) {
                    // The exception text only reaches the final log line, and the listener is
                    // still called below.
                    errorCode = ""+e;
                }

            }


            if (mListener != null){
                mListener.onInit(r);
            }

            DbgMgr.output("initDeviceSDK result=" + r + "  r=" + result + "status="+status + "   " + errorCode);
        }
    }

    /**
     * Returns at once. Each call starts a separate thread, so two calls made close together can
     * run their attach steps at the same time.
     */
    public void initDeviceSDK(OnInitListener listener){
        DbgMgr.output("initDeviceSDK");
        InitializeThread thread = new InitializeThread();
        thread.mListener = listener;
        thread.start();
    }

    static {
        // Runs once when the class loads. A missing library raises UnsatisfiedLinkError there,
        // before any native method can be called.
        System.loadLibrary("UStorageDeviceFS");
        System.loadLibrary("UStorageTest");
    }

    public native int initDeviceCommandDll(String description);

    public native int updateDeviceStatus();

    public native int getLun();

    public native int getDeviceStatus();

    public native long getBlockNum();

    public native int getBlockSize();

    public native int testReadSpeed();
    public native int testWrite();

    public native int isInit();

    public native long readSector(long sector_index, int sector_count, byte[] ret_buff);

    public native long writeSector(long sector_index, int sector_count, byte[] ret_buff);
}
