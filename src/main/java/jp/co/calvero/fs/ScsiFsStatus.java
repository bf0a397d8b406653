package jp.co.calvero.fs;

/**
 * Result of a driver call: a code (0 success) and what the call returns (a count, a string or an
 * opened file).
 * Codes: 0 success, 1 no device, 2 SCSI error (the ScsiResult code is kept), 3 not found, 6 not open,
 * 11 write refused, 12 end of file, 16 not the file system looked for (e.g. no ISO9660 volume).
 */
public class ScsiFsStatus {

	public static final int SUCCESS = 0;
	public static final int NO_DEVICE = 1;
	public static final int SCSI_ERROR = 2;
	public static final int EOF = 12;

	private int m_code;
	private int m_scsiResult;
	private long m_returnValue;
	private String m_string;
	private JolietFile m_jolietFile;

	public ScsiFsStatus( int code ) {
		m_code = code;
	}

	public ScsiFsStatus( ScsiResult result ) {
		m_scsiResult = result.getResult();
		m_code = result.isSuccess() ? SUCCESS : SCSI_ERROR;
	}

	public boolean isSuccess() {
		return m_code == SUCCESS;
	}

	public int getCode() {
		return m_code;
	}

	public void setReturnValue( long value ) {
		m_returnValue = value;
	}

	public long getReturnValue() {
		return m_returnValue;
	}

	public void setString( String string ) {
		m_string = string;
	}

	public void setJolietFile( JolietFile file ) {
		m_jolietFile = file;
	}

	public JolietFile getJolietFile() {
		return m_jolietFile;
	}

	@Override
	public String toString() {
		String scsi = ( m_code == SCSI_ERROR ) ? String.format( ", %08x", m_scsiResult ) : "";
		return "ScsiFsStatus(" + m_code + scsi + ")";
	}
}
