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
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

import host.Host;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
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
     * A new process before each test (a Robolectric plugin, named in
     * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin): Robolectric
     * then creates App, whose onCreate starts the app's servers again. Before the first test of a
     * sandbox the app has not run yet, so there is nothing to clear.
     */
    public static final class NewProcess implements TestEnvironmentLifecyclePlugin {
        private static boolean _ran;

        @Override
        public void onSetupApplicationState() {
            if (_ran) {
                clear();
            }
            _ran = true;
        }
    }

    /**
     * A fresh phone: the host's providers, and none of the previous test's app-wide state. On a
     * phone each start is a new process; here all tests share one, so what the app keeps for the
     * whole process is made anew (the USB manager, the mounts, the task thread, the open-delay flag
     * and the event bus's subscribers), and the app's start (App.onCreate) runs again. Called again
     * within a test it is a restart: what the phone keeps (settings, files, the host's providers)
     * stays.
     */
    public static void boot() {
        clear();
        Host.boot();
        Host.app().onCreate();
        try {
            // ART lets the bus call a public method of a class that is not public (the app's
            // anonymous subscribers); the JVM wants such methods made accessible.
            Map<Class<?>, List<?>> cache = ReflectionHelpers.getStaticField(Class.forName("org.greenrobot.eventbus.SubscriberMethodFinder"), "METHOD_CACHE");
            for (List<?> methods : cache.values()) {
                for (Object method : methods) {
                    ReflectionHelpers.<Method>getField(method, "method").setAccessible(true);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clears what the app keeps for the whole process; App.onCreate starts it again. */
    private static void clear() {
        try {
            ReflectionHelpers.setStaticField(USBFileMgr.class, "mInstance", null);
            ReflectionHelpers.<AtomicBoolean>getStaticField(Effect.class, "_busy").set(false);
            ReflectionHelpers.<AtomicReference<?>>getStaticField(MountExternal.class, "_uri").set(null);
            ReflectionHelpers.<AtomicReference<?>>getStaticField(MountFolder.class, "_uris").set(null);
            Field thread = TaskServer.class.getDeclaredField("_thread");
            Constructor<?> create = Class.forName(TaskServer.class.getName() + "$Thread").getDeclaredConstructor();
            create.setAccessible(true);
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            ((HandlerThread) unsafe.getObject(unsafe.staticFieldBase(thread), unsafe.staticFieldOffset(thread))).quit();
            unsafe.putObject(unsafe.staticFieldBase(thread), unsafe.staticFieldOffset(thread), create.newInstance());
            // EventServer installs the default bus, so it is made first
            EventBus bus = ReflectionHelpers.getStaticField(EventServer.class, "_bus");
            Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
            for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
                bus.unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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
