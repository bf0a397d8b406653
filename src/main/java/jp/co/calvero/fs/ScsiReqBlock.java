package jp.co.calvero.fs;

/**
 * One SCSI command with its data buffer and, after execution, its status and fixed-format sense
 * data. The builder methods set the CDB of the commands the driver sends.
 */
public class ScsiReqBlock {

	public static final int SENSE_LENGTH = 18;

	public byte[] pbCDB;
	public byte[] pbDataBuffer;
	/** allocation length: bytes the data buffer takes for this command */
	public int nDataLength;
	public int nDataTransferedLength;
	public byte nStatus;
	public byte[] pbSense;

	private int m_lun;

	public ScsiReqBlock() {
		pbCDB = new byte[10];
		pbSense = new byte[SENSE_LENGTH];
	}

	public void setDataBuffer( byte[] buf, int length ) {
		pbDataBuffer = buf;
		nDataLength = length;
	}

	public void setLun( int lun ) {
		m_lun = lun;
	}

	public int getLun() {
		return m_lun;
	}

	protected void setCdb( int length, int opcode ) {
		pbCDB = new byte[length];
		pbCDB[0] = (byte)opcode;
		nDataTransferedLength = 0;
		nStatus = 0;
		ByteArray.memclr( pbSense );
	}

	public void testUnitReady() {
		setCdb( 6, 0x00 );
	}

	public void inquiry( int allocLength ) {
		setCdb( 6, 0x12 );
		pbCDB[4] = (byte)allocLength;
	}

	public void readCapacity10() {
		setCdb( 10, 0x25 );
	}

	public void read10( long lba, int count ) {
		setCdb( 10, 0x28 );
		Endian.setDwordAsBE( pbCDB, 2, (int)lba );
		Endian.setWordAsBE( pbCDB, 7, count );
	}

	public void write10( long lba, int count ) {
		setCdb( 10, 0x2a );
		Endian.setDwordAsBE( pbCDB, 2, (int)lba );
		Endian.setWordAsBE( pbCDB, 7, count );
	}
}
