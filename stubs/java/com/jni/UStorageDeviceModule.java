package com.jni;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

import com.jni.AOADeviceHandle.AOADevicePlugHandle;

/**
 * Stand-in for the module of the native USB storage SDK (com.jni, not available). The disk that
 * the real module reaches over the accessory is served here by the stand-in native libraries of
 * AOADev (stubs/native) from the disk image file that the system property "aoa.disk.image" (or
 * else the environment variable AOA_DISK_IMAGE) names. This module only reports the file-system
 * start-up to the callback, when one is given.
 */
public class UStorageDeviceModule {

	public static final String IMAGE_PROPERTY = "aoa.disk.image";
	public static final String IMAGE_ENV = "AOA_DISK_IMAGE";

	private static final int EVENT_INITEND = 1;
	private static final int CODE_SUCC = 0;
	private static final int CODE_ERR = 10;
	private static final int KIND_AOA = 1;

	private static UStorageDeviceModule sInstance;

	public static synchronized UStorageDeviceModule getInstance() {
		if (sInstance == null) {
			sInstance = new UStorageDeviceModule();
		}
		return sInstance;
	}

	private UStorageDeviceModule() {
	}

	public synchronized void initUStorageDeviceModuleWithAOA(Context context, UsbAccessory accessory,
			AOADevicePlugHandle.IFileSystemInitSucc callback) {
		// the disk behind the accessory is the image: nothing to attach
		if (callback != null) {
			callback.fileSystemInitType(EVENT_INITEND, isImageReadable() ? CODE_SUCC : CODE_ERR, KIND_AOA);
		}
	}

	/**
	 * The SDK's own virtual disk: here the image serves as that disk too.
	 */
	public synchronized void initUStorageDeviceModuleWithVirtualDisk() {
	}

	/**
	 * Nothing is held open by this module; AOADev's natives keep the image.
	 */
	public synchronized void destoryUStorageDeviceModule() {
	}

	private static boolean isImageReadable() {
		String path = System.getProperty(IMAGE_PROPERTY);
		if (path == null || path.isEmpty()) {
			path = System.getenv(IMAGE_ENV);
		}
		return path != null && !path.isEmpty() && new java.io.File(path).canRead();
	}
}
