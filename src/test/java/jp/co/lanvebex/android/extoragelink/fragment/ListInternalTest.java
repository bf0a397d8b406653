/*
 * Builds a small tree under the external storage directory, registers its media with
 * MediaProvider, and walks Main from Top into ListInternal's ViewPager. The helpers take the
 * current page's fragment, force a layout so RecyclerView rows exist, and read or tap rows through
 * ListContent.getContentItem. The test checks what the four pages list, and that opening a text
 * file starts an ACTION_VIEW on a content Uri that can be read back. It also checks that the up
 * button and the back key each return from Documents to the storage root listing.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.MediaProvider;
import jp.co.lanvebex.android.extoragelink.AppHarness;
import jp.co.lanvebex.android.extoragelink.Main;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/** J6: internal storage in four tabs from Top; a folder is entered and left, a file is opened. */
@RunWith(RobolectricTestRunner.class)
public class ListInternalTest {

    @Before
    public void setUp() {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
    }

    /**
     * Creates the parent folders when needed and writes text as the file's whole contents.
     */
    private static File file(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /** The names a page's list shows, after a layout pass. */
    private static List<String> names(Main main, ViewPager pager, int page) {
        // Switching the page and idling lets the page fill its adapter. waitFor then holds until
        // the adapter has at least one item, so this helper suits only pages that have rows.
        pager.setCurrentItem(page);
        AppHarness.idle(500);
        RecyclerView list = list(main, pager);
        AppHarness.waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ContentItem item = ListContent.getContentItem(list, i);
            // Positions for which getContentItem gives null are skipped, so only content rows are
            // named.
            if (item != null) {
                names.add(item.name());
            }
        }
        return names;
    }

    /** The shown list of the current page (the innermost ListContent of its StackContent). */
    private static RecyclerView list(Main main, ViewPager pager) {
        // Asks the adapter for the fragment at the current position and takes its view, which
        // holds the page's stack.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        View stack = page.findViewById(R.id.stack);
        View decor = main.getWindow().getDecorView();
        // Measuring and laying out the whole window at 1080 by 1920 makes the RecyclerView bind
        // its visible rows, and tapRow relies on those rows through
        // findViewHolderForAdapterPosition.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // The stack's last child is the one added most recently, so after a folder is entered this
        // returns that folder's list, not the root one.
        return ((ViewGroup) stack).getChildAt(((ViewGroup) stack).getChildCount() - 1).findViewById(R.id.list);
    }

    /**
     * Taps the first row whose item has this name; if no row matches, it throws an AssertionError
     * carrying the name.
     */
    private static void tapRow(Main main, ViewPager pager, String name) {
        RecyclerView list = list(main, pager);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ContentItem item = ListContent.getContentItem(list, i);
            if (item != null && name.equals(item.name())) {
                AppHarness.tap(list.findViewHolderForAdapterPosition(i).itemView);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void tabsShowTheRowsAndFilesAndAFolderIsEnteredAndAFileOpened() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        File photo = file(new File(storage, "DCIM"), "a.jpg", "jpeg");
        File movie = file(new File(storage, "Movies"), "b.mp4", "mp4");
        File song = file(new File(storage, "Music"), "c.mp3", "mp3");
        file(new File(storage, "Documents"), "d.txt", "text");
        // Picture, movie and song are registered with MediaProvider under their MIME types for the
        // first three pages. d.txt is not registered and is reached only by browsing into its
        // folder.
        MediaProvider.add(Host.app(), photo, "image/jpeg", 1_700_000_000_000L);
        MediaProvider.add(Host.app(), movie, "video/mp4", 1_700_000_000_000L);
        MediaProvider.add(Host.app(), song, "audio/mpeg", 1_700_000_000_000L);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppHarness.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.stack) instanceof Top);
        AppHarness.tap(main.findViewById(R.id.internal));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stack) instanceof ListInternal);

        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(names(main, pager, 0).contains("a.jpg"));
        assertTrue(names(main, pager, 1).contains("b.mp4"));
        assertTrue(names(main, pager, 2).contains("c.mp3"));
        List<String> files = names(main, pager, 3);
        // The files page lists the root's folders; the whole list is the assertion message, so a
        // failure shows what was listed.
        assertTrue(files.toString(), files.contains("Documents") && files.contains("DCIM"));

        enterDocuments(main, pager);

        tapRow(main, pager, "d.txt");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("jp.co.velbemex.android.extoragelink.file", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the Uri back through the resolver shows it leads to d.txt's bytes, not merely
        // that it is well formed.
        try (InputStream in = Host.app().getContentResolver().openInputStream(view.getData())) {
            assertEquals("text", new String(in.readAllBytes()));
        }

        // Page 3 is the files page; its path label names the folder that is now open.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();
        assertEquals(new File(storage, "Documents").getPath(), ((TextView) page.findViewById(R.id.path)).getText().toString());
        AppHarness.tap(page.findViewById(R.id.up));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stack) instanceof ListInternal);
        assertTrue(names(main, pager, 3).contains("DCIM"));

        enterDocuments(main, pager);
        // The back key must also leave the folder and keep ListInternal on Main's stack, just as
        // the up button did.
        main.onBackPressed();
        AppHarness.idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stack) instanceof ListInternal);
        assertTrue(names(main, pager, 3).contains("DCIM"));
    }

    private static void enterDocuments(Main main, ViewPager pager) {
        tapRow(main, pager, "Documents");
        // Waits until the newest list's first row is d.txt, the only file put in Documents, so
        // callers see the folder's rows and not the root's.
        AppHarness.waitFor(() -> ListContent.getContentItem(list(main, pager), 0) != null
                && "d.txt".equals(ListContent.getContentItem(list(main, pager), 0).name()));
    }
}
