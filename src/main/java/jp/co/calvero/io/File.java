package jp.co.calvero.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;
import com.github.mjdev.libaums.partition.PartitionTable;
import com.github.mjdev.libaums.partition.PartitionTableEntry;
import com.github.mjdev.libaums.partition.PartitionTableFactory;
import com.github.mjdev.libaums.partition.PartitionTypes;

import jp.co.calvero.fs.ByteArray;
import jp.co.calvero.fs.JolietFs;
import jp.co.calvero.fs.ScsiCmd;
import jp.co.calvero.fs.ScsiDisk;
import jp.co.calvero.fs.ScsiFs;

/**
 * A file or directory on the disks that init() mounted, in the manner of java.io.File. Each
 * mounted volume has a root "/mlfs0", "/mlfs1", ... in the order found (targets, then logical
 * units, then partitions); paths are absolute, "/mlfs0/DCIM/a.jpg". "/" itself is no directory.
 * FAT32 volumes (through libaums) are read and written; ISO9660/Joliet volumes are read-only.
 */
public class File {

	/** a logical unit of a SCSI target */
	public static class ScsiCmdLun {
		public int lun;
		public ScsiCmd cmd;

		public ScsiCmdLun( ScsiCmd cmd, int lun ) {
			this.cmd = cmd;
			this.lun = lun;
		}
	}

	private static final String MOUNT_ROOT = "/mlfs";
	private static final int ISO_SECTOR_SIZE = 2048;

	private static int s_unsupportFS = 0;
	private static volatile List<Volume> s_volumes = Collections.emptyList();

	private final String m_path;

	public File( String path ) {
		m_path = normalize( path );
	}

	public File( File dir, String name ) {
		this( dir.m_path + "/" + name );
	}

	private static String normalize( String path ) {
		List<String> names = new ArrayList<String>();
		for( String name : path.split( "/" ) ) {
			if( name.isEmpty() || name.equals( "." ) ) {
				continue;
			}
			if( name.equals( ".." ) ) {
				if( !names.isEmpty() ) {
					names.remove( names.size() - 1 );
				}
				continue;
			}
			names.add( name );
		}
		return "/" + String.join( "/", names );
	}

	//----- mounting

	/**
	 * File system kinds that init() must not mount: a mask of bits 1 << kind, kinds as
	 * ScsiFs.FS_* (FAT32 1, NTFS 3, ISO9660/Joliet 7).
	 */
	public static void setUnsupportFS( int mask ) {
		s_unsupportFS = mask;
	}

	private static boolean isUnsupported( int kind ) {
		return ( s_unsupportFS & ( 1 << kind ) ) != 0;
	}

	/**
	 * Opens every logical unit of the targets and mounts what they hold: an ISO9660 volume on the
	 * whole disk, else the FAT32 (or ISO9660) partitions of its MBR, else a FAT32 volume on the
	 * whole disk. Volumes mounted before are let go.
	 */
	public static synchronized void init( ScsiCmd[] cmds ) {
		for( Volume volume : s_volumes ) {
			volume.close();
		}
		List<Volume> volumes = new ArrayList<Volume>();
		if( cmds != null ) {
			for( ScsiCmd cmd : cmds ) {
				if( cmd == null ) {
					continue;
				}
				int luns = Math.max( 1, cmd.getMaxLun() );
				for( int lun=0;lun<luns;lun++ ) {
					ScsiDisk disk = new ScsiDisk( new ScsiCmdLun( cmd, lun ) );
					if( disk.open().isSuccess() ) {
						mount( disk, volumes );
					}
				}
			}
		}
		s_volumes = Collections.unmodifiableList( volumes );
	}

	private static void mount( ScsiDisk disk, List<Volume> volumes ) {
		if( mountJoliet( disk, 0, disk.getBlockNum(), volumes ) ) {
			return;
		}
		int found = volumes.size();
		try {
			PartitionTable table = PartitionTableFactory.createPartitionTable( disk );
			if( table != null ) {
				for( PartitionTableEntry entry : table.getPartitionTableEntries() ) {
					long lba = entry.getLogicalBlockAddress() & 0xffffffffL;
					long count = entry.getTotalNumberOfSectors() & 0xffffffffL;
					if( !mountFat( disk, lba, count, volumes ) ) {
						mountJoliet( disk, lba, count, volumes );
					}
				}
			}
		} catch( IOException | RuntimeException e ) {
			// no partition table that can be read
		}
		if( volumes.size() == found ) {
			mountFat( disk, 0, disk.getBlockNum(), volumes );
		}
	}

	private static String nextRoot( List<Volume> volumes ) {
		return MOUNT_ROOT + volumes.size();
	}

	private static boolean mountJoliet( ScsiDisk disk, long lba, long count, List<Volume> volumes ) {
		if( isUnsupported( ScsiFs.FS_JOLIET ) ) {
			return false;
		}
		JolietFs fs = new JolietFs( disk, lba, count );
		fs.setSectorSize( ISO_SECTOR_SIZE );
		if( !fs.init().isSuccess() ) {
			return false;
		}
		volumes.add( new JolietVolume( nextRoot( volumes ), fs ) );
		return true;
	}

