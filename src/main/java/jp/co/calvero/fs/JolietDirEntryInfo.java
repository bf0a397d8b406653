package jp.co.calvero.fs;

/**
 * One entry of an ISO9660/Joliet directory: where its extent lies (sector, bytes) and what it
 * holds. m_open counts the JolietFiles that have it open. An XA Mode 2 Form 2 file (m_2352) is
 * read as raw 2352 byte sectors behind a RIFF/CDXA header (m_riff); its m_fileSize counts those.
 */
public class JolietDirEntryInfo {

	public String m_name;
	public boolean m_directory;
	public int m_ExtLocation;
	public int m_ExtLength;
	public long m_fileSize;
	/** recording time, ms since the epoch */
	public long m_time;
	public int m_open;
	public boolean m_riff;
	public boolean m_2352;
}
