package jp.co.calvero.fs;

/**
 * A file system on a ScsiDisk, from block offset for length blocks of the disk (a partition or
 * the whole disk); it reads nothing outside them. Its sectors may be larger than the disk's
 * blocks (an ISO9660 volume has 2048 byte sectors on a disk of 512 byte blocks): readSector
 * converts.
 * m_FsMode is the kind of the mounted file system, 0 while none is.
 */
public abstract class ScsiFs {

	public static final int FS_NONE = 0;
	public static final int FS_FAT32 = 1;
	public static final int FS_NTFS = 3;
	public static final int FS_JOLIET = 7;

	protected ScsiDisk m_dev;
	protected int m_FsMode;

	private long m_offset;
	private long m_length;
	private int m_sectorSize;

	public ScsiFs( ScsiDisk dev )
	{
		this( dev, 0, dev.getBlockNum() );
	}

	public ScsiFs( ScsiDisk dev, long offset, long length )
	{
		m_dev = dev;
		m_offset = offset;
		m_length = length;
		m_sectorSize = dev.getBlockSize();
		m_FsMode = FS_NONE;
	}

	public abstract ScsiFsStatus init();

	public void close() {
		m_FsMode = FS_NONE;
	}

	public abstract ScsiFsStatus flush();

	public abstract BaseDirectory getRootDirectory();

	public abstract ScsiFsStatus getTotalClusters();

	public abstract ScsiFsStatus getFreeClusters( boolean isRefresh );

	public abstract int getClusterSize();

	public abstract ScsiFsStatus getVolumeLabel();

	public abstract boolean isWP();

	public int getSectorSize() {
		return m_sectorSize;
	}

	/**
	 * Sets the file system's sector size, a multiple or a divisor of the disk's block size.
	 */
	public void setSectorSize( int size ) {
		m_sectorSize = size;
	}

	public ScsiFsStatus readSector( long lba, int count, byte[] buf ) {
		return readSector( lba, count, new BytePtr( buf, 0 ) );
	}

	/**
	 * Reads count sectors of the file system from sector lba into buf.
	 */
	public ScsiFsStatus readSector( long lba, int count, BytePtr buf ) {
		if( m_dev == null ) {
			return new ScsiFsStatus( ScsiFsStatus.NO_DEVICE );
		}
		int blockSize = m_dev.getBlockSize();
		long start = lba * m_sectorSize;
		long bytes = (long)count * m_sectorSize;
		if( start + bytes > m_length * blockSize ) {
			// past the end of the volume, as a disk answers an address out of range
			ScsiResult outside = new ScsiResult();
			outside.setResult( 0x02052100 );
			return new ScsiFsStatus( outside );
		}
		long block = m_offset + start / blockSize;
		int skip = (int)( start % blockSize );
		if( skip == 0 && bytes % blockSize == 0 ) {
			return m_dev.read( block, (int)( bytes / blockSize ), buf.m_base, buf.m_ofs );
		}
		int blocks = (int)( ( skip + bytes + blockSize - 1 ) / blockSize );
		byte[] temp = new byte[blocks * blockSize];
		ScsiFsStatus result = m_dev.read( block, blocks, temp, 0 );
		if( result.isSuccess() ) {
			ByteArray.memcpy( buf.m_base, buf.m_ofs, temp, skip, (int)bytes );
		}
		return result;
	}

	/**
	 * True when the offset is where the last session of a CD starts: its addresses are then
	 * addresses of the whole disc, and the offset must be dropped once the volume is found. On a
	 * disk an offset is that of a partition, whose addresses count from its start.
	 */
	public boolean isOffsetClearable() {
		return m_offset != 0 && m_dev.isCdrom();
	}

	/**
	 * True when the volume is reached through block commands of a disk, not through the
	 * commands of a CD device (no raw sectors).
	 */
	public boolean isVolFileCmd() {
		return !m_dev.isCdrom();
	}

	public void offsetClear() {
		if( isOffsetClearable() ) {
			m_length += m_offset;
			m_offset = 0;
		}
	}
}
