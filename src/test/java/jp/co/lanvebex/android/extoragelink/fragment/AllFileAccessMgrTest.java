/*
 * Checks when AllFileAccessMgr sends the user to the system's all-files-access settings page. It
 * is offered from Main and on a tap of the internal tile while access is missing, and at most once
 * per flag reset through showAllFileAccessIfNeed. It is not offered when SDK_INT is set to Android
 * 10. offered() drains Robolectric's queue of started activities, so each call sees only the
 * intents started since the call before it.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import jp.co.lanvebex.android.extoragelink.AppHarness;
import jp.co.lanvebex.android.extoragelink.Main;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/** The all-files-access gate in front of the Top tiles. */
@RunWith(RobolectricTestRunner.class)
public class AllFileAccessMgrTest {

    @Before
    public void setUp() {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
    }

    /** Whether the app opened the system's all-files-access screen for itself since the last look. */
    private static boolean offered() {
        // Reads every queued start, not just the first, so the next call begins with an empty
        // queue; |= keeps a match found earlier in the loop.
        boolean offered = false;
        for (Intent intent; (intent = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
            offered |= Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(intent.getAction())
                    && ("package:" + Host.app().getPackageName()).equals(intent.getDataString());
        }
        return offered;
    }

    @Test
    public void withoutAccessEachTapOffersSettingsAndWithItTheListOpens() {
        Host.allFilesAccess(false);
        // Main is built only after access is turned off, so its start-up already sees no access.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppHarness.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.stack) instanceof Top);
        // offered once at the start, and again on each tap
        assertTrue(offered());
        AppHarness.tap(main.findViewById(R.id.internal));
        assertTrue(offered());
        // While access is missing, the tap leaves Top on the stack instead of opening the list.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stack) instanceof Top);

        Host.allFilesAccess(true);
        AppHarness.tap(main.findViewById(R.id.internal));
        assertFalse(offered());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stack) instanceof ListInternal);
    }

    @Test
    public void offeredOnceUntilResetAndNotNeededBeforeAndroid11() {
        Host.allFilesAccess(false);
        // The first call starts the settings screen and returns true. The second returns false
        // because the flag from the first call is still set. offered() then finds the start made
        // by the first call.
        assertTrue(AllFileAccessMgr.showAllFileAccessIfNeed(Host.app()));
        assertFalse(AllFileAccessMgr.showAllFileAccessIfNeed(Host.app()));
        assertTrue(offered());
        AllFileAccessMgr.resetFlag();
        assertTrue(AllFileAccessMgr.showAllFileAccessIfNeed(Host.app()));
        assertTrue(offered());

        AllFileAccessMgr.resetFlag();
        // SDK_INT is a static final field of Build.VERSION; ReflectionHelpers rewrites it so
        // isNeedAllFileAccess sees Android 10, which predates this settings action.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            assertFalse(AllFileAccessMgr.isNeedAllFileAccess());
            assertFalse(AllFileAccessMgr.showAllFileAccessIfNeed(Host.app()));
            assertFalse(offered());
        } finally {
            // finally puts SDK_INT back even when an assertion fails, so the changed value does
            // not carry into later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
