/*
 * Opens a wait window when a USB accessory or device attach intent arrives: it sets a flag, posts
 * EventMount.Usb, and schedules a main-looper message. When that message is handled, End clears
 * the flag and posts EventMount.Usb(false). A new attach cancels any pending message and restarts
 * the window.
 */
package jp.co.lanvebex.android.extoragelink.mount;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.lanvebex.android.extoragelink.event.EventMount;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;

/**
 * USBデバイスのアタッチ処理を中継します。
 */
public class MountUsb
{
	/**
	 * Delay in milliseconds; device attaches wait 3000 ms and accessory attaches wait 6000 ms.
	 */
	private static final long INTERVAL = 3000;

	private static final Handler _handler = new Handler(Looper.getMainLooper(), new End());

	/**
	 * USBデバイスのアタッチ中を示します。
	 */
	private static final AtomicBoolean _wait = new AtomicBoolean();

	private static class End implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message msg) {
			DbgMgr.output("MountUsb.End------------------");
			// Clears the flag before posting, so subscribers see isWait() as false.
			_wait.set(false);
			EventServer.post
			(
				new EventMount.Usb(false)
			);
			return true;
		}

	}

	/**
	 * USBデバイスのアタッチを待ちます。
	 * @param intent アタッチ情報。
	 */
	public static void await(@Nullable Intent intent)
	{
		DbgMgr.output("MountUsb.await --- start");
		// A null intent is ignored, and so is any intent whose action is not one of the two attach
		// actions.
		if (intent == null) {
			DbgMgr.output("MountUsb.await  -- end(2)");
			return;
		}

		if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction())
				|| UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
		{
			DbgMgr.output("MountUsb.await -- usb or aoa attached");

			long interval;
			if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction())) {
				DbgMgr.output("MountUsb.await --- AOA");
				interval = INTERVAL * 2; //AOAは2倍の時間待つ
			} else {
				DbgMgr.output("MountUsb.await --- OTG");
				interval = INTERVAL;
			}

			//一定時間後に待機を終了する。
			_handler.removeCallbacksAndMessages(null);
			boolean wait = _handler.sendEmptyMessageDelayed(0, interval);
			// The flag is true only if the delayed message was queued, so it never stays set
			// without a message to clear it.
			_wait.set(wait);
			EventServer.post
			(
				new EventMount.Usb(isWait())
			);
		}
		DbgMgr.output("MountUsb.await  -- end");
	}

	/**
	 * USBデバイスのアタッチ中を判定します。
	 * @return true=USBデバイスのアタッチ中。
	 */
	public static boolean isWait()
	{
		return _wait.get();
	}

}
