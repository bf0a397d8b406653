/*
 * Drives the navigation drawer of a started Main under Robolectric. choose opens the drawer with
 * the home menu item, takes the RecyclerView inside navi_menu and taps the row whose text matches
 * a string resource; row and find locate that row by searching the view tree. The tests use choose
 * to check two things: three rows start a browser intent on their https URL, and the settings and
 * version rows open their screens, with back returning to Top. setUp marks the licence as agreed
 * so that MainTest.start lands on Top rather than on the licence screen.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.lanvebex.android.extoragelink.fragment.Attribution;
import jp.co.lanvebex.android.extoragelink.fragment.Setup;
import jp.co.lanvebex.android.extoragelink.fragment.Top;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/** J2: the drawer's rows, opened by the home button on Top. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
    }

    /** The home button, then the drawer's row that shows the text. */
    static void choose(Main main, int text) {
        // clickMenuItem returns false when no handler took the item, so the test fails here if the
        // home button does not reach the drawer.
        assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
        AppHarness.idle(500);
        // The first child of navi_menu is cast to the RecyclerView of rows; a different first
        // child would throw ClassCastException.
        RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(R.id.navi_menu)).getChildAt(0);
        AppHarness.tap(row(list, main.getString(text)));
    }

    /** The list's row that shows the text, scrolled to as a user would (the screen is short). */
    static View row(RecyclerView list, String text) {
        // Only bound rows have child views, so each adapter position is scrolled to in turn and
        // then searched; the first position whose views show the text wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHarness.idle(100);
            View found = find(list, text);
            if (found != null) {
                // find returns the matching TextView; climbing parents until the list's direct
                // child gives the whole row, which is the view that takes the tap.
                while (found.getParent() != list) {
                    found = (View) found.getParent();
                }
                return found;
            }
        }
        // Reached when no position shows the text, including when the adapter has no items.
        throw new AssertionError("no row " + text);
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled or spanned text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pagesOpenInTheBrowser() {
        Main main = MainTest.start();
        int[][] rows = {{R.string.navi_menu_help, R.string.help_url},
                {R.string.privacy_policy, R.string.privacy_policy_url}, {R.string.eula, R.string.eula_url}};
        for (int[] row : rows) {
            choose(main, row[0]);
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // started by its own row.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(main.getString(row[1]), view.getDataString());
            assertTrue(view.getDataString().startsWith("https://"));
        }
        // No toast at all means no row showed a message instead of opening its page.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void settingsVersionAndAttributionOpenAndBackReturns() {
        Main main = MainTest.start();
        choose(main, R.string.navi_menu_setting);
        assertTrue(MainTest.screen(main) instanceof Setup);
        // Back pops Setup off the stack, so Top must be the screen again.
        main.onBackPressed();
        AppHarness.idle(500);
        assertTrue(MainTest.screen(main) instanceof Top);

        choose(main, R.string.navi_menu_version);
        android.app.Dialog version = ShadowDialog.getLatestDialog();
        assertTrue(version.isShowing());
        // The version view must show exactly this literal text.
        assertEquals("1.0.8", ((TextView) version.findViewById(R.id.version)).getText().toString());

        AppHarness.tap(version.findViewById(R.id.attribution));
        assertTrue(MainTest.screen(main) instanceof Attribution);
        // The attribution tap both opens Attribution and dismisses the version dialog.
        assertFalse(version.isShowing());
        main.onBackPressed();
        AppHarness.idle(500);
        assertTrue(MainTest.screen(main) instanceof Top);
    }
}
