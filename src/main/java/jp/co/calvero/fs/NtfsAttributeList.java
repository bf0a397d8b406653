package jp.co.calvero.fs;

/**
 * A record of an NTFS $ATTRIBUTE_LIST at m_base[m_ofs]: attribute type (4), record length (2),
 * name length, name offset, starting VCN, base file reference, attribute id, name.
 */
public class NtfsAttributeList implements java.lang.Cloneable {

	private byte[] m_base;
	private int m_ofs;

	public NtfsAttributeList( byte[] base, int ofs ) {
		m_base = base;
		m_ofs = ofs;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch ( CloneNotSupportedException e ) {
			throw new InternalError( e.toString() );
		}
	}

	public NtfsAttributeList dup() {
		return (NtfsAttributeList)clone();
	}

	public void toward( int adder ) {
		m_ofs += adder;
	}

	public int getRecordLength() {
		return Endian.getWordAsLE( m_base, m_ofs+0x04 );
	}
}
