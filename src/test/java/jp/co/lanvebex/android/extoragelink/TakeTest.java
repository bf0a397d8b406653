/*
 * Robolectric tests of the camera panel. take taps the panel and chooses photo (row 0) or video
 * (row 1). The app then creates a placeholder file in PHOTO or MOVIE under the picked folder,
 * before the camera app answers. Host.camera answers the pending camera request with bytes, or
 * cancels it when given null. holds waits for exactly one file and checks its name prefix, suffix
 * and content. The last test covers a missing stick, where only a toast appears, and a stick
 * without a mount, where the folder picker's result is fed back through the lifecycle before the
 * choice dialog appears.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.DocumentsHost;
import host.Host;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/**
 * J21: the camera panel takes a photo or a video straight into the external storage: a placeholder
 * file for the camera app to write into, kept when it returns a picture and removed when cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeTest {

    /**
     * Holds the stick folder, so placeholder files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder that ExternalFolderTest.pick selects; PHOTO and MOVIE are read under its
     * EXtorageLink.
     */
    private File stick;

    @Before
    public void setUp() throws Exception {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
        stick = tmp.newFolder("stick");
    }

    /** Taps the camera panel and picks a row of the photo/video choice. */
    private static void take(Main main, int row) {
        // The panel opens a two-row choice dialog, photo first and video second.
        AppHarness.tap(main.findViewById(R.id.camera));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, rows.getCount());
        rows.performItemClick(null, row, row);
        // Idling lets the placeholder be created and the camera request be made before the caller
        // checks.
        AppHarness.idle(500);
    }

    private File[] files(String folder) {
        return new File(stick, "EXtorageLink/" + folder).listFiles();
    }

    /** The one file in folder holds what the camera took. */
    private void holds(String folder, String suffix, String taken) throws Exception {
        // Polls because the file count settles only after the camera result is handled; exactly
        // one file must remain.
        AppHarness.waitFor(() -> files(folder).length == 1);
        File file = files(folder)[0];
        // The name must start with the take_prefix string and end with the type's suffix; the name
        // is the failure message.
        assertTrue(file.getName(), file.getName().startsWith(Host.app().getString(R.string.take_prefix)) && file.getName().endsWith(suffix));
        assertArrayEquals(taken.getBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPhotoTakenLandsInPhoto() throws Exception {
        Main main = ExternalFolderTest.pick(stick);

        take(main, 0);
        // The placeholder already exists before the camera returns anything.
        assertEquals(1, files("PHOTO").length);
        // camera reports whether a camera request was pending to answer; the bytes become the
        // file's content.
        assertTrue(Host.camera(main, "jpeg bytes".getBytes()));
        AppHarness.idle(500);

        holds("PHOTO", ".jpg", "jpeg bytes");
    }

    @Test
    public void aCancelledPhotoLeavesNothingAndAVideoLandsInMovie() throws Exception {
        Main main = ExternalFolderTest.pick(stick);

        take(main, 0);
        assertEquals(1, files("PHOTO").length);
        // Cancelling with null must make the placeholder disappear, so the folder is polled until
        // it is empty.
        assertTrue(Host.camera(main, null));
        AppHarness.waitFor(() -> files("PHOTO").length == 0);

        take(main, 1);
        assertTrue(Host.camera(main, "mp4 bytes".getBytes()));
        AppHarness.idle(500);
        holds("MOVIE", ".mp4", "mp4 bytes");
    }

    @Test
    public void withoutAStickNoCameraAndWithoutAMountThePickerComesFirst() throws Exception {
        // Main is built directly without pick, so no external folder is saved.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        AppHarness.waitFor(() -> MainTest.screen(main) != null);
        AppHarness.tap(main.findViewById(R.id.camera));
        // With no stick attached, the tap shows top_take_msg_2 and no camera request is made.
        assertEquals(main.getString(R.string.top_take_msg_2), ShadowToast.getTextOfLatestToast());
        assertFalse(Host.camera(main, null));

        Host.attachStick(stick);
        // With a stick attached but nothing mounted, the tap launches the folder picker first.
        AppHarness.tap(main.findViewById(R.id.camera));
        Intent picker = ExternalFolderTest.picker(main);
        // Main is paused and stopped before the result and restarted after it, matching the picker
        // covering Main as it would on a device.
        controller.pause().stop();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsHost.pickedTree())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        controller.restart().resume();
        // After the picker's result, the photo/video choice shows, but no camera request exists
        // yet.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Host.camera(main, null));
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }
}
