/*
 * Tests the licence gate at launch. start builds Main through setup and waits for the first
 * fragment in R.id.stack, which screen reads. Agreeing leads to Top and a later start goes
 * straight there; declining shows a notice whose button2 finishes the activity, and the next start
 * still shows License.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lanvebex.android.extoragelink.fragment.License;
import jp.co.lanvebex.android.extoragelink.fragment.Top;
import jp.co.velbemex.android.extoragelink.R;

/** J1: the licence screen on first start, agree and decline; later starts go straight to Top. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        // No agreement is set here, unlike the other tests, so the first start shows License.
        AppHarness.boot();
    }

    static Fragment screen(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.stack);
    }

    static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppHarness.waitFor(() -> screen(main) != null);
        return main;
    }

    @Test
    public void agreeLeadsToTopAndANewStartGoesStraightThere() {
        Main main = start();
        assertTrue(screen(main) instanceof License);

        AppHarness.tap(main.findViewById(R.id.agree_and_start));
        assertTrue(screen(main) instanceof Top);

        // The second start reads the saved agreement and skips License.
        assertTrue(screen(start()) instanceof Top);
    }

    @Test
    public void declineShowsTheNoticeAndClosingItEndsTheApp() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        AppHarness.waitFor(() -> screen(main) != null);

        AppHarness.tap(main.findViewById(R.id.disagree));
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // button2 is the dialog's negative button id in the platform's alert layout.
        notice.findViewById(android.R.id.button2).performClick();
        AppHarness.idle(500);

        assertTrue(main.isFinishing());
        // Declining saves nothing, so a new start shows License again.
        assertTrue(screen(start()) instanceof License);
    }
}
