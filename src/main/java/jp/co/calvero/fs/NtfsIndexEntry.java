package jp.co.calvero.fs;

/**
 * An NTFS index entry at m_base[m_ofs]: file reference (8), entry length (2), key length (2),
 * flags (4; 0x02 marks the last entry of a node), then the key.
 */
public class NtfsIndexEntry implements java.lang.Cloneable {

	private static final int FLAG_LAST = 0x02;

	private byte[] m_base;
	private int m_ofs;

	public NtfsIndexEntry( byte[] base, int ofs ) {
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

	public NtfsIndexEntry dup() {
		return (NtfsIndexEntry)clone();
	}

	public void toward( int adder ) {
		m_ofs += adder;
	}

	public int getIndexEntrySize() {
		return Endian.getWordAsLE( m_base, m_ofs+0x08 );
	}

	public boolean isLast() {
		return ( Endian.getByteAsLE( m_base, m_ofs+0x0C ) & FLAG_LAST ) != 0;
	}
}
