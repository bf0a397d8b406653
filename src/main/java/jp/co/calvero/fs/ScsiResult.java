package jp.co.calvero.fs;

/**
 * Outcome of a SCSI command as one code: status << 24 | sense key << 16 | ASC << 8 | ASCQ, 0 for
 * success. 0x02ffffff means the command could not be sent.
 */
public class ScsiResult {

	public static final int KEY_UNIT_ATTENTION = 0x06;

	private int m_result;

	public ScsiResult() {
		m_result = 0;
	}

	public void evalScsiReqBlock( ScsiReqBlock block ) {
		if( block.nStatus == 0 ) {
			m_result = 0;
			return;
		}
		byte[] sense = block.pbSense;
		m_result = ( ( block.nStatus & 0xff ) << 24 ) |
				( ( sense[2] & 0x0f ) << 16 ) |
				( ( sense[12] & 0xff ) << 8 ) |
				( sense[13] & 0xff );
	}

	public void setResult( int result ) {
		m_result = result;
	}

	public int getResult() {
		return m_result;
	}

	public int getSenseKey() {
		return ( m_result >> 16 ) & 0xff;
	}

	public boolean isSuccess() {
		return m_result == 0;
	}
}
