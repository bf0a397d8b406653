package jp.co.calvero.fs;

/**
 * A position inside a byte array, as a C pointer into a buffer: m_base[m_ofs] is the byte it
 * points at.
 */
public class BytePtr {

	public byte[] m_base;
	public int m_ofs;

	public BytePtr( byte[] base, int ofs ) {
		m_base = base;
		m_ofs = ofs;
	}
}
