/*
 * Robolectric tests of the backup flow from Top's backup tile. setUp boots the host, accepts the
 * licence setting, grants the permissions and sets the last media backup to one hour ago.
 * openBackup plugs in a folder stick, answers the folder-tree picker and waits until the Backup
 * screen has its figures. start taps the footer button and the dialog's positive button, then
 * waits for the result. Each test then checks what landed on the stick or on the AOA mount, and
 * the times stored in SettingBackup.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.ContactsProvider;
import host.DocumentsHost;
import host.Host;
import host.MediaProvider;
import jp.co.lanvebex.android.extoragelink.fragment.Backup;
import jp.co.lanvebex.android.extoragelink.fragment.BackupComp;
import jp.co.lanvebex.android.extoragelink.fragment.BackupMedia;
import jp.co.lanvebex.android.extoragelink.fragment.ListContent;
import jp.co.lanvebex.android.extoragelink.fragment.Top;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mountusb.TestDisk;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.select.content.SelectServer2;
import jp.co.lanvebex.android.extoragelink.setting.SettingBackup;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/**
 * J17/J18: from Top's backup tile the stick folder is picked, the Backup screen counts what is new,
 * and the backup copies the chosen photos and videos, or writes the contacts to a dated .vcf, on
 * the stick and records its time.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Holds the stick and phone folders; both are removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File stick;
    private File phone;
    private long last;

    @Before
    public void setUp() throws Exception {
        // Must run first: every later step goes through Host.app().
        AppHarness.boot();
        // Set before Main is built, so the licence setting is already accepted when Main starts.
        SettingLicense.setAgreed(true);
        // Granted up front so the backup never stops for a permission request. The AOA test denies
        // the contacts permissions again to see that request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stick = tmp.newFolder("stick");
        phone = tmp.newFolder("phone");
        // One hour back. Media dated now counts as new; media dated a minute before this does not.
        last = System.currentTimeMillis() - 3600_000L;
        SettingBackup.setMedia(last);
    }

    @After
    public void tearDown() {
        // Detaches any AOA accessory the test plugged in, so it does not carry into the next test.
        Host.detachAccessory();
    }

    /** A photo or video on the phone, in MediaStore with the time given. */
    private Uri media(String name, String mime, long time) throws Exception {
        // Each file's content is its own name. For example a.jpg holds the 5 bytes "a.jpg", which
        // the AOA test checks by length.
        File file = new File(phone, name);
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return MediaProvider.add(Host.app(), file, mime, time);
    }

    private static void contact(String given, String family, String phone) {
        ContentResolver resolver = Host.app().getContentResolver();
        // The raw contact comes first; its id, taken from the last path segment of the returned
        // uri, links the name row and the phone row to it.
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
        name.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(CommonDataKinds.StructuredName.DISPLAY_NAME, given + " " + family);
        name.put(CommonDataKinds.StructuredName.GIVEN_NAME, given);
        name.put(CommonDataKinds.StructuredName.FAMILY_NAME, family);
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues number = new ContentValues();
        number.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
        number.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        number.put(CommonDataKinds.Phone.NUMBER, phone);
        resolver.insert(ContactsContract.Data.CONTENT_URI, number);
    }

    /**
     * Kept in a field so the picker round trip and the leaving test can drive the activity's
     * lifecycle.
     */
    private ActivityController<Main> controller;

    /** Top's backup tile with the stick plugged in; the stick's top folder is picked; Backup has its figures. */
    private Main openBackup() {
        // The stick is attached before the activity is built, so Main sees it when it starts.
        Host.attachStick(stick);
        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Top);
        AppHarness.tap(main.findViewById(R.id.backup));
        Intent picker = null;
        // Drains every activity started for a result and keeps the folder-tree picker, whatever
        // else was started before it.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(next.intent.getAction())) {
                picker = next.intent;
            }
        }
        assertNotNull(picker);
        // Stopping before the result and restarting after it mirrors a return from the system
        // picker, which is when Main gets the result.
        controller.pause().stop();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsHost.pickedTree())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        controller.restart().resume();
        AppHarness.waitFor(MountFolder::isMount);
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Backup && calculated(main));
        return main;
    }

    /** The figures are in: the calculation dialog is gone and the media count is shown. */
    private static boolean calculated(Main main) {
        // Three checks: the view exists, no child fragment such as the calculation dialog is open,
        // and the media button no longer shows the calculating text.
        View view = MainTest.screen(main).getView();
        return view != null && MainTest.screen(main).getChildFragmentManager().getFragments().isEmpty()
                && !number(main, R.id.media).equals(main.getString(R.string.button_backup_calc));
    }

    private static String number(Main main, int button) {
        return ((TextView) MainTest.screen(main).getView().findViewById(button).findViewById(R.id.number)).getText().toString();
    }

    /** Start backup, Yes in the dialog; returns the dialog. */
    private static Dialog start(Main main) {
        // Taps the footer's button, then the dialog's positive button. It waits either for
        // BackupComp or for the dialog's second button to read the close text, which is how a
        // failed backup ends. The idle lets the screen change settle.
        AppHarness.tap(MainTest.screen(main).getView().findViewById(R.id.footer).findViewById(R.id.button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof BackupComp
                || main.getString(R.string.dialog_close).equals(((TextView) dialog.findViewById(android.R.id.button2)).getText().toString()));
        AppHarness.idle(500);
        return dialog;
    }

    /** In BackupMedia, the list of the tab showing. */
    private static RecyclerView list(Main main) {
        // BackupMedia holds its tabs as child fragments; the tab on screen is the one whose view
        // is shown.
        BackupMedia media = (BackupMedia) MainTest.screen(main);
        for (androidx.fragment.app.Fragment page : media.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && page.getView().isShown()) {
                return page.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no page");
    }

    private static String[] files(File folder) {
        // Sorted because File.list gives no order.
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void mediaBackupCopiesTheNewPhotosAndVideosToTheStick() throws Exception {
        // Both are dated now, after last, so both are counted: the media button shows 2.
        media("a.jpg", "image/jpeg", System.currentTimeMillis());
        media("b.mp4", "video/mp4", System.currentTimeMillis());
        Main main = openBackup();
        assertEquals(main.getString(R.string.button_backup_number, 2), number(main, R.id.media));
        // the stick's free space, from its volume's root
        assertFalse(TextUtils.isEmpty(((TextView) MainTest.screen(main).getView().findViewById(R.id.free).findViewById(R.id.capacity)).getText()));

        // Opening BackupMedia and coming back makes a new view, so the figures are calculated
        // again before the backup starts.
        AppHarness.tap(MainTest.screen(main).getView().findViewById(R.id.media));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof BackupMedia && list(main).getChildCount() > 0);
        main.onBackPressed();
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Backup && calculated(main));

        start(main);
        assertTrue(MainTest.screen(main) instanceof BackupComp);
        // Photos and videos land in separate folders on the stick.
        assertArrayEquals(new String[]{"a.jpg"}, files(new File(stick, "EXtorageLink/PHOTO")));
        assertArrayEquals(new String[]{"b.mp4"}, files(new File(stick, "EXtorageLink/MOVIE")));
        assertEquals("b.mp4", new String(Files.readAllBytes(new File(stick, "EXtorageLink/MOVIE/b.mp4").toPath()), StandardCharsets.UTF_8));
        // A finished media backup moves the stored media time past last.
        assertTrue(SettingBackup.getMedia() > last);

        AppHarness.tap(MainTest.screen(main).getView().findViewById(R.id.close));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Top);
    }

    @Test
    public void contactsBackupWritesTheContactsToADatedVcard() throws Exception {
        contact("Taro", "Yamada", "0312345678");
        contact("Hanako", "Suzuki", "0698765432");
        Main main = openBackup();
        // No media at all, yet the backup still runs because contacts are on.
        assertEquals(main.getString(R.string.button_backup_number, 0), number(main, R.id.media));

        start(main);
        assertTrue(MainTest.screen(main) instanceof BackupComp);
        File[] vcf = new File(stick, "EXtorageLink/.LOGITECMEMORY/.ADDRESSBOOK").listFiles();
        assertEquals(1, vcf.length);
        // The name has the form year-month-day hours-minutes-seconds.vcf, with dashes and one
        // space.
        assertTrue(vcf[0].getName(), vcf[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.vcf"));
        String text = new String(Files.readAllBytes(vcf[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("FN:Taro Yamada") && text.contains("0312345678"));
        assertTrue(text, text.contains("FN:Hanako Suzuki") && text.contains("0698765432"));
        assertTrue(SettingBackup.getContacts() > 0);
        // No media were backed up, so the media time stays where setUp put it.
        assertEquals(last, SettingBackup.getMedia());
    }

    /**
     * The same over the AOA device that Main mounted as it was plugged in: the tap asks for the
     * contacts permission and, once the user allows it, the backup goes on; a second backup copies
     * only what is new.
     */
    @Test
    public void mediaAndContactsBackupOverTheAoaDevice() throws Exception {
        media("a.jpg", "image/jpeg", System.currentTimeMillis());
        contact("Taro", "Yamada", "0312345678");
        // Denied so that tapping the tile asks for the contacts permission.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The AOA disk image holds an empty DCIM folder.
        Main main = MountAoaTest.plugIn(TestDisk.make(tmp.getRoot(), "DCIM/")).get();
        AppHarness.tap(main.findViewById(R.id.backup));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        shadowOf(Host.app()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every requested
        // permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Backup && calculated(main));
        assertFalse(TextUtils.isEmpty(((TextView) MainTest.screen(main).getView().findViewById(R.id.free).findViewById(R.id.capacity)).getText()));

        start(main);
        assertTrue(MainTest.screen(main) instanceof BackupComp);
        // The AOA mount is reached through the package's own File class, from the root path
        // USBFileMgr reports.
        jp.co.calvero.io.File root = new jp.co.calvero.io.File(USBFileMgr.getInst().getMountPointRootPath());
        // 5 bytes is the content "a.jpg" written by media().
        assertEquals(5, new jp.co.calvero.io.File(root, "EXtorageLink/PHOTO/a.jpg").length());
        assertEquals(1, new jp.co.calvero.io.File(root, "EXtorageLink/.LOGITECMEMORY/.ADDRESSBOOK").listFiles().length);
        assertTrue(SettingBackup.getMedia() > last);
        assertTrue(SettingBackup.getContacts() > 0);

        AppHarness.tap(MainTest.screen(main).getView().findViewById(R.id.close));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Top);
        Thread.sleep(3000); // TopSave takes a tap within 3 s of the last as a double tap
        // Only b.jpg is newer than the media time stored by the first backup, so the count is 1.
        media("b.jpg", "image/jpeg", System.currentTimeMillis());
        AppHarness.tap(main.findViewById(R.id.backup));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Backup && calculated(main));
        assertEquals(main.getString(R.string.button_backup_number, 1), number(main, R.id.media));
        start(main);
        assertTrue(MainTest.screen(main) instanceof BackupComp);
        // a.jpg stays from the first backup and b.jpg is added by the second.
        assertArrayEquals(new Object[]{"a.jpg", "b.jpg"}, Arrays.stream(new jp.co.calvero.io.File(root, "EXtorageLink/PHOTO").listFiles())
                .map(jp.co.calvero.io.File::getName).sorted().toArray());
    }

    /**
     * Only what is newer than the last backup is counted and selected; what the user unselects is
     * skipped; contacts turned off are not written.
     */
    @Test
    public void onlyNewerMediaAreSelectedAndUnselectedOnesAreSkipped() throws Exception {
        // Dated a minute before last, so it is neither counted nor selected, and the count is 2.
        media("old.jpg", "image/jpeg", last - 60_000L);
        media("keep.jpg", "image/jpeg", System.currentTimeMillis());
        Uri drop = media("drop.jpg", "image/jpeg", System.currentTimeMillis());
        Main main = openBackup();
        assertEquals(main.getString(R.string.button_backup_number, 2), number(main, R.id.media));

        AppHarness.tap(MainTest.screen(main).getView().findViewById(R.id.media));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof BackupMedia && list(main).getChildCount() >= 3);
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Finds the row by its uri rather than its position, then taps it to unselect it.
            if (drop.equals(ListContent.getContentItem(list, list.getChildAdapterPosition(row)).uri())) {
                row.performClick();
            }
        }
        AppHarness.idle(500);
        // The item tapped in BackupMedia is no longer selected.
        assertFalse(SelectServer2.isSelected(drop, System.currentTimeMillis()));
        main.onBackPressed();
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof Backup && calculated(main));
        // The recalculation on return follows that choice: 1 instead of 2.
        assertEquals(main.getString(R.string.button_backup_number, 1), number(main, R.id.media));
        AppHarness.tap(MainTest.screen(main).getView().findViewById(R.id.contacts));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the contacts dialog turns contacts off, which the next assertion sees as the
        // off label.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        AppHarness.idle(500);
        assertEquals(main.getString(R.string.backup_contacts_off), number(main, R.id.contacts));

        start(main);
        assertTrue(MainTest.screen(main) instanceof BackupComp);
        assertArrayEquals(new String[]{"keep.jpg"}, files(new File(stick, "EXtorageLink/PHOTO")));
        // The address book folder exists but stays empty, and the contacts time stays 0.
        assertEquals(0, new File(stick, "EXtorageLink/.LOGITECMEMORY/.ADDRESSBOOK").list().length);
        assertEquals(0, SettingBackup.getContacts());
    }

    /** The app left on BackupMedia's empty video tab, whose menu is polled, does not crash. */
    @Test
    public void leavingTheAppOnAnEmptyMediaTab() throws Exception {
        media("a.jpg", "image/jpeg", System.currentTimeMillis());
        Main main = openBackup();
        AppHarness.tap(MainTest.screen(main).getView().findViewById(R.id.media));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof BackupMedia && list(main).getChildCount() > 0);
        ((ViewPager) MainTest.screen(main).getView().findViewById(R.id.pager)).setCurrentItem(1);
        AppHarness.idle(500);
        // Destroying the activity while the empty tab is showing; the test passes if nothing
        // throws.
        controller.pause().stop().destroy();
        AppHarness.idle(500);
    }

    /** A contacts provider that fails to hand out the vCards. */
    public static class Failing extends ContactsProvider {
        /**
         * Every vCard request fails, so the contacts export cannot read anything.
         */
        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Test
    public void aFailedContactsExportLeavesNoFileAndNoTime() {
        // Registered under the contacts authority for this test, in place of the host's provider.
        Robolectric.setupContentProvider(Failing.class, ContactsContract.AUTHORITY);
        contact("Taro", "Yamada", "0312345678");
        Main main = openBackup();

        Dialog dialog = start(main);
        // On failure the screen stays Backup with the dialog still showing, no .vcf is left, and
        // the contacts time stays 0.
        assertTrue(MainTest.screen(main) instanceof Backup);
        assertTrue(dialog.isShowing());
        assertEquals(0, new File(stick, "EXtorageLink/.LOGITECMEMORY/.ADDRESSBOOK").list().length);
        assertEquals(0, SettingBackup.getContacts());
    }
}
