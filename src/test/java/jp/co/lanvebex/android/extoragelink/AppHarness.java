package jp.co.lanvebex.android.extoragelink;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import android.os.HandlerThread;

import androidx.core.content.FileProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

import host.Host;
import jp.co.lanvebex.android.extoragelink.fragment.AllFileAccessMgr;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mount.MountUsb;
import jp.co.lanvebex.android.extoragelink.mountusb.AOAMountChecker;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.UstorageDeviceInstance;
import jp.co.lanvebex.android.extoragelink.task.TaskServer;

/**
 * Runs the app's screens the way a user does, under Robolectric: the process-wide singletons the
 * app keeps are cleared between tests, taps go through the app's own open delays, and the app's
 * background threads are waited for.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** The phone for this test: the host's providers, the storage, battery and all-files access. */
    public static void boot() {
        Host.boot();
    }

    /**
     * The app's process ends and the app starts again (App.onCreate, through TestApp); what the
     * phone keeps (settings, files, the host's providers) stays.
     */
    public static void restart() {
        Host.app().onTerminate();
        Host.app().onCreate();
    }

    /**
     * On a phone each start of the app is a new process; here all tests share one JVM, so before
     * App.onCreate what the app keeps for the whole process is made anew: the USB manager, the
     * task thread (App starts it once per process), the open-delay flag, the all-files-access
     * offer and FileProvider's roots (each test has its own folders). Called by TestApp.
     */
    static void newProcess() {
        try {
            if (USBFileMgr.getInst() != null) {
                ReflectionHelpers.<AOAMountChecker>getField(USBFileMgr.getInst(), "mAOAMountChecker").release();
            }
            ReflectionHelpers.setStaticField(USBFileMgr.class, "mInstance", null);
            ReflectionHelpers.setStaticField(UstorageDeviceInstance.class, "mUstorageDeviceInstance", null);
            ReflectionHelpers.<AtomicBoolean>getStaticField(MountUsb.class, "_wait").set(false);
            ReflectionHelpers.<AtomicBoolean>getStaticField(Effect.class, "_busy").set(false);
            ReflectionHelpers.<AtomicReference<?>>getStaticField(MountExternal.class, "_uri").set(null);
            ReflectionHelpers.<AtomicReference<?>>getStaticField(MountFolder.class, "_uris").set(null);
            AllFileAccessMgr.resetFlag();
            ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
            Field thread = TaskServer.class.getDeclaredField("_thread");
            Constructor<?> create = Class.forName(TaskServer.class.getName() + "$Thread").getDeclaredConstructor();
            create.setAccessible(true);
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            // null until TaskServer is first loaded, when it makes its own thread
            HandlerThread old = (HandlerThread) unsafe.getObject(unsafe.staticFieldBase(thread), unsafe.staticFieldOffset(thread));
            if (old != null) {
                old.quit();
                unsafe.putObject(unsafe.staticFieldBase(thread), unsafe.staticFieldOffset(thread), create.newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * ART lets EventBus call the public onEvent of the app's anonymous subscribers (NoticeServer,
     * MountFolder, MountWaiter); the JVM refuses a reflective call into a non-public class unless
     * the method is opened. Called by TestApp after App.onCreate subscribed them.
     */
    static void openSubscribers() {
        Map<Class<?>, List<Object>> subscriptions = ReflectionHelpers.getField(EventBus.getDefault(), "subscriptionsByEventType");
        for (List<Object> list : subscriptions.values()) {
            for (Object subscription : list) {
                ReflectionHelpers.<Method>getField(ReflectionHelpers.getField(subscription, "subscriberMethod"), "method").setAccessible(true);
            }
        }
    }

    /** The process ends: nothing stays subscribed to the event bus. Called by TestApp. */
    static void endProcess() {
        EventBus bus = EventBus.getDefault();
        Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            bus.unregister(subscriber);
        }
        // posts from other threads that this main looper never ran would keep the bus's
        // main-thread poster waiting for them, with no later post delivered
        Object poster = ReflectionHelpers.getField(bus, "mainThreadPoster");
        synchronized (poster) {
            while (ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(poster, "queue"), "poll") != null) {
                continue;
            }
            ReflectionHelpers.setField(poster, "handlerActive", false);
        }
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
