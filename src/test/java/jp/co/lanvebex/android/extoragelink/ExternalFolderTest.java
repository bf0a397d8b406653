package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.DocumentsHost;
import host.Host;
import jp.co.lanvebex.android.extoragelink.fragment.ListExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.setting.SettingExternal;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/**
 * J4/J7: a folder picked in the system picker is mounted, the app's folder tree is made in it and
 * it is listed; long-press unmounts it; a new start remounts what is still saved and present.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalFolderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File stick;

    @Before
    public void setUp() throws Exception {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
        stick = tmp.newFolder("stick");
        Files.write(new File(stick, "note.txt").toPath(), "hello".getBytes());
    }

    /** Plugs in the stick, taps the external tile and picks the stick's top folder in the system picker. */
    static Main pick(File stick) {
        Host.attachStick(stick);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        AppHarness.waitFor(() -> MainTest.screen(main) != null);
        AppHarness.tap(main.findViewById(R.id.external));
        Intent picker = picker(main);
        // the last volume, the stick
        Uri initial = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.class);
        assertEquals(DocumentsHost.VOLUME, DocumentsContract.getRootId(initial));
        controller.pause().stop();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsHost.pickedTree())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        controller.restart().resume();
        AppHarness.waitFor(MountFolder::isMount);
        return main;
    }

    /** The system picker the app started, if any (the app also asks for the notification permission). */
    private static Intent picker(Main main) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    private static String tile(Main main) {
        return ((TextView) main.findViewById(R.id.external).findViewById(androidx.loader.R.id.text)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pickMakesTheTreeAndTheListShowsTheFolder() {
        Main main = pick(stick);
        for (String folder : new String[]{"PHOTO", "MOVIE", "MUSIC", "DOCUMENT", ".LOGITECMEMORY/.ADDRESSBOOK"}) {
            assertTrue(folder, new File(stick, "EXtorageLink/" + folder).isDirectory());
        }
        assertEquals(main.getString(R.string.top_list_external), tile(main));

        AppHarness.tap(main.findViewById(R.id.external));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof ListExternal);
        AppHarness.waitFor(() -> shows(MainTest.screen(main).getView(), "note.txt"));
    }

    @Test
    public void longPressUnmountsAndANewStartRemountsOnlyWhatIsStillSaved() {
        pick(stick);

        AppHarness.restart();
        Main main = MainTest.start();
        AppHarness.waitFor(MountFolder::isMount);
        assertEquals(DocumentsHost.pickedTree(), MountExternal.getUri());
        assertEquals(main.getString(R.string.top_list_external), tile(main));

        main.findViewById(R.id.external).performLongClick();
        AppHarness.idle(500);
        assertEquals(main.getString(R.string.xxx_201), ShadowToast.getTextOfLatestToast());
        assertNull(MountExternal.getUri());
        assertTrue(Host.app().getContentResolver().getPersistedUriPermissions().isEmpty());
        AppHarness.waitFor(() -> !MountFolder.isMount());
        assertEquals(main.getString(R.string.xxx_202), tile(main));

        AppHarness.restart();
        MainTest.start();
        assertNull(MountExternal.getUri());
    }

    @Test
    public void withoutAStickOrAfterACancelledPickNothingIsMounted() {
        Main main = MainTest.start();
        AppHarness.tap(main.findViewById(R.id.external));
        assertEquals(main.getString(R.string.top_take_msg_2), ShadowToast.getTextOfLatestToast());
        assertNull(picker(main));

        Host.attachStick(stick);
        AppHarness.tap(main.findViewById(R.id.external));
        shadowOf(main).receiveResult(picker(main), Activity.RESULT_CANCELED, null);
        AppHarness.idle(500);
        assertNull(MountExternal.getUri());
        assertNull(SettingExternal.getUri());
        assertFalse(new File(stick, "EXtorageLink").exists());
    }

    @Test
    public void aNewStartWithTheFolderGoneLeavesItUnmountedButRemembered() throws Exception {
        pick(stick);
        try (Stream<Path> files = Files.walk(stick.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }

        AppHarness.restart();
        Main main = MainTest.start();
        assertNull(MountExternal.getUri());
        assertEquals(main.getString(R.string.xxx_202), tile(main));
        assertEquals(DocumentsHost.pickedTree(), SettingExternal.getUri());
    }
}
