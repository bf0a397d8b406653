/*
 * The start (not a test): Robolectric is the app's host. It boots the app as the manifest declares
 * it (App, then the launcher activity; with -Daoa.disk.image=<image> the stand-in accessory is
 * plugged in first and the launcher gets USB_ACCESSORY_ATTACHED, as the system sends it; with
 * -Dstick.folder=<folder> a USB stick whose contents are that folder, and USB_DEVICE_ATTACHED),
 * prints what the screen shows (the texts of the visible views, by id) and saves a picture of the
 * window to target/start.png where Robolectric's native graphics work on this machine. A start is
 * a first start (Robolectric keeps no settings between runs), so the licence screen shows; with a
 * device named, the user then taps "Agree and start" and the screen that follows is shown too.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Daoa.disk.image=… | -Dstick.folder=…]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String image = System.getProperty("aoa.disk.image");
        Host.boot();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.app().getPackageName());
        ResolveInfo launcher = Host.app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        if (image != null) {
            Host.attachAccessory(new File(image));
            launch = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, Host.ACCESSORY);
        } else if (System.getProperty("stick.folder") != null) {
            launch = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE,
                    Host.attachStick(new File(System.getProperty("stick.folder"))));
        }
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Class<? extends Activity> main = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        run();
        View window = activity.getWindow().getDecorView();
        print(window);
        View agree = activity.findViewById(activity.getResources().getIdentifier("agree_and_start", "id", activity.getPackageName()));
        if (agree != null && agree.isShown() && !Intent.ACTION_MAIN.equals(launch.getAction())) {
            System.out.println("-- the user taps agree_and_start");
            agree.performClick();
            run();
            print(window);
        }
        try {
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/start.png");
        } catch (Throwable e) {
            System.out.println("no picture: " + e);
        }
    }

    /**
     * The app's own threads (device start-up, mount, listing) post back to the main thread, and its
     * timers (the accessory's wait) run on the main thread's clock, kept with real time.
     */
    private static void run() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
