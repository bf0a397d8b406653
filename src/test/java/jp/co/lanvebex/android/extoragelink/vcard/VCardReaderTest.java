/*
 * Writes vCard text to temporary files and passes their file Uris to VCardReader. getInfo is
 * checked for version (30 or 21), type and entry count; getList for names read from UTF-8 and from
 * Shift_JIS with a quoted-printable entry, and for base64 photos written one file per entry into a
 * given folder. A file without vCard structure must make getInfo throw IOException.
 */
package jp.co.lanvebex.android.extoragelink.vcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.net.Uri;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import jp.co.lanvebex.android.extoragelink.AppHarness;

/** The rules the contacts restore rests on: version, charset, photo and a file that is no vCard. */
@RunWith(RobolectricTestRunner.class)
public class VCardReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppHarness.boot();
    }

    private Uri file(byte[] bytes) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    private static List<String> names(List<VCardData.Item> items) {
        return items.stream().map(item -> item.name).collect(java.util.stream.Collectors.toList());
    }

    private static String qp(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes =XX in upper-case hex; b & 0xFF turns a negative byte into 0 to
            // 255, so 0x8A gives "=8A" and not a negative number.
            text.append(String.format("=%02X", b & 0xFF));
        }
        return text.toString();
    }

    @Test
    public void versionsAndCharsets() throws Exception {
        Uri v30 = file("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Zoë\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
        VCardData.Info info = VCardReader.getInfo(Host.app(), v30);
        assertEquals(30, info.version);
        assertEquals(VCardReader.TYPE_GENERIC, info.type);
        assertEquals(1, info.count);
        // getList works here with no photo folder and no info from getInfo.
        assertEquals(List.of("Zoë"), names(VCardReader.getList(Host.app(), v30, null, null)));

        // a 2.1 file written in Shift_JIS, as Japanese phones do, the second entry's name quoted-printable
        Charset sjis = Charset.forName("Shift_JIS");
        // The whole text is encoded in Shift_JIS, so the quoted-printable bytes decode to
        // Shift_JIS as the CHARSET parameter says.
        Uri v21 = file(("BEGIN:VCARD\r\nVERSION:2.1\r\nN:山田;太郎;;;\r\nFN:山田 太郎\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=SHIFT_JIS;ENCODING=QUOTED-PRINTABLE:" + qp("花田".getBytes(sjis)) + "\r\nEND:VCARD\r\n").getBytes(sjis));
        info = VCardReader.getInfo(Host.app(), v21);
        assertEquals(21, info.version);
        assertEquals(VCardReader.TYPE_JAPANESE, info.type);
        assertEquals(2, info.count);
        // This time the info from getInfo is passed in.
        assertEquals(List.of("山田 太郎", "花田"), names(VCardReader.getList(Host.app(), v21, null, info)));
    }

    @Test
    public void eachEntrysFirstPhotoGoesToItsOwnFile() throws Exception {
        // The first entry has no photo, followed by 20 that each have one.
        StringBuilder text = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:None\r\nEND:VCARD\r\n");
        for (int i = 0; i < 20; i++) {
            text.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(i).append("\r\nPHOTO;ENCODING=b;TYPE=JPEG:")
                    .append(Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i})).append("\r\nEND:VCARD\r\n");
        }
        // All the text is ASCII, so US_ASCII encodes it unchanged; the new folder receives the
        // photo files.
        List<VCardData.Item> items = VCardReader.getList(Host.app(), file(text.toString().getBytes(StandardCharsets.US_ASCII)), tmp.newFolder(), null);

        assertEquals(21, items.size());
        // An entry without a photo gets null rather than a file.
        assertNull(items.get(0).photo);
        for (int i = 0; i < 20; i++) {
            assertEquals(String.valueOf(i), items.get(i + 1).name);
            // Each photo Uri's path is read back and must hold exactly that entry's bytes.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i}, Files.readAllBytes(new File(items.get(i + 1).photo.getPath()).toPath()));
        }
    }

    @Test
    public void aFileThatIsNoVCardFails() throws Exception {
        // The text has no BEGIN:VCARD line at all.
        Uri uri = file("hello\r\nworld\r\n".getBytes(StandardCharsets.US_ASCII));
        try {
            VCardReader.getInfo(Host.app(), uri);
            fail();
        } catch (java.io.IOException expected) {
        }
    }
}
