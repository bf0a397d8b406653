/*
 * Robolectric tests drive the app from its top screen into the internal or external list screens,
 * start file operations from long-press menus, selection mode and footer buttons, and check both
 * the files on disk and the names the list shows. setUp seeds the emulated external storage before
 * each test. The helpers share the field main, which open sets, so open or internal must run
 * before any list, row or menu helper. Most steps poll with AppHarness.waitFor because the
 * operations and list refreshes finish asynchronously.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.MediaProvider;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer1;
import jp.co.lanvebex.android.extoragelink.mountusb.ActionAOAFile;
import jp.co.lanvebex.android.extoragelink.mountusb.TestDisk;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.fragment.ListContent;
import jp.co.lanvebex.android.extoragelink.fragment.ListExternal;
import jp.co.lanvebex.android.extoragelink.fragment.ListInternal;
import jp.co.lanvebex.android.extoragelink.fragment.TransferContent;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/**
 * J10-J15: copy and move both ways, delete, rename, new folder and share, each started from the
 * item menu or the footer of the list screens and seen on disk and in the list afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * JUnit gives each test a fresh folder and removes it afterwards; it holds the simulated stick
     * folders and the device disk images.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of the emulated external storage, which setUp fills before each test.
     */
    private File storage;
    /**
     * Activity under test. open sets it, and every helper that looks at screens, rows or strings
     * reads it.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        AppHarness.boot();
        // Marked before any screen is started, so it holds when MainTest.start or
        // ExternalFolderTest.pick builds the top screen.
        SettingLicense.setAgreed(true);
        storage = Environment.getExternalStorageDirectory();
        // The seed layout is a.txt holding "A", dir/b.txt holding "B" and an empty dir/sub. The
        // copy and move tests assert on these contents and on the empty folder.
        write(new File(storage, "a.txt"), "A");
        new File(storage, "dir/sub").mkdirs();
        write(new File(storage, "dir/b.txt"), "B");
    }

    /**
     * Writes the bytes in the platform default charset and replaces any existing file.
     */
    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * The photo exists as a file and is also registered with MediaProvider as image/jpeg with a
     * fixed timestamp, so it appears on the photo page as well as in the file list.
     */
    private void photo() throws Exception {
        File photo = new File(storage, "DCIM/p.jpg");
        photo.getParentFile().mkdirs();
        write(photo, "P");
        MediaProvider.add(Host.app(), photo, "image/jpeg", 1_700_000_000_000L);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Opens the internal list from a fresh top screen returned by MainTest.start.
     */
    private void internal() {
        open(MainTest.start(), R.id.internal);
    }

    /** Top → the internal or external list by its tile, FILE tab. */
    private void open(Main top, int tile) {
        // main is set first because pager, list and names all read it.
        main = top;
        AppHarness.tap(main.findViewById(tile));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof ListInternal || MainTest.screen(main) instanceof ListExternal);
        // Index 3 is the FILE page, as the javadoc says. The pause lets that page's fragment
        // attach before its list is read.
        pager().setCurrentItem(3);
        AppHarness.idle(500);
        // Waits until the list shows at least one name, so it relies on the opened folder not
        // being empty.
        AppHarness.waitFor(() -> !names().isEmpty());
    }

    private ViewPager pager() {
        // Only the list screens have this pager; TransferContent uses its own view directly in
        // list.
        return MainTest.screen(main).getView().findViewById(R.id.pager);
    }

    /** The shown list of the screen (of the current page on a list screen), after a layout pass. */
    private RecyclerView list() {
        // The destination screen has a single list. On a list screen the current page's fragment
        // is fetched from the pager adapter and its view is searched instead.
        View root = MainTest.screen(main).getView();
        if (!(MainTest.screen(main) instanceof TransferContent)) {
            ViewPager pager = pager();
            root = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        }
        View decor = main.getWindow().getDecorView();
        // A full 1080 by 1920 measure and layout pass makes the RecyclerView bind view holders.
        // Without it, row could find no holder for a position.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ViewGroup stack = root.findViewById(R.id.stack);
        // The stack's last child is the folder level on top, so after opening dir and then sub
        // this returns sub's list.
        return stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.list);
    }

    private List<String> names() {
        RecyclerView list = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions with no ContentItem are skipped, so the result can be shorter than
            // getItemCount.
            ContentItem item = ListContent.getContentItem(list, i);
            if (item != null) {
                names.add(item.name());
            }
        }
        return names;
    }

    /** The destination screen: opens the folders, taps its action and Yes. */
    private void transferTo(String... folders) {
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof TransferContent);
        // Folders are opened in the given order, so transferTo("dir", "sub") ends inside dir/sub.
        // With no arguments the destination screen's starting folder is used.
        for (String folder : folders) {
            AppHarness.waitFor(() -> names().contains(folder));
            AppHarness.tap(row(folder));
        }
        View action = MainTest.screen(main).getView().findViewById(R.id.button);
        // The action button is only tapped once it is enabled; the confirmation that follows is
        // then accepted with the positive button.
        AppHarness.waitFor(action::isEnabled);
        AppHarness.tap(action);
        button(android.R.id.button1);
    }

    /** Waits for the list screen again and its list to show (or no longer show) a name. */
    private void listed(String name, boolean shown) {
        // Both conditions are required: the destination screen's own list might show the name, so
        // the screen must first change back.
        AppHarness.waitFor(() -> !(MainTest.screen(main) instanceof TransferContent) && names().contains(name) == shown);
    }

    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ContentItem item = ListContent.getContentItem(list, i);
            if (item != null && name.equals(item.name())) {
                // Only rows bound by the layout pass in list have a view holder, so the row must
                // fit inside the 1080 by 1920 window.
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(name + " not in " + names());
    }

    /** Long-press a row and pick a menu row by its label. */
    private void menu(String name, int label) {
        // The long press opens an AlertDialog list menu, which pick reads as the latest dialog.
        row(name).performLongClick();
        AppHarness.idle(500);
        pick(label);
    }

    private void pick(int label) {
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each menu row view is built fresh from the adapter, with no view to reuse, so its
            // text1 label can be compared with the string resource.
            View view = rows.getAdapter().getView(i, null, rows);
            if (main.getString(label).contentEquals(((TextView) view.findViewById(android.R.id.text1)).getText())) {
                rows.performItemClick(view, i, i);
                AppHarness.idle(500);
                return;
            }
        }
        // If no row has the label, the failure message carries the label's text.
        throw new AssertionError(main.getString(label));
    }

    private static Dialog dialog() {
        // This is the dialog most recently shown under Robolectric, which may already be
        // dismissed; tests check isShowing where that matters.
        return ShadowDialog.getLatestDialog();
    }

    private static void button(int which) {
        // android.R.id.button1 is the positive (OK / Yes) button and button2 the negative one.
        AppHarness.tap(dialog().findViewById(which));
    }

    /** Types a name into the open name dialog and taps OK. */
    private static void name(String name) {
        ((EditText) dialog().findViewById(R.id.name)).setText(name);
        button(android.R.id.button1);
    }

    @Test
    public void copyAndMoveFromInternalToTheStick() throws Exception {
        // ExternalFolderTest.pick returns the top screen after this folder is set as the external
        // side.
        File stick = tmp.newFolder("stick");
        photo();
        write(new File(storage, "DCIM/q.jpg"), "Q");
        MediaProvider.add(Host.app(), new File(storage, "DCIM/q.jpg"), "image/jpeg", 1_700_000_000_000L);
        write(new File(storage, "DCIM/r.png"), "R");
        MediaProvider.add(Host.app(), new File(storage, "DCIM/r.png"), "image/jpeg", 1_700_000_000_000L);
        open(ExternalFolderTest.pick(stick), R.id.internal);
        // As the assertions show, items copied from the FILE page land under EXtorageLink/DOCUMENT
        // on the stick.
        File documents = new File(stick, "EXtorageLink/DOCUMENT");
        menu("a.txt", R.string.action_content_copy_external);
        transferTo();
        listed("a.txt", true);
        assertEquals("A", read(new File(documents, "a.txt")));

        // Moving dir must carry b.txt and the empty sub, then remove the source tree.
        menu("dir", R.string.action_content_move_external);
        transferTo();
        listed("dir", false);
        assertEquals("B", read(new File(documents, "dir/b.txt")));
        assertTrue(new File(documents, "dir/sub").isDirectory());
        assertFalse(new File(storage, "dir").exists());

        // a photo goes straight to the PHOTO folder
        pager().setCurrentItem(0);
        AppHarness.waitFor(() -> names().contains("p.jpg"));
        // A photo goes through a single confirm dialog and no destination screen, so the test
        // waits for that dialog to close.
        menu("p.jpg", R.string.action_content_copy_external);
        button(android.R.id.button1);
        AppHarness.waitFor(() -> !dialog().isShowing());
        assertEquals("P", read(new File(stick, "EXtorageLink/PHOTO/p.jpg")));

        // a photo moved from the Pictures tab leaves the phone
        menu("q.jpg", R.string.action_content_move_external);
        button(android.R.id.button1);
        AppHarness.waitFor(() -> !dialog().isShowing());
        assertEquals("Q", read(new File(stick, "EXtorageLink/PHOTO/q.jpg")));
        assertFalse(new File(storage, "DCIM/q.jpg").exists());

        // a photo whose MIME type is not its name's: the stick's provider adds the type's extension
        menu("r.png", R.string.action_content_copy_external);
        button(android.R.id.button1);
        AppHarness.waitFor(() -> !dialog().isShowing());
        // r.png was registered as image/jpeg, so its copy ends up named r.png.jpg.
        assertEquals("R", read(new File(stick, "EXtorageLink/PHOTO/r.png.jpg")));
    }

    @Test
    public void copyAndMoveFromTheStickToInternal() throws Exception {
        File stick = tmp.newFolder("stick");
        write(new File(stick, "note.txt"), "N");
        write(new File(stick, "keep.txt"), "K");
        open(ExternalFolderTest.pick(stick), R.id.external);
        menu("keep.txt", R.string.action_content_copy_internal);
        transferTo();
        listed("keep.txt", true);
        assertEquals("K", read(new File(storage, "keep.txt")));

        menu("note.txt", R.string.action_content_move_internal);
        // The move target is the internal dir, so note.txt must end up at dir/note.txt and leave
        // the stick.
        transferTo("dir");
        listed("note.txt", false);
        assertEquals("N", read(new File(storage, "dir/note.txt")));
        assertFalse(new File(stick, "note.txt").exists());
    }

    @Test
    public void deleteOfASelectionRemovesItFromDiskAndListAndEndsSelection() throws Exception {
        // a folder whose name has a LIKE wildcard, beside one that it would match
        new File(storage, "d_r").mkdirs();
        File other = new File(storage, "dxr/q.jpg");
        other.getParentFile().mkdirs();
        write(other, "Q");
        MediaProvider.add(Host.app(), other, "image/jpeg", 1_700_000_000_000L);
        internal();
        // The select menu item starts selection mode, in which a tap toggles a row rather than
        // opening it.
        shadowOf(main).clickMenuItem(R.id.select);
        AppHarness.tap(row("a.txt"));
        AppHarness.tap(row("dir"));
        AppHarness.tap(row("d_r"));
        AppHarness.tap(main.findViewById(R.id.delete));
        button(android.R.id.button1);
        listed("dir", false);
        assertFalse(new File(storage, "dir").exists() || new File(storage, "a.txt").exists() || new File(storage, "d_r").exists());
        // dxr/q.jpg sits beside d_r and would match it if the underscore were taken as a wildcard;
        // it must survive the delete.
        assertTrue(other.exists());
        assertFalse(names().contains("a.txt"));
        // After the delete, selection mode must end by itself.
        AppHarness.waitFor(() -> !SelectServer1.isActive());
    }

    @Test
    public void renameTakesTheNewNameAndRefusesAnEmptyOne() throws Exception {
        photo();
        internal();
        menu("a.txt", R.string.action_content_rename);
        ((EditText) dialog().findViewById(R.id.name)).setText("");
        assertFalse(dialog().findViewById(android.R.id.button1).isEnabled());
        name("c.txt");
        AppHarness.waitFor(() -> new File(storage, "c.txt").exists());
        assertFalse(new File(storage, "a.txt").exists());
        AppHarness.waitFor(() -> names().contains("c.txt") && !names().contains("a.txt"));

        // a photo on the PICT tab is renamed as its file; its old row leaves the list (the new one
        // is the system media scanner's, which the host lacks)
        pager().setCurrentItem(0);
        AppHarness.waitFor(() -> names().contains("p.jpg"));
        menu("p.jpg", R.string.action_content_rename);
        name("q.jpg");
        AppHarness.waitFor(() -> !names().contains("p.jpg"));
        assertEquals("P", read(new File(storage, "DCIM/q.jpg")));
        assertFalse(new File(storage, "DCIM/p.jpg").exists());
    }

    @Test
    public void newFolderIsMadeAndAnEmptyOrExistingNameIsRefused() {
        internal();
        AppHarness.tap(main.findViewById(R.id.folder_add));
        ((EditText) dialog().findViewById(R.id.name)).setText("");
        assertFalse(dialog().findViewById(android.R.id.button1).isEnabled());
        // "dir" already exists, so the dialog must stay open and show content_add_msg_2. The same
        // dialog is then reused for "new".
        name("dir");
        AppHarness.waitFor(() -> main.getString(R.string.content_add_msg_2).contentEquals(((TextView) dialog().findViewById(R.id.msg)).getText()));
        name("new");
        AppHarness.waitFor(() -> new File(storage, "new").isDirectory());
        AppHarness.waitFor(() -> names().contains("new"));
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        internal();
        menu("a.txt", R.string.action_content_share);
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("jp.co.velbemex.android.extoragelink.file", stream.getAuthority());
        // Reading through the content resolver shows that the provider behind that authority
        // serves the file's bytes.
        try (InputStream in = Host.app().getContentResolver().openInputStream(stream)) {
            assertEquals("A", new String(in.readAllBytes()));
        }
    }

    /** Back from the destination screen to the list screen. */
    private void back() {
        // Loops because a single back press may only leave a folder that was opened on the
        // destination screen.
        while (MainTest.screen(main) instanceof TransferContent) {
            main.onBackPressed();
            AppHarness.idle(500);
        }
    }

    private static View panel(int id) {
        // view_1, view_2 and view_3 are panels inside the transfer dialog. This waits until the
        // asked-for panel becomes visible and returns it.
        AppHarness.waitFor(() -> dialog().findViewById(id).getVisibility() == View.VISIBLE);
        return dialog().findViewById(id);
    }

    @Test
    public void aNameClashIsReplacedRenamedSkippedOrCancelledAndApplyToAllAnswersTheRest() throws Exception {
        // The clash setup is c.txt ("C") at the top, plus dir/a.txt ("X") and dir/c.txt ("Y"). dir
        // then holds four entries: b.txt, sub, a.txt and c.txt.
        write(new File(storage, "c.txt"), "C");
        write(new File(storage, "dir/a.txt"), "X");
        write(new File(storage, "dir/c.txt"), "Y");
        File dir = new File(storage, "dir");
        internal();
        menu("a.txt", R.string.action_content_copy_internal);
        transferTo("dir");
        // Replace overwrites dir/a.txt with the source's "A".
        AppHarness.tap(panel(R.id.view_2).findViewById(R.id.replace));
        listed("a.txt", true);
        assertEquals("A", read(new File(dir, "a.txt")));

        menu("a.txt", R.string.action_content_copy_internal);
        transferTo("dir");
        AppHarness.tap(panel(R.id.view_2).findViewById(R.id.rename));
        listed("a.txt", true);
        // Rename keeps both files under different names, so dir grows from 4 entries to 5.
        assertEquals(5, dir.list().length);

        menu("a.txt", R.string.action_content_move_internal);
        transferTo("dir");
        panel(R.id.view_2);
        // Cancelling the move closes the dialog and leaves the source where it was.
        button(android.R.id.button2);
        assertFalse(dialog().isShowing());
        back();
        assertTrue(new File(storage, "a.txt").exists());

        shadowOf(main).clickMenuItem(R.id.select);
        AppHarness.tap(row("a.txt"));
        AppHarness.tap(row("c.txt"));
        // The edit footer opens the same operation menu for the whole selection.
        AppHarness.tap(main.findViewById(R.id.edit));
        pick(R.string.action_content_move_internal);
        transferTo("dir");
        ((CheckBox) panel(R.id.view_2).findViewById(R.id.auto)).setChecked(true);
        AppHarness.tap(dialog().findViewById(R.id.skip));
        listed("a.txt", true);
        assertEquals("Y", read(new File(dir, "c.txt")));
        assertEquals(5, dir.list().length);
        assertTrue(new File(storage, "c.txt").exists());
    }

    @Test
    public void aFolderIsNotCopiedIntoItselfAndTooLongAPathAsksForANewName() throws Exception {
        // A 204-character file name; with the 120-character folder below, the combined destination
        // path is the "too long" case.
        String longName = "l".repeat(200) + ".txt";
        write(new File(storage, longName), "L");
        File deep = new File(storage, "dir/" + "d".repeat(120));
        deep.mkdirs();
        internal();
        menu("dir", R.string.action_content_copy_internal);
        // Copying dir into its own sub folder must be refused with content_transfer_copy_msg_2.
        // Closing that message must leave nothing created.
        transferTo("dir", "sub");
        AppHarness.waitFor(() -> main.getString(R.string.content_transfer_copy_msg_2).contentEquals(((TextView) panel(R.id.view_1).findViewById(R.id.text)).getText()));
        button(android.R.id.button2);
        assertFalse(new File(storage, "dir/sub/dir").exists());

        back();
        menu(longName, R.string.action_content_copy_internal);
        transferTo("dir", deep.getName());
        // The new-name panel is pre-filled with the original long name, which the test replaces
        // with a short one.
        EditText name = panel(R.id.view_3).findViewById(R.id.name);
        assertEquals(longName, name.getText().toString());
        name.setText("short.txt");
        button(android.R.id.button1);
        // This is a copy, so the long-named source stays listed.
        listed(longName, true);
        assertEquals("L", read(new File(deep, "short.txt")));
    }

    @Test
    public void onTheStickDeleteRenameAndNewFolder() throws Exception {
        File stick = tmp.newFolder("stick");
        write(new File(stick, "note.txt"), "N");
        write(new File(stick, "keep.txt"), "K");
        open(ExternalFolderTest.pick(stick), R.id.external);
        menu("note.txt", R.string.action_content_delete);
        button(android.R.id.button1);
        listed("note.txt", false);
        assertFalse(new File(stick, "note.txt").exists());

        menu("keep.txt", R.string.action_content_rename);
        name("k2.txt");
        listed("k2.txt", true);
        assertEquals("K", read(new File(stick, "k2.txt")));

        AppHarness.tap(main.findViewById(R.id.folder_add));
        name("new");
        listed("new", true);
        assertTrue(new File(stick, "new").isDirectory());
    }

    @Test
    public void onTheAoaDeviceMovesAndCopiesBothWays() throws Exception {
        try {
            // The disk image holds notes.txt with "hello". get() yields the top screen once the
            // device is mounted.
            Main top = MountAoaTest.plugIn(TestDisk.make(tmp.getRoot(), "notes.txt=hello")).get();
            // Paths on the device are built with the library's File class from the mount point
            // root, not with java.io.File.
            jp.co.calvero.io.File root = new jp.co.calvero.io.File(USBFileMgr.getInst().getMountPointRootPath());
            open(top, R.id.external);

            menu("notes.txt", R.string.action_content_move_internal);
            transferTo();
            listed("notes.txt", false);
            assertEquals("hello", read(new File(storage, "notes.txt")));
            assertFalse(new jp.co.calvero.io.File(root, "notes.txt").exists());

            // Back to the top screen, then the internal list is opened on the same activity.
            main.onBackPressed();
            AppHarness.idle(500);
            open(main, R.id.internal);
            menu("a.txt", R.string.action_content_copy_external);
            transferTo();
            listed("a.txt", true);
            // The copied file is polled for on the device rather than asserted once after the list
            // shows it.
            AppHarness.waitFor(() -> new jp.co.calvero.io.File(root, "EXtorageLink/DOCUMENT/a.txt").exists());
        } finally {
            // Detaching in finally keeps the accessory from leaking into later tests even when an
            // assertion fails.
            Host.detachAccessory();
        }
    }

    /** A device share started while a cancelled one is still ending keeps its own dialog. */
    @Test
    public void aShareAfterACancelledOneKeepsItsDialog() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // The LinkedHashMap keeps the image's entry order. big.bin is 30 << 20 bytes (30 MiB) of
        // zeros, so its copy lasts long enough to be cancelled part-way.
        entries.put("big.bin", new byte[30 << 20]);
        entries.put("notes.txt", "hello".getBytes());
        try {
            Main top = MountAoaTest.plugIn(TestDisk.make(tmp.getRoot(), entries)).get();
            jp.co.calvero.io.File root = new jp.co.calvero.io.File(USBFileMgr.getInst().getMountPointRootPath());
            ActionAOAFile share = USBFileMgr.getInst().getActionAOAFile();
            FragmentManager fm = top.getSupportFragmentManager();
            List<Uri> results = Collections.synchronizedList(new ArrayList<>());

            // Each share reports its resulting Uri through the callback into a synchronized list,
            // since the callbacks may arrive off the test thread.
            share.execShare(fm, USBFileMgr.getUri(new jp.co.calvero.io.File(root, "big.bin")), null, null, (uri, a, b) -> results.add(uri));
            // Runs the pending transaction so the first copy dialog is added before it is looked
            // up by its tag.
            fm.executePendingTransactions();
            ActionAOAFile.CopyDlgFragment first = (ActionAOAFile.CopyDlgFragment) fm.findFragmentByTag("");
            File copy = new File(top.getExternalFilesDir(null), "tmpfile/big.bin");
            // Polls for up to 20,000 one-millisecond sleeps until the temporary copy has bytes, so
            // the cancel hits a copy in progress.
            for (int i = 0; i < 20_000 && copy.length() == 0; i++) {
                Thread.sleep(1);
            }
            // The second share starts before the first is cancelled, while the first is still
            // ending.
            share.execShare(fm, USBFileMgr.getUri(new jp.co.calvero.io.File(root, "notes.txt")), null, null, (uri, a, b) -> results.add(uri));
            ((AlertDialog) first.getDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            AppHarness.waitFor(() -> results.size() == 2);
            // The cancelled share reports null. Removing it leaves the Uri of the notes.txt copy,
            // which must read "hello".
            assertTrue(results.toString(), results.contains(null));
            results.remove(null);
            try (InputStream in = top.getContentResolver().openInputStream(results.get(0))) {
                assertEquals("hello", new String(in.readAllBytes()));
            }
            // No copy dialog may remain, whether from the cancelled share or the finished one.
            assertTrue(fm.getFragments().stream().noneMatch(f -> f instanceof ActionAOAFile.CopyDlgFragment));
        } finally {
            Host.detachAccessory();
        }
    }
}
