/*
 * Sends SCSI commands built with ScsiReqBlock to AOAScsiCmd over an AOADev that reads a TestDisk
 * image. Each reply is decoded with ScsiResult into one packed number. senseAnswers sends, in
 * order: TEST UNIT READY twice, a read before READ CAPACITY, reads at the last and first block, a
 * read past the end, then MODE SENSE and START STOP UNIT. noDiskIsNotReady repeats the opening
 * steps with no image and with an image file that does not exist.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.calvero.fs.Endian;
import jp.co.calvero.fs.ScsiReqBlock;
import jp.co.calvero.fs.ScsiResult;

/**
 * The sense answers of AOAScsiCmd over the stand-in device's natives (AOADev), which the driver
 * copes with: a unit attention first, no transfer before READ CAPACITY, not ready without a disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AOAScsiCmdTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One 512-byte buffer shared by every command; a one-block READ(10) fills it whole, and the
     * asserts after each command read from it.
     */
    private final byte[] buf = new byte[512];

    @After
    public void tearDown() {
        TestDisk.use(null);
    }

    private static AOAScsiCmd attach(AOADev dev) {
        AOAScsiCmd scsi = new AOAScsiCmd("aoadevice");
        scsi.setAOADev(dev);
        return scsi;
    }

    /** status << 24 | sense key << 16 | ASC << 8 | ASCQ */
    private int exec(AOAScsiCmd scsi, ScsiReqBlock block) {
        // The buffer is attached again before each command. execScsiCommand must return true even
        // for refused commands, because their answer comes back in the sense data that ScsiResult
        // decodes.
        block.setDataBuffer(buf, buf.length);
        assertTrue(scsi.execScsiCommand(block));
        ScsiResult result = new ScsiResult();
        result.evalScsiReqBlock(block);
        return result.getResult();
    }

    @Test
    public void senseAnswers() throws Exception {
        TestDisk.make(tmp.getRoot(), "a.txt=x");
        AOADev dev = new AOADev(RuntimeEnvironment.getApplication());
        // Status 1 with the image in place, where noDiskIsNotReady expects 0.
        assertEquals(1, dev.updateDeviceStatus());
        AOAScsiCmd scsi = attach(dev);
        ScsiReqBlock block = new ScsiReqBlock();

        block.testUnitReady();
        // The first TEST UNIT READY answers check condition 0x02 with UNIT ATTENTION, key 6 and
        // ASC 0x28; the same command straight after succeeds.
        assertEquals(0x02062800, exec(scsi, block));
        block.testUnitReady();
        assertEquals(0, exec(scsi, block));

        block.read10(0, 1);
        // READ(10) before READ CAPACITY is refused with ILLEGAL REQUEST, key 5, ASC 0x22.
        assertEquals(0x02052200, exec(scsi, block));
        block.readCapacity10();
        assertEquals(0, exec(scsi, block));
        // Bytes 4 to 7 of the reply hold the block length big-endian; their low two bytes give
        // 512.
        assertEquals(512, buf[6] << 8 | buf[7] & 0xff);
        // the reply holds the last block's address, which can be read
        assertEquals(dev.getBlockNum() - 1, Endian.getDwordAsBE(buf, 0));
        block.read10(dev.getBlockNum() - 1, 1);
        assertEquals(0, exec(scsi, block));
        block.read10(0, 1);
        assertEquals(0, exec(scsi, block));
        assertEquals(512, block.nDataTransferedLength);
        // Block 0 ends with the 0x55AA boot signature in bytes 510 and 511.
        assertEquals(0x55aa, (buf[510] & 0xff) << 8 | buf[511] & 0xff);
        block.read10(dev.getBlockNum(), 1);
        // One block past the last address gets the same refusal as the read sent before READ
        // CAPACITY.
        assertEquals(0x02052200, exec(scsi, block));

        // MODE SENSE(10) asks for all pages (0x3f) with an 8-byte allocation. Bit 7 of header byte
        // 3 is the write-protect bit, so the disk reports itself as read-only.
        block.pbCDB = new byte[] {0x5a, 0, 0x3f, 0, 0, 0, 0, 0, 8, 0};
        assertEquals(0, exec(scsi, block));
        assertEquals(0x80, buf[3] & 0x80);
        // START STOP UNIT with the start bit set is answered ILLEGAL REQUEST with ASC 0x20,
        // invalid command operation code.
        block.pbCDB = new byte[] {0x1b, 0, 0, 0, 1, 0};
        assertEquals(0x02052000, exec(scsi, block));
    }

    @Test
    public void noDiskIsNotReady() {
        AOADev dev = new AOADev(RuntimeEnvironment.getApplication());
        // A null image and a path to a file never made must both behave as no disk.
        for (File image : new File[] {null, new File(tmp.getRoot(), "none.img")}) {
            TestDisk.use(image);
            assertEquals(0, dev.updateDeviceStatus());
            assertEquals(0, dev.getDeviceStatus());
            // Without a disk, readSector returns zero or less.
            assertEquals(0, dev.getBlockNum());
            assertTrue(dev.readSector(0, 1, buf) <= 0);

            AOAScsiCmd scsi = attach(dev);
            ScsiReqBlock block = new ScsiReqBlock();
            block.testUnitReady();
            // The first TEST UNIT READY's answer is not checked. The second must be NOT READY, key
            // 2, with ASC 0x3A, medium not present.
            exec(scsi, block);
            block.testUnitReady();
            assertEquals(0x02023a00, exec(scsi, block));
            block.readCapacity10();
            // READ CAPACITY gets the same NOT READY answer, so no block count is reported.
            assertEquals(0x02023a00, exec(scsi, block));
        }
    }
}
