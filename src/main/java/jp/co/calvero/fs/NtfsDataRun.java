package jp.co.calvero.fs;

/**
 * One run of a non-resident NTFS attribute: m_length clusters from cluster m_offset (0 for a
 * sparse run).
 */
public class NtfsDataRun {

	public long m_offset;
	public int m_length;

	public NtfsDataRun( long offset, int length ) {
		m_offset = offset;
		m_length = length;
	}
}
