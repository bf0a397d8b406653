/*
 * Drives FileResolver against the Robolectric external storage directory. It makes a folder,
 * copies one five-byte file into it twice, then lists, renames and looks up the results. Last, it
 * removes the whole folder tree through ContentServer.delete. Each step works on the Uris the step
 * before returned, so the assertions run in one fixed order within a single test.
 */
package jp.co.lanvebex.android.extoragelink.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.lanvebex.android.extoragelink.AppHarness;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.content.ContentServer;
import jp.co.lanvebex.android.extoragelink.util.UtilStream;

/** The rules the internal files tab and the copies to internal storage rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileResolverTest {

    /**
     * External storage root, read after AppHarness.boot; FileResolver.URI is expected to be its
     * file Uri.
     */
    private File root;

    @Before
    public void setUp() {
        AppHarness.boot();
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * Reads a Uri through the app's ContentResolver, so each copy is checked by its content and
     * not only by its path. The bytes are decoded with the platform default charset.
     */
    private static String read(Uri uri) throws IOException {
        try (java.io.InputStream in = Host.app().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void foldersAndFilesAreAddedNumberedRenamedAndDeletedWithTheirContents() throws IOException {
        assertEquals(Uri.fromFile(root), FileResolver.URI);
        Uri dir = FileResolver.add(FileResolver.URI, "Docs");
        assertTrue(new File(root, "Docs").isDirectory());
        // Adding a second folder under a name that is already taken gives null; it is not
        // numbered, unlike the file copies below.
        assertNull(FileResolver.add(FileResolver.URI, "Docs"));

        File src = new File(root, "src.txt");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write("hello".getBytes());
        }
        // Copies src (length 5) into Docs twice under the same name; the second copy comes back
        // numbered before its extension.
        Uri first = FileResolver.add(Host.app(), dir, "a.txt", Uri.fromFile(src), 5);
        Uri second = FileResolver.add(Host.app(), dir, "a.txt", Uri.fromFile(src), 5);
        assertEquals("a(1).txt", second.getLastPathSegment());
        assertEquals("hello", read(first));
        assertEquals("hello", read(second));

        // Name ascending puts a(1).txt first because '(' sorts before '.' in character order;
        // bytes sums both copies, 5 + 5 = 10.
        ContentList list = FileResolver.query(dir, new FileFilter<>(null, null, ContentOrder.NameAsc.class), null);
        assertEquals(2, list.count());
        assertEquals("a(1).txt", list.get(0).name());
        assertEquals(10, list.bytes());

        // Renaming onto a name already in the folder gives null and leaves second where it was, so
        // the rename on the next line still finds it.
        assertNull(FileResolver.rename(second, "a.txt"));
        Uri renamed = FileResolver.rename(second, "b.txt");
        assertEquals("hello", read(renamed));
        assertFalse(new File(root, "Docs/a(1).txt").exists());

        assertEquals("a.txt", FileResolver.getChild(dir, "a.txt").name());
        assertNull(FileResolver.getChild(dir, "c.txt"));
        assertEquals("Docs", FileResolver.getParent(renamed).name());
        assertTrue(FileResolver.getParent(renamed).isDirectory());

        // A subfolder holding a file, added with no source Uri and zero length, makes the delete
        // below remove a nested tree rather than an empty folder.
        FileResolver.add(dir, "Sub");
        FileResolver.add(Host.app(), Uri.fromFile(new File(root, "Docs/Sub")), "c.txt", null, 0);
        assertTrue(ContentServer.delete(Host.app(), dir));
        assertFalse(new File(root, "Docs").exists());
    }
}
