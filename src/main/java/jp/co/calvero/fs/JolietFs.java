/*
 * Mounts an ISO 9660 volume from a SCSI disk, preferring a Joliet supplementary descriptor when
 * one qualifies, and exposes its root directory, label and sizes. init reads the descriptors
 * through findRootDirectory and then opens a root JolietDirectory on the chosen extent; the other
 * getters report values captured there. readSector2352 issues raw CD reads in batches and serves
 * JolietFile for entries read as 2352-byte sectors. The volume reports itself write-protected, and
 * flush just succeeds.
 */
package jp.co.calvero.fs;

import java.io.UnsupportedEncodingException;

import jp.co.calvero.io.File;

public class JolietFs extends ScsiFs {

	private JolietDirectory m_root;

	protected boolean m_joliet;
	private boolean m_cdBridge;
	private boolean m_canRipping;
	private boolean m_vcdExtChange;
	/**
	 * Extent start and length of the root directory, taken from the primary descriptor and
	 * replaced by the Joliet values if a Joliet descriptor is accepted.
	 */
	private int m_rootDirExtLocation;
	private int m_rootDirExtLength;
	protected String m_volumeLabel;

	private long m_totalClusters;
	private long m_freeClusters;
	/**
	 * Set to the sector size in init, so a cluster here is one sector.
	 */
	private int m_bytesPerCluster;

	public JolietFs( ScsiDisk dev )
	{
		super( dev );
	}

	public JolietFs( ScsiDisk dev, long offset, long length )
	{
		super( dev, offset, length );
	}

	public boolean canRipping() { return m_canRipping; }
	public boolean isCdBridge() { return m_cdBridge; }

	public void setVcdExtChange(boolean flag) {
		m_vcdExtChange = flag;
	}

	public boolean isVcdExtChange() {
		return m_vcdExtChange;
	}

