/*
 * Robolectric test of the Setup preference screen opened from the drawer. Choosing a reminder
 * interval is saved in SettingNotice and arms the next alarm at noon. Turning reminders off clears
 * the alarm and disables the reminder preferences, while the video player choice stays editable
 * and is saved. The unmount row clears the saved external URI and shows a toast. pick opens a list
 * preference's dialog and clicks an entry; noon computes the alarm time the test expects.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Calendar;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.lanvebex.android.extoragelink.fragment.Setup;
import jp.co.lanvebex.android.extoragelink.setting.SettingExternal;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;
import jp.co.velbemex.android.extoragelink.R;

/** J22: the Setup screen from the drawer; a reminder setting is saved and re-arms the alarm. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Before
    public void setUp() {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
    }

    /** The first noon after now + (days - 1) days. */
    private static long noon(int days) {
        // Counting starts from the current moment and the day is then pushed forward.
        Calendar noon = Calendar.getInstance();
        // Any time at or after 12:00 counts as past today's noon, so counting starts from
        // tomorrow. With days 3: at 10:00 the result is noon two days ahead; at 15:00 it is noon
        // three days ahead.
        if (noon.get(Calendar.HOUR_OF_DAY) >= 12) {
            noon.add(Calendar.DATE, 1);
        }
        noon.add(Calendar.DATE, days - 1);
        // The minute, second and millisecond fields are zeroed so the result equals the alarm's
        // trigger time to the millisecond.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTimeInMillis();
    }

    /** Taps the list setting titled title and the entry at index in its dialog. */
    private static void pick(PreferenceFragmentCompat setup, int title, int index) {
        // DrawerTest.row finds the preference row whose text matches the title, and the tap opens
        // the list dialog.
        AppHarness.tap(DrawerTest.row(setup.getListView(), setup.getString(title)));
        // The newest dialog is the one this tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View entry = dialog.getListView().getChildAt(index);
        // The list position is passed as both position and id.
        dialog.getListView().performItemClick(entry, index, index);
        // Idling lets the dialog close and the preference change take effect before the caller
        // asserts.
        AppHarness.idle(500);
    }

    @Test
    public void aChangedIntervalIsSavedAndReArmsTheAlarm() {
        Main main = MainTest.start();
        DrawerTest.choose(main, R.string.navi_menu_setting);
        PreferenceFragmentCompat setup = (PreferenceFragmentCompat) MainTest.screen(main);
        assertTrue(setup instanceof Setup);
        AlarmManager alarms = main.getSystemService(AlarmManager.class);

        // The third entry (index 2) stores the value "3", so the alarm is expected at noon(3).
        pick(setup, R.string.setup_notice_interval, 2);
        assertEquals("3", SettingNotice.getInterval());
        assertEquals(noon(3), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // reminders off: saved, no alarm, the reminder items greyed out
        AppHarness.tap(DrawerTest.row(setup.getListView(), main.getString(R.string.setup_notice_active)));
        // Tapping the active row toggles reminders from on to off.
        assertFalse(SettingNotice.isActive());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Each of the four reminder keys must be disabled once reminders are off.
        for (String key : new String[]{"notice_interval", "notice_contacts", "notice_media", "notice_capacity"}) {
            assertFalse(key, setup.findPreference(key).isEnabled());
        }
        // the video player only chooses how a device video is played: still there to choose
        pick(setup, R.string.setup_videoplayer, 1);
        // The second entry stores "usersel".
        assertEquals("usersel", SettingNotice.getVideoPlayer());

        // A tree URI is saved first so that the unmount row has something to clear.
        SettingExternal.setUri(Uri.parse("content://com.android.externalstorage.documents/tree/0001%3A"));
        AppHarness.tap(DrawerTest.row(setup.getListView(), main.getString(R.string.setup_device_unmount)));
        assertNull(SettingExternal.getUri());
        assertEquals(main.getString(R.string.unmount_msg), ShadowToast.getTextOfLatestToast());
    }
}
