package jp.co.lanvebex.android.extoragelink;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import android.os.HandlerThread;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

import host.Host;
import jp.co.lanvebex.android.extoragelink.fragment.AllFileAccessMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;

/**
 * Runs the app's screens the way a user does, under Robolectric: the process-wide singletons the
 * app keeps are cleared between tests, taps go through the app's own open delays, and the app's
 * background threads are waited for.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /**
     * A fresh phone: the host's providers, and none of the previous test's app-wide state. On a
     * phone each start is a new process; here all tests share one, so what the app keeps for the
     * whole process is made anew: the USB manager, the task thread (App starts it once per
     * process), the open-delay flag, the all-files-access offer and the event bus's subscribers.
     */
    public static void boot() {
        try {
            ReflectionHelpers.setStaticField(USBFileMgr.class, "mInstance", null);
            ReflectionHelpers.<AtomicBoolean>getStaticField(Effect.class, "_busy").set(false);
            AllFileAccessMgr.resetFlag();
            Field thread = TaskServer.class.getDeclaredField("_thread");
            Constructor<?> create = Class.forName(TaskServer.class.getName() + "$Thread").getDeclaredConstructor();
            create.setAccessible(true);
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            ((HandlerThread) unsafe.getObject(unsafe.staticFieldBase(thread), unsafe.staticFieldOffset(thread))).quit();
            unsafe.putObject(unsafe.staticFieldBase(thread), unsafe.staticFieldOffset(thread), create.newInstance());
            Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
            for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
                EventBus.getDefault().unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Host.boot();
    }

    /** Runs the main thread for ms of clock time (the app's open delays are 100-200 ms). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void tap(View view) {
        view.performClick();
        idle(500);
    }

    /** Waits up to 20 s for the app's own threads while the main thread runs. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
