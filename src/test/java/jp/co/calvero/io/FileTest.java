/*
 * Robolectric tests of the package's File and stream classes over a disk image that TestDisk
 * builds in a temporary folder. Each test builds its image first, then mount() wires an AOADev
 * into an AOAScsiCmd and passes it to File.init, which returns the mount paths. Files are then
 * reached through /mlfsN paths as with java.io. The unsupported-filesystem mask, the mounted
 * commands, the current disk and MAX_TRANSFER are static, so tearDown puts each of them back after
 * every test.
 */
package jp.co.calvero.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.calvero.fs.ScsiCmd;
import jp.co.calvero.fs.ScsiFs;
import jp.co.calvero.fs.TransferSetting;
import jp.co.lanvebex.android.extoragelink.mountusb.AOADev;
import jp.co.lanvebex.android.extoragelink.mountusb.AOAScsiCmd;
import jp.co.lanvebex.android.extoragelink.mountusb.TestDisk;

/**
 * The driver over the stand-in AOA device, joined as USBFileMgr.initMLFS joins it: AOADev's
 * natives serve the image, AOAScsiCmd answers the SCSI commands, File.init mounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTest {

	/**
	 * Holds the disk images; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test instance is made, before a test lowers MAX_TRANSFER, so tearDown can
	 * restore it.
	 */
	private final int maxTransfer = TransferSetting.MAX_TRANSFER;

	@After
	public void tearDown() {
		// Clears the disk, accepts every filesystem again and unmounts, so no test sees the
		// previous test's volume.
		TestDisk.use( null );
		File.setUnsupportFS( 0 );
		File.init( null );
		TransferSetting.MAX_TRANSFER = maxTransfer;
	}

	/** as USBFileMgr.initMLFS: a new AOAScsiCmd over the device, then File.init */
	private static String[] mount() {
		// The order matters: the device is initialised and its status updated before AOAScsiCmd
		// wraps it, and File.init mounts only after that.
		AOADev dev = new AOADev( RuntimeEnvironment.getApplication() );
		dev.initDeviceCommandDll( "" );
		dev.updateDeviceStatus();
		AOAScsiCmd scsi = new AOAScsiCmd( "aoadevice" );
		scsi.setAOADev( dev );
		File.init( new ScsiCmd[] { scsi } );
		return File.getMountPath();
	}

	/**
	 * Reads through a 993-byte window starting at offset 7, so the stream's offset and length
	 * handling is exercised, not just whole-buffer reads. The loop ends on 0 or -1.
	 */
	private static byte[] read( File file ) throws IOException {
		try( InputStream in = new FileInputStream( file ) ) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1000];
			int n;
			while( ( n = in.read( buf, 7, 993 ) ) > 0 ) {
				out.write( buf, 7, n );
			}
			return out.toByteArray();
		}
	}

	private static void write( File file, byte[] data ) throws IOException {
		try( FileOutputStream out = new FileOutputStream( file ) ) {
			out.write( data, 0, data.length );
			out.flush();
		}
	}

	/**
	 * Seeding Random with the size makes the content repeatable per size, so the comparisons below
	 * are byte for byte.
	 */
	private static byte[] bytes( int size ) {
		byte[] data = new byte[size];
		new Random( size ).nextBytes( data );
		return data;
	}

	@Test
	public void fat32PartitionMountsAndReads() throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<>();
		// A key ending in "/" makes a folder and carries no content.
		files.put( "DCIM/Summer Photo.jpg", bytes( 300000 ) );
		files.put( "notes.txt", "hello".getBytes( StandardCharsets.UTF_8 ) );
		files.put( "$RECYCLE.BIN/", null );
		files.put( "Empty/", null );
		TestDisk.make( tmp.getRoot(), files );
		// Lowered to 8 sectors of 512 bytes, so a 300000-byte read cannot be served in one piece.
		TransferSetting.MAX_TRANSFER = 8 * 512;

		assertArrayEquals( new String[] { "/mlfs0" }, mount() );
		File root = new File( "/mlfs0" );
		assertTrue( root.canRead() && root.canWrite() && root.isDirectory() );
		// Above the mount root there is nothing to list, so listFiles returns null there.
		assertNull( root.getParentFile().listFiles() );

		// Sorted because the test does not depend on directory order.
		String[] names = Arrays.stream( root.listFiles() ).map( File::getName ).sorted().toArray( String[]::new );
		assertArrayEquals( new String[] { "$RECYCLE.BIN", "DCIM", "Empty", "notes.txt" }, names );

		// Lookup ignores case, while getAbsolutePath keeps the names as written here, not as
		// stored on the volume.
		File photo = new File( new File( root, "dcim" ), "summer photo.JPG" );
		assertTrue( photo.isFile() );
		assertEquals( "/mlfs0/dcim/summer photo.JPG", photo.getAbsolutePath() );
		assertEquals( 300000, photo.length() );
		assertTrue( photo.lastModified() > 0 );
		assertArrayEquals( files.get( "DCIM/Summer Photo.jpg" ), read( photo ) );
		assertEquals( "hello", new String( read( new File( "/mlfs0/notes.txt" ) ), StandardCharsets.UTF_8 ) );

		try( InputStream in = new FileInputStream( photo ) ) {
			// Worked numbers: 300000 - 250001 = 49999 available. mark/reset returns to byte
			// 250001, so the same byte is read twice. After that read 49998 remain, so
			// skip(100000) stops at the end with 49998, and the next read gives -1.
			assertEquals( 250001, in.skip( 250001 ) );
			assertEquals( 49999, in.available() );
			in.mark( 0 );
			int b = in.read();
			assertEquals( files.get( "DCIM/Summer Photo.jpg" )[250001] & 0xff, b );
			in.reset();
			assertEquals( b, in.read() );
			assertEquals( 49998, in.skip( 100000 ) );
			assertEquals( -1, in.read() );
		}
		// A missing file, and a mount index that was never assigned, both report that they do not
		// exist.
		assertFalse( new File( "/mlfs0/DCIM/none.jpg" ).exists() );
		assertFalse( new File( "/mlfs1" ).exists() );
	}

	@Test
	public void fat32WritesRenamesAndDeletes() throws IOException, InterruptedException {
		// Strings of the form name=content make files and a trailing "/" makes a folder. The
		// returned image is read again with mtype at the end of the test.
		java.io.File image = TestDisk.make( tmp.getRoot(), "old.txt=old content that is long", "Photos/" );
		TransferSetting.MAX_TRANSFER = 8 * 512;
		mount();

		File old = new File( "/mlfs0/old.txt" );
		// Writing over the 24-character old content leaves exactly 3 bytes, so the file is
		// truncated, not merely overwritten at the front. createNewFile then returns false because
		// the file already exists.
		write( old, "new".getBytes( StandardCharsets.UTF_8 ) );
		assertEquals( 3, old.length() );
		assertFalse( old.createNewFile() );

		File made = new File( "/mlfs0/Photos/2024/Made by the app.bin" );
		// Creates 2024 inside the existing Photos folder; the write below then creates the file in
		// it.
		assertTrue( made.getParentFile().mkdir() );
		byte[] data = bytes( 70000 );
		write( made, data );
		assertTrue( new File( "/mlfs0/Photos/empty.txt" ).createNewFile() );
		try {
			// With the parent folder missing, createNewFile throws instead of returning false.
			new File( "/mlfs0/none/x.txt" ).createNewFile();
			fail();
		} catch( IOException expected ) {
		}

		File renamed = new File( "/mlfs0/Photos/2024/renamed.bin" );
		assertTrue( made.renameTo( renamed ) );
		assertTrue( old.renameTo( new File( "/mlfs0/Photos/2024/moved.txt" ) ) );
		// Renaming onto an existing name fails. Deleting 2024 fails because it still holds
		// renamed.bin and moved.txt.
		assertFalse( renamed.renameTo( new File( "/mlfs0/Photos/2024/moved.txt" ) ) );
		assertFalse( made.exists() || old.exists() );
		assertFalse( new File( "/mlfs0/Photos/2024" ).delete() );
		assertTrue( new File( "/mlfs0/Photos/empty.txt" ).delete() );
		assertFalse( new File( "/mlfs0/Photos/empty.txt" ).exists() );

		// a new mount reads it back from the image, and so does mtools
		mount();
		// The reread covers all 70000 bytes written across many transfers. Photos is left holding
		// only 2024, because empty.txt was deleted.
		assertArrayEquals( data, read( renamed ) );
		assertEquals( 2, new File( "/mlfs0/Photos/2024" ).listFiles().length );
		assertEquals( 1, new File( "/mlfs0/Photos" ).listFiles().length );
		// mtype reads the FAT partition at byte offset PARTITION_START * 512 inside the image,
		// checking the written data with a separate reader. Merging stderr puts its error text
		// into the assertion message.
		Process p = new ProcessBuilder( "mtype", "-i", image.getPath() + "@@" + TestDisk.PARTITION_START * 512L,
				"::/Photos/2024/moved.txt" ).redirectErrorStream( true ).start();
		String text = new String( p.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
		assertEquals( text, 0, p.waitFor() );
		assertEquals( "new", text );
	}

	@Test
	public void jolietVolumeIsReadOnly() throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put( "Long Folder Name/Mixed Case Document.txt", bytes( 5000 ) );
		// Long, mixed-case names check that the Joliet names are used rather than short ISO 9660
		// ones.
		TestDisk.makeIso( tmp.getRoot(), files );

		assertArrayEquals( new String[] { "/mlfs0" }, mount() );
		File root = new File( "/mlfs0" );
		assertTrue( root.canRead() );
		assertFalse( root.canWrite() );
		File doc = new File( "/mlfs0/Long Folder Name/Mixed Case Document.txt" );
		assertEquals( 5000, doc.length() );
		assertArrayEquals( files.get( "Long Folder Name/Mixed Case Document.txt" ), read( doc ) );
		try( InputStream in = new FileInputStream( doc ) ) {
			// 2050 lies past the first 2048-byte ISO 9660 block, so the byte read comes from the
			// second block.
			assertEquals( 2050, in.skip( 2050 ) );
			assertEquals( files.get( "Long Folder Name/Mixed Case Document.txt" )[2050] & 0xff, in.read() );
		}
		try {
			// On this volume, opening for writing throws and mkdir returns false.
			new FileOutputStream( doc );
			fail();
		} catch( IOException expected ) {
		}
		assertFalse( new File( root, "new" ).mkdir() );

		// Setting the Joliet bit in the unsupported mask makes the same image mount nothing.
		// tearDown sets the mask back to 0.
		File.setUnsupportFS( 1 << ScsiFs.FS_JOLIET );
		assertEquals( 0, mount().length );
	}

	@Test
	public void noDiskMountsNothing() {
		// With no disk selected, the device offers nothing, so no mount path is returned.
		TestDisk.use( null );
		assertEquals( 0, mount().length );
		assertFalse( new File( "/mlfs0" ).exists() );
	}
}