	@Override
	public ScsiFsStatus init() {
		m_vcdExtChange = true;
		// The mode stays FS_NONE unless descriptor parsing succeeds; on failure the file system is
		// closed and status 16 returned.
		m_FsMode = FS_NONE;
		m_bytesPerCluster = getSectorSize();
		m_totalClusters = 0;
		m_freeClusters = 0;

		if( findRootDirectory() == false ) {
			close();
			return new ScsiFsStatus( 16 );
		}

		// offsetClear runs only after findRootDirectory, which has already sampled
		// isOffsetClearable for m_canRipping.
		offsetClear();
		m_FsMode = FS_JOLIET;

		m_root = new JolietDirectory( this, null );
		// The root is opened from a synthetic entry holding only the extent location and length.
		JolietDirEntryInfo rootInfo = new JolietDirEntryInfo();
		rootInfo.m_ExtLocation = m_rootDirExtLocation;
		rootInfo.m_ExtLength = m_rootDirExtLength;

		return m_root.open( rootInfo );
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public ScsiFsStatus flush() {
		return new ScsiFsStatus( ScsiFsStatus.SUCCESS );
	}

	@Override
	public BaseDirectory getRootDirectory() {
		return m_root;
	}

	@Override
	public ScsiFsStatus getTotalClusters() {
		ScsiFsStatus result = new ScsiFsStatus( ScsiFsStatus.SUCCESS );
		result.setReturnValue( m_totalClusters );

		return result;
	}

	@Override
	public ScsiFsStatus getFreeClusters(boolean isRefresh) {
		ScsiFsStatus result = new ScsiFsStatus( ScsiFsStatus.SUCCESS );
		result.setReturnValue( m_freeClusters );

		return result;
	}

	@Override
	public int getClusterSize() {
		return m_bytesPerCluster;
	}

	/**
	 * Reads the primary descriptor at sector 16 and returns false if it cannot be read, lacks type
	 * 1 and the CD001 identifier, or puts the root below sector 17 or with nonpositive length. It
	 * then scans sectors 17 to 31 for a type-2 descriptor with the Joliet escape bytes at 88 to
	 * 90, and adopts its label, size and root when that root lies past the descriptor.
	 */
	private boolean findRootDirectory() {
		ScsiFsStatus result;
		byte[] buf = new byte[getSectorSize()];

		result = readSector( 16, 1, buf );
		if( !result.isSuccess() ) {
			return false;
		}

		if( ( buf[0] != 0x1 ) ||
			( ByteArray.memcmp(buf, 1, "CD001", 5) != 0 ) ) {
			return false;
		}

		m_joliet = false;
		m_cdBridge = ( ByteArray.memcmp(buf, 8, "CD-RTOS CD-BRIDGE", 17) == 0 );
		m_canRipping = !m_cdBridge &&
				!isOffsetClearable() &&
				!isVolFileCmd();

		m_volumeLabel = "";
		try {
			// The primary label is decoded as 11 bytes in MS932; an encoding failure leaves it
			// empty.
			m_volumeLabel = new String( buf, 40, 11, "MS932" );
		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}

		// Fields at 80, 158 and 166 are read from the little-endian half of the descriptor's
		// both-endian values.
		m_totalClusters = Endian.getDwordAsLE(buf, 80);
		m_rootDirExtLocation = Endian.getDwordAsLE(buf, 158);
		m_rootDirExtLength = Endian.getDwordAsLE(buf, 166);

		if( ( m_rootDirExtLocation < 17 ) ||
		    ( m_rootDirExtLength <= 0 ) ) {
			return false;
		}
		// look for a Joliet supplementary volume descriptor
		for( int loc=17;loc<32;loc++ ) {
			result = readSector( loc, 1, buf );
			if( !result.isSuccess() ) {
				// Unreadable sectors and sectors without the identifier are skipped rather than
				// ending the scan.
				continue;
			}
			if( ( ByteArray.memcmp(buf, 1, "CD001", 5) != 0 ) ) {
				continue;
			}
			if( buf[0] == 0xff ) {// terminator
				break;
			}
			if( buf[0] == 2 ) {
				if( ( buf[88] == '%' ) &&
					( buf[89] == '/' ) &&
					( buf[90] == '@' || buf[90] == '+' || buf[90] == 'E' ) ) {
					String jolietLabel;
					try {
						// The Joliet label spans 32 bytes as UTF-16 big-endian.
						jolietLabel = new String( buf, 40, 32, "UTF-16BE" );
					} catch( UnsupportedEncodingException e ) {
						e.printStackTrace();
						jolietLabel = "";
					}
					int jolietTotalClusters = Endian.getDwordAsLE(buf, 80);
					int jolietRootDirExtLocation = Endian.getDwordAsLE(buf, 158);
					int jolietRootDirExtLength = Endian.getDwordAsLE(buf, 166);

					// Only the first qualifying supplementary descriptor is used; if none
					// qualifies, the primary values stay.
					if( ( jolietRootDirExtLocation >= (loc+1) ) &&
			    	    ( jolietRootDirExtLength > 0 ) ) {
						m_joliet = true;
						m_volumeLabel = jolietLabel;
						m_totalClusters = jolietTotalClusters;
						m_rootDirExtLocation = jolietRootDirExtLocation;
						m_rootDirExtLength = jolietRootDirExtLength;
						break;
					}
				}
			}
		}

		return true;
	}

	@Override
	public ScsiFsStatus getVolumeLabel() {
		ScsiFsStatus result = new ScsiFsStatus( ScsiFsStatus.SUCCESS );
		result.setString(	m_volumeLabel );

		return result;
	}

	/**
	 * Fetches raw 2352-byte sectors in batches of up to 27 through a scratch buffer, appending
	 * each batch to buf at the running byte count; for example, 60 sectors go as 27, 27 and 6. It
	 * stops at the first failed batch and returns that status; with scount zero no command is sent
	 * and null is returned.
	 */
	public ScsiFsStatus readSector2352( long lba, int scount, BytePtr buf ){
		ScsiResult result;

		File.ScsiCmdLun cmdLun = m_dev.getScsiCmdLun();

		if( cmdLun == null ) {
			return new ScsiFsStatus( ScsiFsStatus.NO_DEVICE );
		}

		result = new ScsiResult();

		byte[] TempBuffer = new byte[2352*27];
		int factScount, dataSize;
		ScsiFsStatus last = null;

		dataSize = 0;
		// read at most 27 raw sectors per command
		while( scount > 0 ) {
			factScount = ( scount > 27 ) ? 27 : scount;
			ScsiReqBlockCd block = new ScsiReqBlockCd();
			block.readCd(
				20,
				(int)lba,
				factScount,
				240 );
			block.setDataBuffer( TempBuffer, 2352*factScount );
			block.setLun( cmdLun.lun );

			if ( cmdLun.cmd.execScsiCommand( block ) ) {
				result.evalScsiReqBlock( block );
			} else {
				result.setResult( 0x02ffffff );
			}

			last = new ScsiFsStatus( result );
			if( !last.isSuccess() ) {
				return last;
			}

			ByteArray.memcpy( buf.m_base, buf.m_ofs + dataSize, TempBuffer, 0, 2352*factScount );

			lba += factScount;
			scount -= factScount;
			dataSize += 2352 * factScount;
		}

		return last;
	}

	@Override
	public boolean isWP() {
		return true;
	}

}
