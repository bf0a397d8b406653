/*
 * Drives the backup reminder under Robolectric by faking what it looks at: photos through
 * MediaProvider, contacts through the contacts provider, free space through ShadowStatFs, and the
 * backup and notice settings. A test either fires the scheduled alarm or calls NoticeView.show
 * directly, then reads notification 0 from the shadow NotificationManager. Alarm times are checked
 * by moving the default time zone so the local clock shows a chosen hour, then comparing with noon
 * a set number of days ahead in that zone, and the default zone is put back afterwards.
 */
package jp.co.lanvebex.android.extoragelink.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.provider.ContactsContract;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import host.MediaProvider;
import jp.co.lanvebex.android.extoragelink.AppHarness;
import jp.co.lanvebex.android.extoragelink.Main;
import jp.co.lanvebex.android.extoragelink.setting.SettingBackup;
import jp.co.lanvebex.android.extoragelink.setting.SettingNotice;
import jp.co.lanvebex.android.extoragelink.storage.StorageInternal;
import jp.co.velbemex.android.extoragelink.R;

/** J23: the backup reminder: the alarm App.onCreate sets, what it posts, and when it comes next. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notices;

    @Before
    public void setUp() {
        AppHarness.boot();
        app = RuntimeEnvironment.getApplication();
        // The shadow lists scheduled alarms and can fire them; the first test expects one to be
        // scheduled already after boot.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notices = app.getSystemService(NotificationManager.class);
    }

    /** count photos taken at time, as the media scanner lists them. */
    private void photos(int count, long time) throws IOException {
        for (int i = 0; i < count; i++) {
            MediaProvider.add(app, folder.newFile(), "image/jpeg", time);
        }
    }

    /** The text of the reminder NoticeView posts now, or null when it posts none. */
    private String reminder() {
        // Cancelling first means notification 0 can only come from this show call, not from an
        // earlier one.
        notices.cancelAll();
        NoticeView.show(app);
        Notification posted = shadowOf(notices).getNotification(0);
        // Null when this call posted nothing.
        return (posted == null) ? null : posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void theAlarmPostsTheMediaReminderThatOpensMainAndArmsTheNext() throws IOException {
        // The backup is a minute old, so photos dated backup + 1000 count as new and those dated
        // backup - 1000 do not.
        long backup = System.currentTimeMillis() - 60_000;
        SettingBackup.setContacts(backup);
        SettingBackup.setMedia(backup);
        photos(10, backup + 1000);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Firing runs the alarm's receiver; the idle lets the work it queues finish before the
        // checks.
        alarms.fireAlarm(alarm);
        AppHarness.idle(100);

        Notification posted = shadowOf(notices).getNotification(0);
        assertEquals(app.getString(R.string.notice_media), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel00001", posted.getChannelId());
        assertEquals(Main.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing also schedules the next alarm.
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void contactsComeBeforeMediaBeforeCapacityEachAtItsThreshold() throws IOException {
        long backup = System.currentTimeMillis() - 60_000;
        SettingBackup.setContacts(backup);
        SettingBackup.setMedia(backup);
        // Right after a backup with nothing new, no kind reaches its threshold.
        assertNull(reminder());

        // media: photos from before the backup don't count; nine new ones are not enough, ten are
        photos(5, backup - 1000);
        photos(9, backup + 1000);
        assertNull(reminder());
        photos(1, backup + 1000);
        assertEquals(app.getString(R.string.notice_media), reminder());

        // contacts: one changed since the backup is enough, and it goes first
        app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        assertEquals(app.getString(R.string.notice_contacts), reminder());
        // Switching contacts off brings the media reminder back, so only the first kind that
        // qualifies is posted.
        SettingNotice.setContacts(false);
        assertEquals(app.getString(R.string.notice_media), reminder());
        SettingNotice.setMedia(false);
        assertNull(reminder());

        // capacity: 6 % free is fine, 5 % is not
        for (String path : new String[]{StorageInternal.getFiles().getPath(), StorageInternal.getStoragePath().getPath()}) {
            // 100 blocks with 6 free and 6 available is 6 % free; both paths get the same figures,
            // whichever of the two the check reads.
            ShadowStatFs.registerStats(path, 100, 6, 6);
        }
        assertNull(reminder());
        for (String path : new String[]{StorageInternal.getFiles().getPath(), StorageInternal.getStoragePath().getPath()}) {
            ShadowStatFs.registerStats(path, 100, 5, 5);
        }
        // 5 of 100 blocks is 5 %, which posts the capacity reminder.
        assertEquals(app.getString(R.string.notice_capacity), reminder());

        // With reminders off as a whole, nothing is posted though capacity still qualifies.
        SettingNotice.setActive(false);
        assertNull(reminder());
    }

    /** Where the clock shows hour now, under a fixed-offset zone. */
    private static TimeZone zoneAt(int hour) {
        // The offset is the wanted hour minus the UTC hour, mod 24: at 20:00 UTC, asking for 9
        // gives 13 (GMT+13); asking for 15 gives 19, which is over 14 and becomes -5 (GMT-5), and
        // 20 - 5 = 15.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        // %+d always writes the sign, giving names such as GMT+13 or GMT-5.
        return TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset));
    }

    /** Noon of the day days after today in zone. */
    private static long noon(TimeZone zone, int days) {
        Calendar noon = Calendar.getInstance(zone);
        // The day is moved before the time is set, so days 0 is today's noon and 1 tomorrow's.
        noon.add(Calendar.DATE, days);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTimeInMillis();
    }

    @Test
    public void theAlarmIsAtNoonAfterTheIntervalWhileAnyReminderIsOn() {
        // The default zone is saved and put back in finally so later tests see the real one.
        TimeZone phone = TimeZone.getDefault();
        try {
            // at 09:00 today counts as a day: every 3 days is noon two days on
            TimeZone.setDefault(zoneAt(9));
            SettingNotice.setInterval("3");
            NoticeAlarm.reset(app, NoticeServer.Alarm.class);
            assertEquals(noon(TimeZone.getDefault(), 2), alarms.peekNextScheduledAlarm().triggerAtTime);

            // at 15:00 every day is noon tomorrow
            TimeZone.setDefault(zoneAt(15));
            SettingNotice.setInterval("1");
            NoticeAlarm.reset(app, NoticeServer.Alarm.class);
            assertEquals(noon(TimeZone.getDefault(), 1), alarms.peekNextScheduledAlarm().triggerAtTime);
            // reset replaces the earlier alarm rather than adding a second.
            assertEquals(1, alarms.getScheduledAlarms().size());
        } finally {
            TimeZone.setDefault(phone);
        }

        // no alarm while every kind of reminder is off, though reminders are on
        SettingNotice.setContacts(false);
        SettingNotice.setMedia(false);
        SettingNotice.setCapacity(false);
        NoticeAlarm.reset(app, NoticeServer.Alarm.class);
        // All three kinds off leaves no alarm; switching one back on below brings exactly one.
        assertNull(alarms.peekNextScheduledAlarm());
        SettingNotice.setCapacity(true);
        NoticeAlarm.reset(app, NoticeServer.Alarm.class);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