	private static boolean mountFat( ScsiDisk disk, long lba, long count, List<Volume> volumes ) {
		if( isUnsupported( ScsiFs.FS_FAT32 ) ) {
			return false;
		}
		// libaums reads any boot sector as FAT32: look at its signature first
		byte[] boot = new byte[disk.getBlockSize()];
		if( boot.length < 512 || !disk.read( lba, 1, boot, 0 ).isSuccess() ||
			ByteArray.memcmp( boot, 0x52, "FAT32   ", 8 ) != 0 ||
			( boot[510] & 0xff ) != 0x55 || ( boot[511] & 0xff ) != 0xaa ) {
			return false;
		}
		try {
			Partition partition = Partition.createPartition(
				new PartitionTableEntry( PartitionTypes.FAT32, (int)lba, (int)count ), disk );
			FileSystem fs = ( partition == null ) ? null : partition.getFileSystem();
			if( fs == null ) {
				return false;
			}
			volumes.add( new FatVolume( nextRoot( volumes ), fs ) );
			return true;
		} catch( IOException | RuntimeException e ) {
			return false;
		}
	}

	/**
	 * The roots of the mounted volumes; empty when none is mounted.
	 */
	public static String[] getMountPath() {
		List<Volume> volumes = s_volumes;
		String[] paths = new String[volumes.size()];
		for( int i=0;i<paths.length;i++ ) {
			paths[i] = volumes.get( i ).getRoot();
		}
		return paths;
	}

	//----- the path on a volume

	/** the volume that holds the path, null for none */
	Volume getVolume() {
		int end = m_path.indexOf( '/', 1 );
		String root = ( end < 0 ) ? m_path : m_path.substring( 0, end );
		for( Volume volume : s_volumes ) {
			if( volume.getRoot().equals( root ) ) {
				return volume;
			}
		}
		return null;
	}

	/** the names below the volume's root */
	List<String> getNames() {
		List<String> names = new ArrayList<String>();
		String[] all = m_path.split( "/" );
		for( int i=2;i<all.length;i++ ) {
			names.add( all[i] );
		}
		return names;
	}

	private Volume.Stat stat() {
		Volume volume = getVolume();
		return ( volume == null ) ? null : volume.stat( getNames() );
	}

	public boolean exists() {
		return stat() != null;
	}

	public boolean isDirectory() {
		Volume.Stat stat = stat();
		return stat != null && stat.directory;
	}

	public boolean isFile() {
		Volume.Stat stat = stat();
		return stat != null && !stat.directory;
	}

	public boolean canRead() {
		return exists();
	}

	public boolean canWrite() {
		Volume volume = getVolume();
		return volume != null && volume.canWrite() && volume.stat( getNames() ) != null;
	}

	public long length() {
		Volume.Stat stat = stat();
		return ( stat == null ) ? 0 : stat.length;
	}

	/** the size of the volume this file is on, 0 when it is on none (as java.io.File) */
	public long getTotalSpace() {
		Volume volume = getVolume();
		return ( volume == null ) ? 0 : volume.getTotalSpace();
	}

	public long getFreeSpace() {
		Volume volume = getVolume();
		return ( volume == null ) ? 0 : volume.getFreeSpace();
	}

	public long lastModified() {
		Volume.Stat stat = stat();
		return ( stat == null ) ? 0 : stat.lastModified;
	}

	/**
	 * Always false: libaums gives no way to set the time of a FAT entry (a write sets it to the
	 * time of the write), and ISO9660 is read-only.
	 */
	public boolean setLastModified( long time ) {
		return false;
	}

	public File[] listFiles() {
		Volume volume = getVolume();
		List<String> names = ( volume == null ) ? null : volume.list( getNames() );
		if( names == null ) {
			return null;
		}
		File[] files = new File[names.size()];
		for( int i=0;i<files.length;i++ ) {
			files[i] = new File( this, names.get( i ) );
		}
		return files;
	}

	public String getName() {
		return m_path.substring( m_path.lastIndexOf( '/' ) + 1 );
	}

	public String getAbsolutePath() {
		return m_path;
	}

	public File getParentFile() {
		if( m_path.equals( "/" ) ) {
			return null;
		}
		int slash = m_path.lastIndexOf( '/' );
		return new File( ( slash == 0 ) ? "/" : m_path.substring( 0, slash ) );
	}

	public boolean mkdir() {
		Volume volume = getVolume();
		return volume != null && volume.mkdir( getNames() );
	}

	/**
	 * Makes an empty file. False when something of that name exists; IOException when the parent
	 * is no directory or the volume refuses it.
	 */
	public boolean createNewFile() throws IOException {
		Volume volume = getVolume();
		if( volume == null ) {
			throw new IOException( "No such file or directory: " + m_path );
		}
		return volume.createFile( getNames() );
	}

	/**
	 * Deletes a file or an empty directory.
	 */
	public boolean delete() {
		Volume volume = getVolume();
		return volume != null && volume.delete( getNames() );
	}

	/**
	 * Renames or moves within one volume; false when dest exists.
	 */
	public boolean renameTo( File dest ) {
		Volume volume = getVolume();
		return volume != null && volume == dest.getVolume() && volume.rename( getNames(), dest.getNames() );
	}

	@Override
	public String toString() {
		return m_path;
	}
}
