package jp.co.lanvebex.android.extoragelink;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import android.os.HandlerThread;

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

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import sun.misc.Unsafe;

import host.Host;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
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

    /**
     * A fresh phone: the host's providers, and none of the previous test's app-wide state (that
     * is dropped by NewProcess, before App starts).
     */
    public static void boot() {
        // Android's runtime lets the bus call a public method of the app's anonymous subscribers;
        // the JVM only once it is made accessible (the bus keeps one Method per class)
        Map<Class<?>, List<Object>> subscriptions = ReflectionHelpers.getField(EventBus.getDefault(), "subscriptionsByEventType");
        for (List<Object> list : subscriptions.values()) {
            for (Object subscription : list) {
                ReflectionHelpers.<Method>getField(ReflectionHelpers.getField(subscription, "subscriberMethod"), "method").setAccessible(true);
            }
        }
        Host.boot();
    }

    /**
     * On a phone each start is a new process; here all tests share one, so before App starts for
     * the next test (Robolectric calls this plugin first, META-INF/services) what the app keeps
     * for the whole process is made anew: the USB manager and its mount checker, the accessory
     * holder, the mount and its AOA wait, the task thread (App starts it), the open-delay flag and
     * the event bus's subscribers (App registers its own again) and main-thread posts.
     */
    public static final class NewProcess implements TestEnvironmentLifecyclePlugin {

        @Override
        public void onSetupApplicationState() {
            try {
                Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                unsafe = (Unsafe) theUnsafe.get(null);
                if (used(USBFileMgr.class) && USBFileMgr.getInst() != null) {
                    ReflectionHelpers.<AOAMountChecker>getField(USBFileMgr.getInst(), "mAOAMountChecker").release();
                    ReflectionHelpers.setStaticField(USBFileMgr.class, "mInstance", null);
                }
                if (used(UstorageDeviceInstance.class)) {
                    ReflectionHelpers.setStaticField(UstorageDeviceInstance.class, "mUstorageDeviceInstance", null);
                }
                if (used(MountExternal.class)) {
                    ReflectionHelpers.<AtomicReference<?>>getStaticField(MountExternal.class, "_uri").set(null);
                }
                if (used(MountFolder.class)) {
                    ReflectionHelpers.<AtomicReference<?>>getStaticField(MountFolder.class, "_uris").set(null);
                }
                if (used(MountUsb.class)) {
                    ReflectionHelpers.<AtomicBoolean>getStaticField(MountUsb.class, "_wait").set(false);
                }
                if (used(Effect.class)) {
                    ReflectionHelpers.<AtomicBoolean>getStaticField(Effect.class, "_busy").set(false);
                }
                if (used(TaskServer.class)) {
                    Field thread = TaskServer.class.getDeclaredField("_thread");
                    Constructor<?> create = Class.forName(TaskServer.class.getName() + "$Thread").getDeclaredConstructor();
                    create.setAccessible(true);
                    ((HandlerThread) unsafe.getObject(unsafe.staticFieldBase(thread), unsafe.staticFieldOffset(thread))).quit();
                    unsafe.putObject(unsafe.staticFieldBase(thread), unsafe.staticFieldOffset(thread), create.newInstance());
                }
                if (used(EventServer.class)) {
                    EventBus bus = ReflectionHelpers.getStaticField(EventServer.class, "_bus");
                    Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
                    for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
                        bus.unregister(subscriber);
                    }
                    // posts from other threads that the previous main looper never ran would keep
                    // the bus's main-thread poster waiting for them, with no later post delivered
                    Object poster = ReflectionHelpers.getField(bus, "mainThreadPoster");
                    synchronized (poster) {
                        while (ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(poster, "queue"), "poll") != null) {
                            continue;
                        }
                        ReflectionHelpers.setField(poster, "handlerActive", false);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        private Unsafe unsafe;

        /** whether an earlier test ran the class's static set-up (here, before a looper, none may run) */
        @SuppressWarnings("removal")
        private boolean used(Class<?> type) {
            return !unsafe.shouldBeInitialized(type);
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
