/*
 * Checks over loopback how the local HTTP server answers Range requests for a 5000-byte file on a
 * FAT32 disk image reached through the AOA device and File layer, and that it refuses bad ranges
 * and unknown content paths with 400. setUp builds the image, then the device, its SCSI command,
 * File and USBFileMgr in that order, and derives the file's server URL. get sends one request and
 * collects the status, Content-Range and body, and partial checks them against the matching slice
 * of the clip. tearDown clears the disk property and File so no later test sees them.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.lanvebex.android.extoragelink.AppHarness;
import jp.co.calvero.fs.ScsiCmd;
import jp.co.calvero.io.File;

/**
 * LocalHttpServer's answers over loopback (started by USBFileMgr as Main starts it) to ranges and
 * to paths that are not on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalHttpServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] clip = new byte[5000];

    private String url;

    @Before
    public void setUp() throws IOException {
        AppHarness.boot();
        // A fixed seed gives the same 5000 bytes each run, so the body comparisons are exact.
        new Random(1).nextBytes(clip);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("clip.mp4", clip);
        // make also points the aoa.disk.image property at the new image; it runs before the device
        // below is set up.
        TestDisk.make(tmp.getRoot(), files);
        // mounted as USBFileMgr.initMLFS mounts
        AOADev dev = new AOADev(Host.app());
        dev.initDeviceCommandDll("");
        dev.updateDeviceStatus();
        AOAScsiCmd scsi = new AOAScsiCmd("aoadevice");
        scsi.setAOADev(dev);
        // File sees only this one SCSI command, so getMountPath()[0] is its mount.
        File.init(new ScsiCmd[] {scsi});
        USBFileMgr.createNew(Host.app());
        url = USBFileMgr.getLocalServerURL(USBFileMgr.getUri(new File(File.getMountPath()[0] + "/clip.mp4")), 12564);
    }

    @After
    public void tearDown() {
        TestDisk.use(null);
        File.init(null);
    }

    /** the status, Content-Range and body of a GET with the Range header */
    private static Object[] get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", range);
        int status = connection.getResponseCode();
        // getInputStream throws for error statuses, so those bodies come from the error stream;
        // that can be null, which becomes an empty body.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Object[] {status, connection.getHeaderField("Content-Range"), in == null ? new byte[0] : in.readAllBytes()};
        }
    }

    private void partial(String range, int from, int to) throws IOException {
        Object[] answer = get(url, range);
        assertEquals(range, 206, answer[0]);
        // Content-Range names an inclusive end and the total size, e.g. "bytes 100-199/5000".
        assertEquals(range, "bytes " + from + "-" + to + "/5000", answer[1]);
        // copyOfRange's end is exclusive, hence to + 1.
        assertArrayEquals(range, Arrays.copyOfRange(clip, from, to + 1), (byte[]) answer[2]);
    }

    @Test
    public void rangesAreServedWithinTheFile() throws IOException {
        partial("bytes=100-199", 100, 199);
        // An open end runs to the last byte, 4999.
        partial("bytes=4990-", 4990, 4999);
        // the last 100 bytes; an end past the file is the last byte
        partial("bytes=-100", 4900, 4999);
        partial("bytes=4000-9999", 4000, 4999);
    }

    @Test
    public void badRangesAndPathsAreRefused() throws IOException {
        // In turn: a start at the size (the last byte is 4999), a start after the end, a unit
        // other than bytes, and a start that is no number.
        for (String range : new String[] {"bytes=5000-", "bytes=300-200", "items=0-10", "bytes=x-"}) {
            assertEquals(range, 400, get(url, range)[0]);
        }
        // A content Uri naming a file that is not on the device is refused the same way.
        String none = USBFileMgr.getLocalServerURL(Uri.parse("content://mlfs/none.mp4"), 12563);
        assertEquals(400, get(none, "bytes=0-")[0]);
    }
}
