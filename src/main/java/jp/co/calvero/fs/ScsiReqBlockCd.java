package jp.co.calvero.fs;

/**
 * A SCSI command for CD devices (MMC).
 */
public class ScsiReqBlockCd extends ScsiReqBlock {

	/**
	 * READ CD (0xBE). sectorType is CDB byte 1 (expected sector type in bits 2-4, e.g. 5 << 2 for
	 * Mode 2 Form 2), flags is CDB byte 9 (0xF0: sync, all headers and user data, 2352 bytes a
	 * sector).
	 */
	public void readCd( int sectorType, int lba, int count, int flags ) {
		setCdb( 12, 0xbe );
		pbCDB[1] = (byte)sectorType;
		Endian.setDwordAsBE( pbCDB, 2, lba );
		pbCDB[6] = (byte)( count >> 16 );
		pbCDB[7] = (byte)( count >> 8 );
		pbCDB[8] = (byte)count;
		pbCDB[9] = (byte)flags;
	}
}
