/*
 * Gives the storage fixed figures through ShadowStatFs and four media files through MediaProvider,
 * then opens the drawer from Main through the home item. Each drawer row's text is compared with
 * Formatter.formatFileSize of the value it should show. Pictures, movies and music come from the
 * media file sizes, and free space from the free block count. The app row comes from the installed
 * packages' source file sizes, and the other row from what is left of the used space.
 */
package jp.co.lanvebex.android.extoragelink.fragment;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import host.Host;
import host.MediaProvider;
import jp.co.lanvebex.android.extoragelink.AppHarness;
import jp.co.lanvebex.android.extoragelink.Main;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/** J3: the drawer opened from Top shows the internal storage's figures from StatFs and the media rows. */
@RunWith(RobolectricTestRunner.class)
public class NaviInfoTest {

    @Before
    public void setUp() {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
    }

    /**
     * Writes bytes zero bytes under external storage, so each file's length is exactly the size
     * given.
     */
    private static File file(String path, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Each drawer row holds a TextView with id text; this reads the one inside the row with the
     * given id.
     */
    private static String text(View navi, int id) {
        return ((TextView) navi.findViewById(id).findViewById(R.id.text)).getText().toString();
    }

    /**
     * Builds the expected strings with Formatter, so they follow the run's locale and units.
     */
    private static String size(long bytes) {
        return Formatter.formatFileSize(Host.app(), bytes);
    }

    @Test
    public void drawerShowsFiguresFromStorageAndMediaRows() throws IOException {
        // 1,000 blocks of 4 KiB, 600 free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 600);
        MediaProvider.add(Host.app(), file("DCIM/a.jpg", 300_000), "image/jpeg", 1_700_000_000_000L);
        MediaProvider.add(Host.app(), file("DCIM/b.jpg", 200_000), "image/jpeg", 1_700_000_000_000L);
        MediaProvider.add(Host.app(), file("Movies/c.mp4", 700_000), "video/mp4", 1_700_000_000_000L);
        MediaProvider.add(Host.app(), file("Music/d.mp3", 90_000), "audio/mpeg", 1_700_000_000_000L);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppHarness.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.stack) instanceof Top);
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Selecting the home item is the step that opens the drawer here.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        View navi = main.getSupportFragmentManager().findFragmentById(R.id.navi_info).getView();
        // the drawer slides in frame by frame
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Forty frames drawn 20 ms apart, about 800 ms, give the slide time to play out and the
        // drawer's views time to be laid out.
        for (int i = 0; i < 40; i++) {
            AppHarness.idle(20);
            decor.draw(canvas);
        }
        // Waits until the picture row has text before any row is compared.
        AppHarness.waitFor(() -> text(navi, R.id.pict).length() > 0);

        // Pictures sum both JPEGs: 300,000 + 200,000 = 500,000 bytes.
        assertEquals(size(500_000), text(navi, R.id.pict));
        assertEquals(size(700_000), text(navi, R.id.movie));
        assertEquals(size(90_000), text(navi, R.id.music));
        // Free space is 600 free blocks of 4,096 bytes, 2,457,600 bytes.
        assertEquals(size(600 * 4096L), text(navi, R.id.free_internal));
        // The app figure adds the source file length of every installed application that the
        // package manager returns.
        long app = 0;
        for (ApplicationInfo info : Host.app().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            app += new File(info.sourceDir).length();
        }
        assertEquals(size(app), text(navi, R.id.app));
        // Other is used space minus app and media. Used space is (1000 - 600) blocks × 4,096 =
        // 1,638,400 bytes. Media is 500,000 + 700,000 + 90,000 = 1,290,000 bytes. The app figure
        // is also subtracted, and Math.max holds the result at zero at least.
        assertEquals(size(Math.max(0, 400 * 4096L - app - 1_290_000)), text(navi, R.id.other));
    }
}
