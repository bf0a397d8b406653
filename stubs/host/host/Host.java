/*
 * The host's part, played under Robolectric for the start and the tests: the phone the app runs
 * on (its battery, the all-files access the user grants in Settings), the system providers that
 * Robolectric lacks (the stand-ins beside this file), and what is plugged in: the stand-in AOA
 * accessory, whose disk is the image that the property aoa.disk.image names (stubs/native), or a
 * USB stick given as a folder of this machine, served through DocumentsHost.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import sun.misc.Unsafe;

public class Host {

    /** The accessory as the device announces itself (mountusb/UstorageDeviceInstance accepts it). */
    public static final UsbAccessory ACCESSORY = new UsbAccessory("VELBEMEX", "ELP-SHUUBK", "USB storage", "4.000.000", null, "0001");

    /** The system providers and the phone's state; the user has granted all-files access. */
    public static void boot() {
        MediaProvider.register();
        ContactsProvider.register();
        // the phone's shared storage volume: one folder for the whole run, as the app reads its path
        // once (FileResolver.URI), emptied for each fresh phone
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        for (File file : STORAGE.listFiles()) {
            delete(file);
        }
        ShadowEnvironment.addExternalDir("emulated");
        allFilesAccess(true);
        battery(80);
        grants();
    }

    /**
     * The system hands the app a copy of its persisted Uri grants; Robolectric's resolver hands
     * its own list, which the app then changes while going through it (MountExternal.clear
     * releases every grant). The list is made one whose walks go over a copy.
     */
    private static void grants() {
        try {
            Field field = ShadowContentResolver.class.getDeclaredField("uriPermissions");
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Object base = unsafe.staticFieldBase(field);
            long offset = unsafe.staticFieldOffset(field);
            if (!(unsafe.getObject(base, offset) instanceof Grants)) {
                unsafe.putObject(base, offset, new Grants());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static final class Grants extends ArrayList<UriPermission> {
        @Override
        public Iterator<UriPermission> iterator() {
            Iterator<UriPermission> copy = new ArrayList<>(this).iterator();
            return new Iterator<UriPermission>() {
                private UriPermission last;

                @Override
                public boolean hasNext() {
                    return copy.hasNext();
                }

                @Override
                public UriPermission next() {
                    return last = copy.next();
                }

                @Override
                public void remove() {
                    Grants.this.remove(last);
                }
            };
        }
    }

    private static final File STORAGE = storage();

    private static File storage() {
        try {
            return java.nio.file.Files.createTempDirectory("storage").toFile();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The user's choice on the system's all-files-access screen. */
    public static void allFilesAccess(boolean allowed) {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app().getApplicationInfo().uid, app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static void battery(int percent) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    private static UsbManager usb() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** The accessory plugged in, its disk the image file, and the user's permission given. */
    public static void attachAccessory(File image) {
        System.setProperty("aoa.disk.image", image.getPath());
        shadowOf(usb()).setAttachedUsbAccessory(ACCESSORY);
        shadowOf(usb()).grantPermission(ACCESSORY);
    }

    public static void detachAccessory() {
        shadowOf(usb()).setAttachedUsbAccessory(null);
        System.clearProperty("aoa.disk.image");
    }

    /** A USB mass-storage stick plugged in whose contents are folder. */
    public static UsbDevice attachStick(File folder) {
        DocumentsHost.register(folder);
        UsbInterface storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        storage.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "storage", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{storage});
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "USB", "Stick", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf(usb()).addOrUpdateUsbDevice(stick, true);
        // the volumes the system then lists: the phone's own storage, then the stick
        StorageManager volumes = app().getSystemService(StorageManager.class);
        shadowOf(volumes).resetStorageVolumeList();
        shadowOf(volumes).addStorageVolume(new StorageVolumeBuilder("emulated;0", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(volumes).addStorageVolume(new StorageVolumeBuilder("public:8,1", folder, "USB", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid(DocumentsHost.VOLUME).build());
        return stick;
    }

    /**
     * The camera app the app started (ACTION_IMAGE_CAPTURE or ACTION_VIDEO_CAPTURE) from activity:
     * it writes what it took into the EXTRA_OUTPUT Uri and returns RESULT_OK; with taken null the
     * user backs out and it returns RESULT_CANCELED. False when no camera was started.
     */
    public static boolean camera(Activity activity, byte[] taken) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()) || MediaStore.ACTION_VIDEO_CAPTURE.equals(next.intent.getAction())) {
                if (taken != null) {
                    try (OutputStream out = app().getContentResolver().openOutputStream(next.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
                        out.write(taken);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                shadowOf(activity).receiveResult(next.intent, taken != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                return true;
            }
        }
        return false;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
