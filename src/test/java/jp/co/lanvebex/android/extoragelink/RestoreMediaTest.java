/*
 * Robolectric test that drives a media restore from start to finish. It writes photo and video
 * files under the picked folder's EXtorageLink/PHOTO and EXtorageLink/MOVIE, then taps through
 * Restore, RestoreMedia, TransferContent and a confirm dialog until RestoreComp shows. Before each
 * tap it waits for MainTest.screen to report the expected fragment type, because each screen
 * change completes only after the harness runs. The page and list helpers pull the RecyclerView
 * out of a ViewPager page so its rows can be counted and tapped. The asserts then check that only
 * the selected files reached the external storage directory.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.lanvebex.android.extoragelink.fragment.Restore;
import jp.co.lanvebex.android.extoragelink.fragment.RestoreComp;
import jp.co.lanvebex.android.extoragelink.fragment.RestoreMedia;
import jp.co.lanvebex.android.extoragelink.fragment.TransferContent;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/** J19: photos and videos on the picked stick folder restored to internal storage, from Top to RestoreComp. */
@RunWith(RobolectricTestRunner.class)
public class RestoreMediaTest {

    /**
     * Each test gets a fresh temporary folder, removed afterwards, so files written under the
     * stick never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder handed to ExternalFolderTest.pick as the chosen stick; the restore reads the
     * EXtorageLink folders beneath it.
     */
    private File stick;

    @Before
    public void setUp() throws Exception {
        // The harness boots first, and the licence flag is set only after that, so every test
        // starts from an agreed licence.
        AppHarness.boot();
        SettingLicense.setAgreed(true);
        stick = tmp.newFolder("stick");
    }

    /** The list of the pager's page (0 photos, 1 videos). */
    private static RecyclerView page(Fragment media, int page) {
        // getChildAt returns null for a page the pager has not created yet, and list turns that
        // into null, which is why callers poll for a non-null result.
        return list(((ViewGroup) media.getView().findViewById(R.id.pager)).getChildAt(page));
    }

    /**
     * Depth-first search that returns the first RecyclerView at or under view, or null when there
     * is none (including for a null view).
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and each subtree is searched fully before the next
            // child, so the first list found in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSelectedPhotoAndVideoAreCopiedToInternalStorage() throws Exception {
        Main main = ExternalFolderTest.pick(stick);
        // Short bodies that open with the JPEG start-of-image marker and an MP4 ftyp box header;
        // they are compared byte for byte at the end.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        byte[] video = {0, 0, 0, 0x18, 'f', 't', 'y', 'p'};
        Files.write(new File(stick, "EXtorageLink/PHOTO/a.jpg").toPath(), photo);
        Files.write(new File(stick, "EXtorageLink/PHOTO/b.jpg").toPath(), photo);
        // a.jpg is made one minute older than b.jpg, so the newest-first photo list puts b.jpg
        // before a.jpg.
        new File(stick, "EXtorageLink/PHOTO/a.jpg").setLastModified(System.currentTimeMillis() - 60_000);
        Files.write(new File(stick, "EXtorageLink/MOVIE/v.mp4").toPath(), video);

        AppHarness.tap(main.findViewById(R.id.restore));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Restore);
        AppHarness.tap(MainTest.screen(main).getView().findViewById(R.id.media));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof RestoreMedia);
        Fragment media = MainTest.screen(main);

        // the photos under their date, newest first: a.jpg (the older) is picked, then the video
        AppHarness.waitFor(() -> page(media, 0) != null && page(media, 0).getChildCount() == 3);
        // Three children means one date header and two photos: header at 0, b.jpg at 1, a.jpg at
        // 2, so tapping child 2 selects a.jpg.
        AppHarness.tap(page(media, 0).getChildAt(2));
        ((ViewPager) media.getView().findViewById(R.id.pager)).setCurrentItem(1);
        // The video page must show exactly one row, v.mp4, before it is tapped.
        AppHarness.waitFor(() -> page(media, 1) != null && page(media, 1).getChildCount() == 1);
        AppHarness.tap(page(media, 1).getChildAt(0));

        // The footer button takes the selection to TransferContent.
        AppHarness.tap(media.getView().findViewById(R.id.button));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof TransferContent);
        Fragment transfer = MainTest.screen(main);
        // The transfer button starts disabled, so the test waits until it turns enabled before
        // tapping.
        AppHarness.waitFor(() -> transfer.getView().findViewById(R.id.button).isEnabled());
        AppHarness.tap(transfer.getView().findViewById(R.id.button));
        // The transfer only runs after the positive button of this confirmation dialog is clicked.
        AppHarness.waitFor(() -> RestoreContactsTest.dialog(transfer) != null);
        ((AlertDialog) RestoreContactsTest.dialog(transfer).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // RestoreComp appearing marks the end of the copy, so the files are checked only after it.
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof RestoreComp);

        // Restored media are expected at the top of the external storage directory under their own
        // names.
        File internal = Environment.getExternalStorageDirectory();
        assertArrayEquals(photo, Files.readAllBytes(new File(internal, "a.jpg").toPath()));
        assertArrayEquals(video, Files.readAllBytes(new File(internal, "v.mp4").toPath()));
        // b.jpg was never selected, so its absence proves that only the picked rows are copied.
        assertFalse(new File(internal, "b.jpg").exists());
    }
}
