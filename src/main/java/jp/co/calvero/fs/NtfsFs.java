package jp.co.calvero.fs;

/**
 * An NTFS volume, read through clusters. init() takes the geometry from the boot sector; the
 * directory and file readers are up to the subclass.
 */
public abstract class NtfsFs extends ScsiFs {

	private int m_bytesPerSector;
	private int m_sectorsPerCluster;

	public NtfsFs( ScsiDisk dev, long offset, long length ) {
		super( dev, offset, length );
	}

	@Override
	public ScsiFsStatus init() {
		m_FsMode = FS_NONE;
		byte[] buf = new byte[getSectorSize()];
		ScsiFsStatus result = readSector( 0, 1, buf );
		if( !result.isSuccess() ) {
			return result;
		}
		if( ByteArray.memcmp( buf, 3, "NTFS    ", 8 ) != 0 ) {
			return new ScsiFsStatus( 16 );
		}
		m_bytesPerSector = Endian.getWordAsLE( buf, 0x0B );
		m_sectorsPerCluster = Endian.getByteAsLE( buf, 0x0D );
		if( m_bytesPerSector <= 0 || m_sectorsPerCluster <= 0 ) {
			return new ScsiFsStatus( 16 );
		}
		setSectorSize( m_bytesPerSector );
		m_FsMode = FS_NTFS;
		return new ScsiFsStatus( ScsiFsStatus.SUCCESS );
	}

	@Override
	public int getClusterSize() {
		return m_bytesPerSector * m_sectorsPerCluster;
	}

	/**
	 * Reads count clusters from cluster lcn into buf.
	 */
	public ScsiFsStatus readCluster( long lcn, int count, BytePtr buf ) {
		return readSector( lcn * m_sectorsPerCluster, count * m_sectorsPerCluster, buf );
	}
}
