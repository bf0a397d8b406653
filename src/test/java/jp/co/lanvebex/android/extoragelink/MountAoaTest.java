package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.fragment.ListContent;
import jp.co.lanvebex.android.extoragelink.fragment.ListExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountExternal;
import jp.co.lanvebex.android.extoragelink.mount.MountFolder;
import jp.co.lanvebex.android.extoragelink.mountusb.TestDisk;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.UstorageDeviceInstance;
import jp.co.lanvebex.android.extoragelink.setting.SettingExternal;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/**
 * J5, J7: the AOA device plugged in is mounted by Main, the app's folder tree is made on it, and
 * the external tile opens its four tabs; unmount and removal clear the mount.
 */
@RunWith(RobolectricTestRunner.class)
public class MountAoaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
    }

    @After
    public void tearDown() {
        Host.detachAccessory();
    }

    /** what the system sends as the accessory is plugged in */
    static Intent attached() {
        return new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, Host.ACCESSORY);
    }

    /** Main started by the system for the accessory as it is plugged in; the device is mounted. */
    static ActivityController<Main> plugIn(File image) {
        Host.attachAccessory(image);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, attached()).setup();
        mounted(controller.get());
        return controller;
    }

    private static void mounted(Main main) {
        AppHarness.waitFor(() -> MountFolder.isMount() && main.findViewById(R.id.external).isEnabled());
        assertEquals(main.getString(R.string.top_list_external), label(main));
    }

    private static void unmounted(Main main) {
        AppHarness.waitFor(() -> MountExternal.getUri() == null && !MountFolder.isMount());
        AppHarness.idle(500);
        assertEquals(main.getString(R.string.xxx_202), label(main));
    }

    private static String label(Main main) {
        return ((TextView) main.findViewById(R.id.external).findViewById(androidx.loader.R.id.text)).getText().toString();
    }

    /** the names a tab of ListExternal lists */
    private static List<String> names(Fragment tab) {
        List<String> names = new ArrayList<>();
        for (Fragment child : tab.getChildFragmentManager().getFragments()) {
            if (child instanceof ListContent) {
                RecyclerView list = child.getView().findViewById(R.id.list);
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    ContentItem item = ListContent.getContentItem(list, i);
                    names.add(item.name());
                }
            }
        }
        return names;
    }

    @Test
    public void plugInMountsAndTheExternalTileListsTheDevice() throws Exception {
        File image = TestDisk.make(tmp.getRoot(), "DCIM/cat.jpg=jpeg", "clip.mp4=mp4", "song.mp3=mp3", "notes.txt=hello");
        Main main = plugIn(image).get();
        String root = USBFileMgr.getInst().getMountPointRootPath();
        assertEquals(USBFileMgr.getUri(new jp.co.calvero.io.File(root)), MountExternal.getUri());
        for (String folder : new String[] {"PHOTO", "MOVIE", "MUSIC", "DOCUMENT", ".LOGITECMEMORY/.ADDRESSBOOK"}) {
            assertTrue(folder, new jp.co.calvero.io.File(new jp.co.calvero.io.File(root), "EXtorageLink/" + folder).isDirectory());
        }

        AppHarness.tap(main.findViewById(R.id.external));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof ListExternal);
        Fragment list = MainTest.screen(main);
        List<Fragment> tabs = list.getChildFragmentManager().getFragments();
        AppHarness.waitFor(() -> !names(tabs.get(3)).isEmpty());
        // pictures, videos and music list their files of the whole device (and date headers)
        String[][] tabFiles = {{"cat.jpg", "clip.mp4"}, {"clip.mp4", "song.mp3"}, {"song.mp3", "notes.txt"}};
        for (int i = 0; i < 3; i++) {
            assertTrue(names(tabs.get(i)).contains(tabFiles[i][0]));
            assertFalse(names(tabs.get(i)).contains(tabFiles[i][1]));
        }
        assertTrue(names(tabs.get(3)).containsAll(List.of("DCIM", "EXtorageLink", "notes.txt")));
    }

    @Test
    public void unmountAndRemovalClearTheMount() throws Exception {
        ActivityController<Main> controller = plugIn(TestDisk.make(tmp.getRoot(), "a.txt=a"));
        Main main = controller.get();

        // a long press on the external tile
        main.findViewById(R.id.external).performLongClick();
        unmounted(main);

        // plugged in again while the app runs; then Setup's unmount
        controller.newIntent(attached());
        mounted(main);
        main.onNaviMenuSelected(R.string.navi_menu_setting);
        AppHarness.idle(500);
        PreferenceFragmentCompat setup = (PreferenceFragmentCompat) MainTest.screen(main);
        PreferenceGroup device = (PreferenceGroup) setup.getPreferenceScreen().getPreference(setup.getPreferenceScreen().getPreferenceCount() - 1);
        device.getPreference(0).performClick();
        AppHarness.waitFor(() -> MountExternal.getUri() == null && !MountFolder.isMount());

        // back on Top, TopSave mounts the granted accessory again; then it is pulled out and the
        // mount checker notices
        main.getOnBackPressedDispatcher().onBackPressed();
        mounted(main);
        Host.detachAccessory();
        unmounted(main);
        assertNull(SettingExternal.getUri());
    }

    /** Plugged in without the permission: the app asks, the user allows, the device is mounted. */
    @Test
    public void theUsersPermissionMountsTheDevice() throws Exception {
        System.setProperty("aoa.disk.image", TestDisk.make(tmp.getRoot(), "a.txt=a").getPath());
        UsbManager usb = (UsbManager) Host.app().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(Host.ACCESSORY);
        Main main = Robolectric.buildActivity(Main.class, attached()).setup().get();
        AppHarness.waitFor(() -> MainTest.screen(main) != null);
        AppHarness.tap(main.findViewById(R.id.external));
        assertFalse(MountFolder.isMount());

        // the system answers through the app's PendingIntent, adding the accessory and the grant;
        // the granted accessory's device module is started
        List<Integer> events = new ArrayList<>();
        UstorageDeviceInstance.getInstance().tryAttachDeviceHandle(main, (event, code, kind) -> events.add(event));
        PendingIntent answer = ReflectionHelpers.getField(UstorageDeviceInstance.getInstance(), "mPermissionIntent");
        shadowOf(usb).grantPermission(Host.ACCESSORY);
        answer.send(Host.app(), 0, new Intent().putExtra(UsbManager.EXTRA_ACCESSORY, Host.ACCESSORY)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        AppHarness.waitFor(() -> MountFolder.isMount() && MountExternal.getUri() != null);
        assertTrue(events.toString(), !events.isEmpty() && !events.contains(UstorageDeviceInstance.DEVICE_REQUEST_ERROR));

        // a synchronous init of the device SDK ends once
        int[] ends = {0};
        USBFileMgr.getInst().initDeviceSDK(main, true, () -> ends[0]++);
        Thread.sleep(500);
        assertEquals(1, ends[0]);
    }
}
