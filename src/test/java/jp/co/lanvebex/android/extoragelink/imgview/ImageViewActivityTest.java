/*
 * Writes small test pictures into a disk image, mounts it through AOADev, AOAScsiCmd and
 * File.init, and starts ImageViewActivity with an ImageFileList. It reads the decoded bitmap from
 * the activity's private AppData. One test compares a JPEG marked as turned in its EXIF with a
 * plain PNG of the same size. The other starts from a single content Uri and checks which files
 * the viewer gathers and where it begins. tearDown clears the disk and the mount, so each test
 * mounts its own.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import jp.co.lanvebex.android.extoragelink.AppHarness;
import jp.co.lanvebex.android.extoragelink.mountusb.AOADev;
import jp.co.lanvebex.android.extoragelink.mountusb.AOAScsiCmd;
import jp.co.lanvebex.android.extoragelink.mountusb.TestDisk;
import jp.co.calvero.fs.ScsiCmd;
import jp.co.calvero.io.File;

/**
 * The viewer's rules on device pictures: the EXIF orientation turns the picture, and one device
 * Uri (as ActionContent.open hands it) opens among the pictures of its folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    /**
     * Holds the disk image and the EXIF JPEG; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppHarness.boot();
    }

    @After
    public void tearDown() {
        TestDisk.use(null);
        File.init(null);
    }

    /**
     * A solid green bitmap compressed at quality 100, so any decoded pixel can be checked against
     * pure green.
     */
    private static byte[] picture(int width, int height, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /** the device with the files, mounted as USBFileMgr.initMLFS mounts; its root */
    private String mount(Map<String, byte[]> files) throws IOException {
        TestDisk.make(tmp.getRoot(), files);
        AOADev dev = new AOADev(Host.app());
        // updateDeviceStatus reads the image made by TestDisk.make, so the image has to exist
        // first. The root returned is the first of File's mount paths, from the only command
        // passed to init.
        dev.initDeviceCommandDll("");
        dev.updateDeviceStatus();
        AOAScsiCmd scsi = new AOAScsiCmd("aoadevice");
        scsi.setAOADev(dev);
        File.init(new ScsiCmd[] {scsi});
        return File.getMountPath()[0];
    }

    /** the viewer started on the list; its state once the current picture is decoded */
    private static AppData view(Context context, ImageFileList list) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        // list.save writes the list into the intent, which is how the activity receives its
        // pictures here.
        list.save(intent);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        // mAppData is private and is read by reflection; waitFor holds until decoding has produced
        // a current bitmap.
        AppData data = ReflectionHelpers.getField(viewer, "mAppData");
        AppHarness.waitFor(() -> data.getImageLoader().getCurrentBmp() != null);
        return data;
    }

    @Test
    public void exifOrientationTurnsThePicture() throws IOException {
        java.io.File jpeg = tmp.newFile("turned.jpg");
        Files.write(jpeg.toPath(), picture(8, 4, Bitmap.CompressFormat.JPEG));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // The orientation is saved into the JPEG before its bytes are copied into the file map, so
        // the file on the disk carries it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("turned.jpg", Files.readAllBytes(jpeg.toPath()));
        files.put("plain.png", picture(8, 4, Bitmap.CompressFormat.PNG));
        String root = mount(files);

        // Each picture is opened on its own, through a fresh list with the MLFS path type.
        for (String name : new String[] {"turned.jpg", "plain.png"}) {
            ImageFileList list = ImageViewActivity.startCall();
            ImageViewActivity.addPath(list, root + "/" + name, AppStatics.PATHTYPE_PATH_MLFS);
            Bitmap shown = view(Host.app(), list).getImageLoader().getCurrentBmp();
            // Both pictures are 8 by 4, so the turned one must come out 4 wide and the plain one
            // 8; the file name is the failure message.
            assertEquals(name, name.equals("turned.jpg") ? 4 : 8, shown.getWidth());
            // the picture's own pixels (a JPEG's within a step)
            assertEquals(name, 255, Color.green(shown.getPixel(1, 1)), 2);
            // Red near 0 beside green near 255 shows the colour channels survived decoding, not
            // just the size.
            assertEquals(name, 0, Color.red(shown.getPixel(1, 1)), 2);
        }
    }

    @Test
    public void oneDeviceUriOpensAmongThePicturesOfItsFolder() throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("DCIM/a.png", picture(2, 2, Bitmap.CompressFormat.PNG));
        files.put("DCIM/b.jpg", picture(6, 2, Bitmap.CompressFormat.JPEG));
        files.put("DCIM/c.txt", new byte[] {'c'});
        files.put("DCIM/d.png", picture(4, 2, Bitmap.CompressFormat.PNG));
        files.put("top.png", picture(2, 2, Bitmap.CompressFormat.PNG));
        String root = mount(files);

        ImageFileList one = ImageViewActivity.startCall();
        // A device content Uri with path type 0 is given instead of a plain MLFS path.
        ImageViewActivity.addPath(one, "content://mlfs" + root + "/DCIM/b.jpg", 0);
        AppData data = view(Host.app(), one);
        ImageFileList list = data.getImageFileList();
        // Three pictures in DCIM: a.png, b.jpg and d.png. c.txt is not a picture, and top.png lies
        // outside the folder.
        assertEquals(3, list.size());
        // The start index points at the file the Uri named, the 6-pixel-wide JPEG is the one
        // decoded, and d.png follows it, matching the a, b, d order.
        assertEquals(root + "/DCIM/b.jpg", list.getImageFilePath(data.getImageLoader().getCurrentIndex()));
        assertEquals(6, data.getImageLoader().getCurrentBmp().getWidth());
        assertEquals(root + "/DCIM/d.png", list.getImageFilePath(data.getImageLoader().getCurrentIndex() + 1));
    }
}
