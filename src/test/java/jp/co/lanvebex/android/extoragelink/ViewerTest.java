/*
 * Robolectric tests of opening media from the lists. open plugs in a TestDisk image, opens
 * ListExternal and moves its pager to a tab; row finds a named row and scrolls to it. A tapped
 * picture must start ImageViewActivity, whose loaded bitmap and drawn frame are checked by pixel.
 * A tapped video must give a loopback URL that returns the whole file and ranged parts, or an
 * MPlayer intent when a Photos launcher is registered. A further test checks the thumbnail of an
 * internal picture row. picture, thumbnail, get and body are package-private static helpers.
 */
package jp.co.lanvebex.android.extoragelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import host.MediaProvider;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.fragment.ListContent;
import jp.co.lanvebex.android.extoragelink.fragment.ListExternal;
import jp.co.lanvebex.android.extoragelink.imgview.AppData;
import jp.co.lanvebex.android.extoragelink.imgview.ImageViewActivity;
import jp.co.lanvebex.android.extoragelink.mountusb.TestDisk;
import jp.co.lanvebex.android.extoragelink.setting.SettingLicense;
import jp.co.velbemex.android.extoragelink.R;

/**
 * J8, J9: a picture tapped on the AOA device opens the built-in viewer on its pixels; a video
 * tapped is handed to a player as a loopback URL that the local HTTP server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Holds the disk images built for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppHarness.boot();
        SettingLicense.setAgreed(true);
    }

    @After
    public void tearDown() {
        // Detaches the accessory after every test; each test that mounts a device relies on this.
        Host.detachAccessory();
    }

    /** a small picture of one colour */
    static byte[] picture(int color, Bitmap.CompressFormat format) {
        // An 8×4 bitmap of one colour, compressed at quality 100; JPEG is lossy, so only the PNG
        // colour is compared exactly.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /** Main mounts the device plugged in; the external tile opens ListExternal on the tab. */
    private static ListExternal open(File image, int tab) {
        // get returns the Main that mounted the device; the external tile then opens ListExternal.
        Main main = MountAoaTest.plugIn(image).get();
        AppHarness.tap(main.findViewById(R.id.external));
        AppHarness.waitFor(() -> MainTest.screen(main) instanceof ListExternal);
        ListExternal list = (ListExternal) MainTest.screen(main);
        ((ViewPager) list.getView().findViewById(R.id.pager)).setCurrentItem(tab, false);
        AppHarness.idle(500);
        return list;
    }

    /** the row named name on the current tab */
    private static View row(ListExternal list, String name) {
        // Takes the tab fragment at the pager's current index, which assumes the child fragments
        // are in page order.
        Fragment tab = list.getChildFragmentManager().getFragments()
                .get(((ViewPager) list.getView().findViewById(R.id.pager)).getCurrentItem());
        RecyclerView rows = tab.getView().findViewById(R.id.list);
        // Waits until the adapter holds the name, then scrolls there, because
        // findViewHolderForAdapterPosition only returns rows that are bound on screen.
        AppHarness.waitFor(() -> position(rows, name) >= 0);
        rows.scrollToPosition(position(rows, name));
        AppHarness.idle(100);
        return rows.findViewHolderForAdapterPosition(position(rows, name)).itemView;
    }

    /** the row's thumbnail comes to show the picture's colour */
    static void thumbnail(View row, int color) {
        ImageView thumb = row.findViewById(R.id.thumb);
        // Thumbnails load asynchronously, so the test polls until the drawable is a bitmap whose
        // pixel (1,1) has the colour.
        AppHarness.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1) == color);
    }

    private static int position(RecyclerView rows, String name) {
        // A missing adapter ends the loop; rows without a ContentItem are skipped; the result is
        // -1 when the name is absent.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            ContentItem item = ListContent.getContentItem(rows, i);
            if (item != null && name.equals(item.name())) {
                return i;
            }
        }
        return -1;
    }

    static HttpURLConnection get(String url, String range) throws IOException {
        // No connection is made until the response code or body is read, so a Range header can
        // still be added.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    static byte[] body(HttpURLConnection connection) throws IOException {
        // The stream is closed after reading the whole body.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void tappedPictureOpensTheViewerOnItsPixels() throws Exception {
        // LinkedHashMap keeps the files in insertion order when the disk image is built.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("DCIM/blue.jpg", picture(Color.BLUE, Bitmap.CompressFormat.JPEG));
        files.put("DCIM/red.png", picture(Color.RED, Bitmap.CompressFormat.PNG));
        ListExternal list = open(TestDisk.make(tmp.getRoot(), files), 0);

        View row = row(list, "red.png");
        thumbnail(row, Color.RED);
        AppHarness.tap(row);
        // The tap records an explicit intent for the viewer rather than starting it, so the test
        // builds the viewer from that intent.
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        // The viewer's state is read from its private field mAppData by reflection.
        AppData data = ReflectionHelpers.getField(viewer, "mAppData");
        AppHarness.waitFor(() -> data.getImageLoader().getCurrentBmp() != null);
        Bitmap shown = data.getImageLoader().getCurrentBmp();
        // A width of 8 and a red centre pixel show the decoded file matches the 8×4 red picture.
        assertEquals(8, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(3, 2));
        assertEquals("red.png", Uri.parse(data.getImageFileList().getImageFilePath(data.getImageLoader().getCurrentIndex())).getLastPathSegment());
        // the viewer's frame, drawn at the size of its view as MainView draws it, shows the
        // picture full screen
        int width = Math.max(data.getFrameView().getWidth(), 80), height = Math.max(data.getFrameView().getHeight(), 40);
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The frame is redrawn on each poll until the centre pixel turns red, since the picture
        // may arrive after the first draw.
        AppHarness.waitFor(() -> {
            data.getMainMgr().onDrawGrp(new Canvas(screen), width, height);
            return screen.getPixel(width / 2, height / 2) == Color.RED;
        });
    }

    @Test
    public void tappedVideoIsServedOverLoopback() throws Exception {
        // 70000 bytes from a fixed seed reproduce the same clip on every run, and exceed 65536, so
        // the range request below returns a nonempty tail.
        byte[] clip = new byte[70000];
        new Random(9).nextBytes(clip);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("DCIM/My clip.mp4", clip);
        ListExternal list = open(TestDisk.make(tmp.getRoot(), files), 1);

        AppHarness.tap(row(list, "My clip.mp4"));
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getData().toString();
        // The first 23 characters are exactly the loopback scheme, host, port and slash.
        assertEquals("http://127.0.0.1:12564/", url.substring(0, 23));
        HttpURLConnection full = get(url, null);
        assertEquals(200, full.getResponseCode());
        assertEquals("video/mp4", full.getContentType());
        assertArrayEquals(clip, body(full));
        // An open range from 65536 must give 206 with Content-Range bytes 65536-69999/70000 and
        // the last 4464 bytes.
        HttpURLConnection part = get(url, "bytes=65536-");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 65536-69999/70000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(clip, 65536, 70000), body(part));
    }

    /** the thumbnails of the lists: a picture of the phone's media */
    @Test
    public void internalPictureRowShowsItsThumbnail() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/green.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), picture(Color.GREEN, Bitmap.CompressFormat.PNG));
        MediaProvider.add(Host.app(), photo, "image/png", 1_700_000_000_000L);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppHarness.waitFor(() -> main.findViewById(R.id.internal) != null);
        AppHarness.tap(main.findViewById(R.id.internal));

        ViewPager pager = main.findViewById(R.id.pager);
        ViewGroup stack = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.stack);
        RecyclerView rows = stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.list);
        AppHarness.waitFor(() -> position(rows, "green.png") >= 0);
        AppHarness.idle(100);
        thumbnail(rows.findViewHolderForAdapterPosition(position(rows, "green.png")).itemView, Color.GREEN);
    }
    /** J9 where Photos is installed but its pager is not there: the app's own player plays the URL */
    @Test
    public void videoPhotosCannotTakePlaysInMPlayer() throws Exception {
        // Registers a launcher entry for the Photos package, so the app sees Photos as installed.
        ResolveInfo photos = new ResolveInfo();
        photos.activityInfo = new ActivityInfo();
        photos.activityInfo.packageName = "com.google.android.apps.photos";
        photos.activityInfo.name = "com.google.android.apps.photos.home.HomeActivity";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(photos.activityInfo.packageName), photos);
        ListExternal list = open(TestDisk.make(tmp.getRoot(), "My clip.mp4=mp4"), 1);
        // With activity checking on, starting an intent that nothing resolves fails instead of
        // just being recorded.
        shadowOf(Host.app()).checkActivities(true);

        AppHarness.tap(row(list, "My clip.mp4"));
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(MPlayer.class.getName(), intent.getComponent().getClassName());
        // For MPlayer, the URL travels as the EXTRA_STREAM string, not as the intent data.
        String url = intent.getStringExtra(Intent.EXTRA_STREAM);
        assertArrayEquals("mp4".getBytes(), body(get(url, null)));
        MPlayer player = Robolectric.buildActivity(MPlayer.class, intent).setup().get();
        assertEquals("My clip.mp4", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // The player's VideoView is the first child of its stack and must be given the same URL.
        assertEquals(url, shadowOf((VideoView) ((ViewGroup) player.findViewById(R.id.stack)).getChildAt(0)).getVideoURIString());
    }
}
