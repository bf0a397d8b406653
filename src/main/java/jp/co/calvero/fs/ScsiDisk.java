package jp.co.calvero.fs;

import java.io.IOException;
import java.nio.ByteBuffer;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;

import jp.co.calvero.io.File;

/**
 * One logical unit of a SCSI target as a disk of blocks. open() readies the unit (INQUIRY, TEST
 * UNIT READY until a unit attention has passed, READ CAPACITY(10)); then blocks are read and
 * written with READ(10) and WRITE(10), at most TransferSetting.MAX_TRANSFER bytes a command.
 * It is also the block device under libaums' FAT32 (block addresses, whole blocks).
 */
public class ScsiDisk implements BlockDeviceDriver {

	private static final int PDT_CDROM = 0x05;
	private static final int INQUIRY_LENGTH = 36;
	private static final int TEST_UNIT_READY_TRIES = 3;
	private static final int MAX_BLOCKS_PER_COMMAND = 0xffff;

	private File.ScsiCmdLun m_cmdLun;
	private int m_pdt;
	private long m_blockNum;
	private int m_blockSize;

	public ScsiDisk( File.ScsiCmdLun cmdLun ) {
		m_cmdLun = cmdLun;
	}

	public File.ScsiCmdLun getScsiCmdLun() {
		return m_cmdLun;
	}

	private ScsiResult exec( ScsiReqBlock block ) {
		ScsiResult result = new ScsiResult();
		block.setLun( m_cmdLun.lun );
		if( m_cmdLun.cmd.execScsiCommand( block ) ) {
			result.evalScsiReqBlock( block );
		} else {
			result.setResult( 0x02ffffff );
		}
		return result;
	}

	public ScsiFsStatus open() {
		if( m_cmdLun == null || m_cmdLun.cmd == null ) {
			return new ScsiFsStatus( ScsiFsStatus.NO_DEVICE );
		}
		m_blockNum = 0;
		m_blockSize = 0;

		ScsiReqBlock block = new ScsiReqBlock();
		byte[] buf = new byte[INQUIRY_LENGTH];
		block.inquiry( INQUIRY_LENGTH );
		block.setDataBuffer( buf, INQUIRY_LENGTH );
		ScsiResult result = exec( block );
		if( !result.isSuccess() ) {
			return new ScsiFsStatus( result );
		}
		m_pdt = buf[0] & 0x1f;

		// a unit attention (e.g. medium changed, power on) is reported once: ask again
		for( int i=0;i<TEST_UNIT_READY_TRIES;i++ ) {
			block.testUnitReady();
			result = exec( block );
			if( result.getSenseKey() != ScsiResult.KEY_UNIT_ATTENTION ) {
				break;
			}
		}
		if( !result.isSuccess() ) {
			return new ScsiFsStatus( result );
		}

		buf = new byte[8];
		block.readCapacity10();
		block.setDataBuffer( buf, buf.length );
		result = exec( block );
		if( !result.isSuccess() ) {
			return new ScsiFsStatus( result );
		}
		// the returned address is that of the last block
		m_blockNum = Endian.getDwordAsBE( buf, 0 ) + 1;
		m_blockSize = (int)Endian.getDwordAsBE( buf, 4 );
		if( m_blockSize <= 0 ) {
			return new ScsiFsStatus( ScsiFsStatus.NO_DEVICE );
		}
		return new ScsiFsStatus( ScsiFsStatus.SUCCESS );
	}

	public boolean isCdrom() {
		return m_pdt == PDT_CDROM;
	}

	public long getBlockNum() {
		return m_blockNum;
	}

	@Override
	public int getBlockSize() {
		return m_blockSize;
	}

	private int getBlocksPerCommand() {
		int blocks = TransferSetting.MAX_TRANSFER / m_blockSize;
		if( blocks < 1 ) {
			blocks = 1;
		}
		return blocks > MAX_BLOCKS_PER_COMMAND ? MAX_BLOCKS_PER_COMMAND : blocks;
	}

	/**
	 * Reads count blocks from lba into buf at ofs.
	 */
	public ScsiFsStatus read( long lba, int count, byte[] buf, int ofs ) {
		return transfer( lba, count, buf, ofs, false );
	}

	/**
	 * Writes count blocks from buf at ofs to lba.
	 */
	public ScsiFsStatus write( long lba, int count, byte[] buf, int ofs ) {
		return transfer( lba, count, buf, ofs, true );
	}

	private ScsiFsStatus transfer( long lba, int count, byte[] buf, int ofs, boolean write ) {
		if( m_blockSize <= 0 ) {
			return new ScsiFsStatus( ScsiFsStatus.NO_DEVICE );
		}
		int perCommand = getBlocksPerCommand();
		// the target moves data at the start of the command's buffer
		byte[] temp = ( ofs == 0 ) ? null : new byte[Math.min( count, perCommand ) * m_blockSize];
		ScsiReqBlock block = new ScsiReqBlock();

		while( count > 0 ) {
			int n = Math.min( count, perCommand );
			int bytes = n * m_blockSize;
			byte[] data = ( temp == null ) ? buf : temp;
			if( write ) {
				block.write10( lba, n );
				if( temp != null ) {
					ByteArray.memcpy( temp, 0, buf, ofs, bytes );
				}
			} else {
				block.read10( lba, n );
			}
			block.setDataBuffer( data, bytes );
			ScsiResult result = exec( block );
			if( !result.isSuccess() ) {
				return new ScsiFsStatus( result );
			}
			if( block.nDataTransferedLength < bytes ) {
				result.setResult( 0x02ffffff );
				return new ScsiFsStatus( result );
			}
			if( !write && temp != null ) {
				ByteArray.memcpy( buf, ofs, temp, 0, bytes );
			}
			if( temp == null ) {
				// further commands go through the temporary buffer
				temp = new byte[Math.min( count - n, perCommand ) * m_blockSize];
			}
			lba += n;
			count -= n;
			ofs += bytes;
		}
		return new ScsiFsStatus( ScsiFsStatus.SUCCESS );
	}

	@Override
	public void init() throws IOException {
		ScsiFsStatus result = open();
		if( !result.isSuccess() ) {
			throw new IOException( "open " + result );
		}
	}

	@Override
	public void read( long lba, ByteBuffer dest ) throws IOException {
		int bytes = dest.remaining();
		if( bytes % m_blockSize != 0 ) {
			throw new IllegalArgumentException( "dest.remaining() must be a multiple of the block size" );
		}
		byte[] buf = new byte[bytes];
		ScsiFsStatus result = read( lba, bytes / m_blockSize, buf, 0 );
		if( !result.isSuccess() ) {
			throw new IOException( "read " + lba + " " + result );
		}
		dest.put( buf );
	}

	@Override
	public void write( long lba, ByteBuffer src ) throws IOException {
		int bytes = src.remaining();
		if( bytes % m_blockSize != 0 ) {
			throw new IllegalArgumentException( "src.remaining() must be a multiple of the block size" );
		}
		byte[] buf = new byte[bytes];
		src.get( buf );
		ScsiFsStatus result = write( lba, bytes / m_blockSize, buf, 0 );
		if( !result.isSuccess() ) {
			throw new IOException( "write " + lba + " " + result );
		}
	}
}
