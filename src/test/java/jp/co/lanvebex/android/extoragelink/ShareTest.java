/*
 * Robolectric tests of the Share activity, which receives ACTION_SEND. share resolves the intent
 * through the package manager, checks that Share answers it, and builds Share with the stream.
 * next then runs each activity Share starts for a result and feeds the result back to the activity
 * that started it; those activities include a transfer dialog, a share menu and a destination
 * browser. Images, videos and audio must land straight in PHOTO, MOVIE or MUSIC under the picked
 * folder's EXtorageLink. Other types go wherever the browser sends them, and refusals finish Share
 * with a toast. OtherApp serves files from a static folder, and lands polls until the copy
 * arrives.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import host.MediaProvider;
import jp.co.lanvebex.android.extoragelink.mountusb.TestDisk;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/**
 * J16: another app shares one file into the app; images, videos and audio go straight to their
 * folder on the external storage, other types through the share menu and the destination browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Holds the stick folder and every shared source file, so each test starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder passed to ExternalFolderTest.pick; lands reads the copied files from under it.
     */
    private File stick;

    @Before
    public void setUp() throws Exception {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
        stick = tmp.newFolder("stick");
    }

    /** Another app: its files served by name from a folder, with the document columns a sharing app gives. */
    public static class OtherApp extends ContentProvider {

        /**
         * Static because Robolectric creates the provider instance itself; other sets the folder
         * before registering the provider, and each call overwrites it.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The type comes from the extension only: .mp4 and .txt are known, and any other name
            // has no type.
            String name = uri.getLastPathSegment();
            return name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".txt") ? "text/plain" : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the last path segment picks the file, so the document/ and files/ prefixes used
            // by the tests both reach the same folder.
            File file = new File(folder, uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(projection);
            // One row is built for the requested columns in their given order; columns it does not
            // know get null. For notes.txt and a projection of display name and size, the row is
            // ["notes.txt", 10].
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = Document.COLUMN_DISPLAY_NAME.equals(projection[i]) ? file.getName()
                        : Document.COLUMN_MIME_TYPE.equals(projection[i]) ? getType(uri)
                        : Document.COLUMN_SIZE.equals(projection[i]) ? file.length()
                        : Document.COLUMN_LAST_MODIFIED.equals(projection[i]) ? file.lastModified() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Shared files are opened read-only; the mode argument is ignored.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and update and delete report zero
            // rows.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private File file(String name, String text) throws Exception {
        // A new subfolder on each call keeps files with the same name from colliding.
        File file = new File(tmp.newFolder(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private Uri other(String path, String name, String text) throws Exception {
        // The folder must be set before the provider is registered under the authority
        // "other.app", which the returned URI uses.
        OtherApp.folder = file(name, text).getParentFile();
        Robolectric.setupContentProvider(OtherApp.class, "other.app");
        return Uri.parse("content://other.app/" + path + name);
    }

    /** The share sheet fires ACTION_SEND at the app's activity that answers it. */
    private static Share share(Uri stream, String type) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
        // Resolving the implicit intent checks that the manifest's intent filter routes this type
        // to Share.
        ResolveInfo answer = Host.app().getPackageManager().resolveActivity(send, 0);
        assertEquals(Share.class.getName(), answer.activityInfo.name);
        // Giving the intent an explicit class lets Robolectric build that activity; setup runs it
        // through to resumed.
        Share share = Robolectric.buildActivity(Share.class, send.setClassName(Host.app(), answer.activityInfo.name)).setup().get();
        // Share either finishes at once (on refusal) or starts an activity for a result; the
        // helper returns once either has happened.
        AppHarness.waitFor(() -> share.isFinishing() || shadowOf(share).peekNextStartedActivityForResult() != null);
        return share;
    }

    /** The activity the system starts for the one from, run until it finishes, and its result back to from. */
    private static void next(Activity from, Consumer<Activity> user) {
        // The started intent is taken off the queue, so the next call sees the activity started
        // after this one.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Robolectric does not launch started activities, so the class named in the intent is
        // loaded and built with that same intent.
        Activity activity = Robolectric.buildActivity(ReflectionHelpers.loadClass(ShareTest.class.getClassLoader(),
                started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
        // Idling lets dialogs appear before user acts on the activity.
        AppHarness.idle(500);
        user.accept(activity);
        AppHarness.waitFor(activity::isFinishing);
        // receiveResult delivers the finished activity's result code and data to from, as the
        // system would.
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** Yes in the transfer dialog. */
    private static void yes(Activity activity) {
        // android.R.id.button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    private void lands(String path, String text) throws Exception {
        File file = new File(stick, "EXtorageLink/" + path);
        // The copy runs asynchronously, so the test polls until the length matches; with ASCII
        // text, character count equals byte count.
        AppHarness.waitFor(() -> file.length() == text.length());
        assertEquals(text, new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void anImageSharedFromTheGalleryLandsInPhoto() throws Exception {
        ExternalFolderTest.pick(stick);
        // MediaProvider.add registers the file with its type and timestamp and returns a media URI
        // for it.
        Uri image = MediaProvider.add(Host.app(), file("beach.jpg", "jpeg bytes"), "image/jpeg", 1_700_000_000_000L);

        Share share = share(image, "image/jpeg");
        next(share, ShareTest::yes);

        lands("PHOTO/beach.jpg", "jpeg bytes");
        // Share finishes once the transfer dialog's result comes back.
        assertTrue(share.isFinishing());

        // a share that starts the app anew waits for the saved folder's mount
        AppHarness.restart();
        // After a restart, the app is started anew by this share and must restore the saved folder
        // before the copy can land.
        next(share(MediaProvider.add(Host.app(), file("sea.jpg", "more jpeg"), "image/jpeg", 1_700_000_000_000L), "image/jpeg"), ShareTest::yes);
        lands("PHOTO/sea.jpg", "more jpeg");
    }

    @Test
    public void withTheAoaDeviceAnImageLandsInItsPhotoFolder() throws Exception {
        try {
            // plugIn mounts a disk image holding a.txt as the accessory device; no folder is
            // picked here.
            Main main = MountAoaTest.plugIn(TestDisk.make(tmp.getRoot(), "a.txt=a")).get();
            Uri image = MediaProvider.add(Host.app(), file("beach.jpg", "jpeg bytes"), "image/jpeg", 1_700_000_000_000L);

            next(share(image, "image/jpeg"), ShareTest::yes);

            // The destination path is built under the mount point root.
            jp.co.calvero.io.File photo = new jp.co.calvero.io.File(new jp.co.calvero.io.File(
                    USBFileMgr.getInst().getMountPointRootPath()), "EXtorageLink/PHOTO/beach.jpg");
            AppHarness.waitFor(() -> photo.length() == "jpeg bytes".length());
        } finally {
            // The accessory is detached in finally, even when the wait fails.
            Host.detachAccessory();
        }
    }

    @Test
    public void aVideoFromAnotherAppsDocumentAndAnAudioFileGoStraightToTheirFolders() throws Exception {
        ExternalFolderTest.pick(stick);

        // A video document from another app goes straight to MOVIE through the transfer dialog
        // alone, with no menu.
        next(share(other("document/", "clip.mp4", "mp4 bytes"), "video/mp4"), ShareTest::yes);
        lands("MOVIE/clip.mp4", "mp4 bytes");

        // A plain file URI with an audio type goes to MUSIC the same way.
        next(share(Uri.fromFile(file("song.mp3", "mp3 bytes")), "audio/mpeg"), ShareTest::yes);
        lands("MUSIC/song.mp3", "mp3 bytes");
    }

    /** Picks a row of the share menu, then sends the file in the destination browser's first folder. */
    private static void menu(Activity share, int row) {
        // The menu activity shows a two-row list; the chosen row starts the destination browser.
        next(share, menu -> {
            ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(2, rows.getCount());
            rows.performItemClick(null, row, row);
            AppHarness.idle(500);
            // The browser is started by the menu, so the nested next returns its result to the
            // menu before the menu itself finishes.
            next(menu, browser -> {
                View button = browser.findViewById(R.id.footer).findViewById(R.id.button);
                // The footer button is only tapped once it is enabled in the browser's first
                // folder.
                AppHarness.waitFor(button::isEnabled);
                AppHarness.tap(button);
                yes(browser);
            });
        });
    }

    @Test
    public void otherTypesGoThroughTheMenuAndTheDestinationBrowser() throws Exception {
        ExternalFolderTest.pick(stick);

        Share share = share(other("files/", "notes.txt", "some notes"), "text/plain");
        // Row 1 sends the file into the external storage, where it is expected to land in
        // DOCUMENT.
        menu(share, 1);

        lands("DOCUMENT/notes.txt", "some notes");
        assertTrue(share.isFinishing());
    }

    @Test
    public void withoutAMountTheMenuOffersThePhonesFilesOnlyWithStorageAllowed() throws Exception {
        // No folder is picked in this test.
        Uri notes = other("files/", "notes.txt", "some notes");

        Share share = share(notes, "text/plain");
        // With no mount and no storage permission, the menu only shows share_msg_1 and finishes.
        next(share, menu -> assertEquals(menu.getString(R.string.share_msg_1), ShadowToast.getTextOfLatestToast()));
        assertTrue(share.isFinishing());

        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage permission is granted, row 0 sends to the phone's own files, at the top of
        // the external storage directory.
        menu(share(notes, "text/plain"), 0);
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        AppHarness.waitFor(() -> file.length() == "some notes".length());
    }

    @Test
    public void refusals() throws Exception {
        Uri image = MediaProvider.add(Host.app(), file("beach.jpg", "jpeg bytes"), "image/jpeg", 1_700_000_000_000L);

        // no external storage mounted
        assertTrue(share(image, "image/jpeg").isFinishing());
        assertEquals(Host.app().getString(R.string.share_msg_2), ShadowToast.getTextOfLatestToast());

        // an unreadable stream
        assertTrue(share(Uri.parse("content://media/external/file/99"), "image/jpeg").isFinishing());
        assertEquals(Host.app().getString(R.string.share_msg_1), ShadowToast.getTextOfLatestToast());

        // the licence not yet agreed
        SettingLicense.setAgreed(false);
        // The toast is reset because the previous case already showed share_msg_1, which would
        // otherwise make the next assertion pass regardless.
        ShadowToast.reset();
        assertTrue(share(image, "image/jpeg").isFinishing());
        assertEquals(Host.app().getString(R.string.share_msg_1), ShadowToast.getTextOfLatestToast());
    }
}
