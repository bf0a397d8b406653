package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/**
 * J21: the camera panel takes a photo or a video straight into the external storage: a placeholder
 * file for the camera app to write into, kept when it returns a picture and removed when cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File stick;

    @Before
    public void setUp() throws Exception {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
        stick = tmp.newFolder("stick");
    }

    /** Taps the camera panel and picks a row of the photo/video choice. */
    private static void take(Main main, int row) {
        AppHarness.tap(main.findViewById(R.id.camera));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, rows.getCount());
        rows.performItemClick(null, row, row);
        AppHarness.idle(500);
    }

    private File[] files(String folder) {
        return new File(stick, "EXtorageLink/" + folder).listFiles();
    }

    /** The one file in folder holds what the camera took. */
    private void holds(String folder, String suffix, String taken) throws Exception {
        AppHarness.waitFor(() -> files(folder).length == 1);
        File file = files(folder)[0];
        assertTrue(file.getName(), file.getName().startsWith(Host.app().getString(R.string.take_prefix)) && file.getName().endsWith(suffix));
        assertArrayEquals(taken.getBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPhotoTakenLandsInPhoto() throws Exception {
        Main main = ExternalFolderTest.pick(stick);

        take(main, 0);
        assertEquals(1, files("PHOTO").length);
        assertTrue(Host.camera(main, "jpeg bytes".getBytes()));
        AppHarness.idle(500);

        holds("PHOTO", ".jpg", "jpeg bytes");
    }

    @Test
    public void aCancelledPhotoLeavesNothingAndAVideoLandsInMovie() throws Exception {
        Main main = ExternalFolderTest.pick(stick);

        take(main, 0);
        assertEquals(1, files("PHOTO").length);
        assertTrue(Host.camera(main, null));
        AppHarness.waitFor(() -> files("PHOTO").length == 0);

        take(main, 1);
        assertTrue(Host.camera(main, "mp4 bytes".getBytes()));
        AppHarness.idle(500);
        holds("MOVIE", ".mp4", "mp4 bytes");
    }
}
