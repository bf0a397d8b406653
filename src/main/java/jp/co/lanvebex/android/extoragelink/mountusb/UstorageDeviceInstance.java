/*
 * Finds one of two known USB accessories through the platform UsbManager, gets the user's
 * permission for it, and hands it to UStorageDeviceModule together with a stored file-system
 * callback; a virtual-disk path reports progress through the same callback instead. The shared
 * instance comes from getInstance. Callers register the permission receiver, then call init or
 * tryAttachDeviceHandle, which set mUsbManager for the later steps. When permission is missing, a
 * request goes out with mPermissionIntent, and the work resumes in mAOAReceiver once the system
 * broadcasts the answer; without a registered receiver that answer is not handled here.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;

import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UstorageDeviceInstance {
    public static final boolean DEVICE_VIRTUAL = false;
    public static final boolean DEVICE_AOA = true;

    public static final String ACTION_USB_PERMISSION = "wfd.action.USB_PERMISSION";
    public static final String ACTION_AOA_PERMISSION = "com.smartdisk2.application.action.USB_PERMISSION";

    public static final String MANUFACTURER1 = "VELBEMEX";//型番：ELP-SHUUBK
    public static final String MODEL1 = "ELP-SHUUBK";//型番：ELP-SHUUBK
    public static final String VERSION1 = "4.000.000";

    public static final String MANUFACTURER2 = "LANVEBEX";//型番：LHD-PSAU3BK
    public static final String MODEL2 = "LHD-PSAU3BK";//型番：LHD-PSAU3BK
    public static final String VERSION2 = "4.000.000";

    public static final String SAVW_FILE_SYSTEM = "SAVW_FILE_SYSTEM";
    /**
     * Progress codes passed as the first argument of fileSystemInitType, chained from SHOWING_PAGE
     * when the class loads: SHOWING_PAGE 0, FILESYSTEM_INITEND 1, FILESYSTEM_INIT_SD_END 5,
     * DEVICE_PULLOUT 3 and DEVICE_SD_PULLOUT 7.
     */
    public static int SHOWING_PAGE = 0;
    public static int FILESYSTEM_INITEND = SHOWING_PAGE + 1;
    public static int FILESYSTEM_INIT_SD_END = FILESYSTEM_INITEND + 4;
    public static int DEVICE_PULLOUT = FILESYSTEM_INIT_SD_END - 2;
    public static int DEVICE_SD_PULLOUT = FILESYSTEM_INIT_SD_END + 2;

    /**
     * Result codes passed alongside: 0 for success, -2 when permission is refused or no accessory
     * is found, and FILESYSTEM_INITEND_ERR, which is 1 + 9 = 10.
     */
    public static int INIT_FILESYSTEM_SUCC = 0;
    public static int DEVICE_REQUEST_ERROR = -2;
    public static int FILESYSTEM_INITEND_ERR = FILESYSTEM_INITEND + 9;

    private static Lock mLock = new ReentrantLock();
    private static UstorageDeviceInstance mUstorageDeviceInstance;

    public static UstorageDeviceInstance getInstance() {
        return getInstance(false);
    }

    /**
     * With reinit the old instance is dropped and a fresh one built, so its receiver flag,
     * callback and permission intent start empty; without it the lock is taken only while no
     * instance exists yet, and the null check is repeated after locking.
     */
    public static UstorageDeviceInstance getInstance(boolean reinit) {
        if (mUstorageDeviceInstance == null || reinit) {
            mLock.lock();
            if (reinit) {
                mUstorageDeviceInstance = null;
            }
            if (mUstorageDeviceInstance == null) {
                mUstorageDeviceInstance = new UstorageDeviceInstance();
            }
            mLock.unlock();
        }
        return mUstorageDeviceInstance;
    }

    private UstorageDeviceInstance() {
    }

    private UsbManager mUsbManager;
    private AOADevicePlugHandle.IFileSystemInitSucc mIFileSystemInitSucc;

    private PendingIntent mPermissionIntent;
    private boolean isPullOut = true;
    private boolean mRegisteredReceiver = false;

    private OnAoaPermissionListener mOnAoaPermissionListener = null;

    public interface OnAoaPermissionListener {
        void onReceive();
    }

    public void setOnAoaPermissionListener(OnAoaPermissionListener onAoaPermissionListener) {
        mOnAoaPermissionListener = onAoaPermissionListener;
    }

    /**
     * Returns true when nothing must be waited for: either no matching accessory is attached or
     * permission is already held. It returns false only after sending a permission request, whose
     * answer arrives later as an ACTION_AOA_PERMISSION broadcast. It does not start the device
     * module itself.
     */
    public boolean init(Context context, OnAoaPermissionListener onAoaPermissionListener) {
        boolean isSuccess = false;
        setOnAoaPermissionListener(onAoaPermissionListener);
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory usbAccessory = acceptAOADeviceInfo(mUsbManager);
        Intent intent = new Intent(ACTION_AOA_PERMISSION).setPackage(context.getPackageName());
        // The intent names this package and is mutable because the system adds the accessory and
        // the granted flag as extras when it answers; requestPermissionHandler reads both.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        if (usbAccessory != null) {
            if (!mUsbManager.hasPermission(usbAccessory)) {
                mUsbManager.requestPermission(usbAccessory, mPermissionIntent);
            } else {
                isSuccess = true;
            }
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Reuses the callback from the previous call, which is null if none was ever stored, and drops
     * the status result.
     */
    public void tryAttachDeviceHandle(Context context) {
        tryAttachDeviceHandle(context, mIFileSystemInitSucc);
    }

    /**
     * Returns 100 when a matching accessory is present and attaching has begun, otherwise 0; 100
     * does not mean the module is ready, since a pending permission request defers that to
     * mAOAReceiver. The callback is stored first so the receiver and initVirtualDiskDeviceModule
     * can use it later.
     */
    public int tryAttachDeviceHandle(Context context, AOADevicePlugHandle.IFileSystemInitSucc callback) {
        int temp = 0;
        mIFileSystemInitSucc = callback;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory usbAccessory = acceptAOADeviceInfo(mUsbManager);
        if (usbAccessory != null) {
            initAOADeviceModule(context);
            temp = 100;//usb_aoa_successful = TRUE
        }
        return temp;
    }

    /**
     * Locks this instance while tearing down the module; because mPermissionIntent is cleared,
     * init or initAOADeviceModule must build a new one before the next permission request.
     */
    public void destroyDeviceModule() {
        synchronized (this) {
            UStorageDeviceModule.getInstance().destoryUStorageDeviceModule();
            mPermissionIntent = null;
        }
    }

    public void registerReceiver(Context context) {
        registerAOAReceiver(context);
    }

    public void unRegisterReceiver(Context context) {
        unRegisterAOAReceiver(context);
    }

    /**
     * Needs a callback stored by an earlier tryAttachDeviceHandle. It blocks the calling thread
     * for 500 ms, so keep it off the main thread. It reports start (0), then SD end (5), then end
     * (1) with code 10.
     */
    public void initVirtualDiskDeviceModule() {
        mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEM_SUCC, 2);
        UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithVirtualDisk();
        SystemClock.sleep(500);
        mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INIT_SD_END, INIT_FILESYSTEM_SUCC, 2);
        mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND, FILESYSTEM_INITEND_ERR, 2);
    }

    /**
     * Static so the receiver and both init paths share one match rule. The version is logged but
     * not compared. A null list, which the platform returns when no accessory is attached, gives
     * null, as does a list with no match.
     */
    public static UsbAccessory acceptAOADeviceInfo(UsbManager usbManager) {
        UsbAccessory usbAccessory = null;
        UsbAccessory[] usbAccessoryList = usbManager.getAccessoryList();
        if (usbAccessoryList != null) {
            for (UsbAccessory ua : usbAccessoryList) {
                String manufacturer = ua.getManufacturer();
                String model = ua.getModel();
                String version = ua.getVersion();
                DbgMgr.output("+++++++++++++++++++++++++++++++++++++");
                DbgMgr.output("manufacturer = " + manufacturer);
                DbgMgr.output("model = " + model);
                DbgMgr.output("version = " + version);
                DbgMgr.output("+++++++++++++++++++++++++++++++++++++");
                // && binds tighter than ||, so each manufacturer must come with its own model, and
                // the first such accessory in the list wins.
                if (MANUFACTURER1.equals(manufacturer) && MODEL1.equals(model) || MANUFACTURER2.equals(manufacturer) && MODEL2.equals(model)) {
                    usbAccessory = ua;
                    break;
                }
            }
        }
        return usbAccessory;
    }

    public void initAOADeviceModule(Context context) {
        DbgMgr.output("++initAOADeviceModule - start");
        Intent intent = new Intent(ACTION_AOA_PERMISSION).setPackage(context.getPackageName());
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        if (mPermissionIntent == null) {
            DbgMgr.output("++initAOADeviceModule - end1");
            return;
        }
        detectUsbDeviceState(context);
        DbgMgr.output("++initAOADeviceModule - end2");
    }

    /**
     * Uses mUsbManager, so init or tryAttachDeviceHandle must have set it first.
     */
    private void detectUsbDeviceState(Context context) {
        DbgMgr.output("++detectUsbDeviceState - start");
        UsbAccessory usbAccessory = acceptAOADeviceInfo(mUsbManager);
        if (usbAccessory != null) {
            attachAOADeviceHandle(usbAccessory, context);
        }
        DbgMgr.output("++detectUsbDeviceState - end");
    }

    /**
     * Both outcomes meet in initAOADeviceHandle: at once here when permission is held, or later
     * from requestPermissionHandler after the user grants it.
     */
    private void attachAOADeviceHandle(UsbAccessory usbAccessory, Context context) {
        DbgMgr.output("++attachAOADeviceHandle - start");
        if (mUsbManager.hasPermission(usbAccessory)) {
            initAOADeviceHandle(context, usbAccessory);
        } else {
            mUsbManager.requestPermission(usbAccessory, mPermissionIntent);
        }
        DbgMgr.output("++attachAOADeviceHandle - end");
    }

    /**
     * Hands the module the callback that tryAttachDeviceHandle last stored; if only init has run,
     * it is still null.
     */
    private void initAOADeviceHandle(Context context, UsbAccessory usbAccessory) {
        DbgMgr.output("++initAOADeviceHandle>> - start");

        UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithAOA(context, usbAccessory, mIFileSystemInitSucc);

        DbgMgr.output("++initAOADeviceHandle>> - end");
    }

    /**
     * Registered by registerAOAReceiver for ACTION_AOA_PERMISSION only; the listener from init is
     * called after each delivered broadcast, whether permission was granted or not.
     */
    private final BroadcastReceiver mAOAReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_AOA_PERMISSION.equals(action)) {
                // This locks the receiver object, not the instance that destroyDeviceModule locks.
                synchronized (this) {
                    requestPermissionHandler(context, intent);
                }
            }
            if (mOnAoaPermissionListener != null) {
                mOnAoaPermissionListener.onReceive();
            }
        }

        private void requestPermissionHandler(Context context, Intent intent) {
            // The accessory extra may be absent, so the attached list is scanned again as a
            // fallback.
            UsbAccessory usbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            if (usbAccessory == null) {
                usbAccessory = acceptAOADeviceInfo(mUsbManager);
            }
            // A missing granted extra counts as refused. A refusal, or a grant with no manager or
            // accessory, reports DEVICE_REQUEST_ERROR (-2) as both code and result, with 1 as the
            // last argument, and starts nothing.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                if (mUsbManager == null || usbAccessory == null) {
                    if (mIFileSystemInitSucc != null) {
                        mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 1);
                    }
                    return;
                }
                initAOADeviceHandle(context, usbAccessory);
            } else {
                if (mIFileSystemInitSucc != null) {
                    mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 1);
                }
            }
        }
    };

    /**
     * Sets the flag so unRegisterAOAReceiver only unregisters after a registration has happened.
     */
    private void registerAOAReceiver(Context context) {
        IntentFilter ifilter = new IntentFilter(ACTION_AOA_PERMISSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(mAOAReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mAOAReceiver, ifilter);
        }
        mRegisteredReceiver = true;
    }

    /**
     * The flag keeps a second call, or a call before any registration, from unregistering a
     * receiver the context does not hold, which the platform rejects with an exception.
     */
    private void unRegisterAOAReceiver(Context context) {
        if (mAOAReceiver != null) {
            if (mRegisteredReceiver == true) {
                context.unregisterReceiver(mAOAReceiver);
            }
            mRegisteredReceiver = false;
        }
    }

}
