package jp.co.calvero.fs;

/**
 * Reads and writes little-endian (on-disk structures) and big-endian (SCSI) values in byte
 * arrays. Bytes and words come back unsigned; a dword as int keeps its 32 bits, and
 * getDwordAsBE returns it unsigned as long (a SCSI block address).
 */
public class Endian {

	public static int getByteAsLE( byte[] buf, int ofs ) {
		return buf[ofs] & 0xff;
	}

	public static int getWordAsLE( byte[] buf, int ofs ) {
		return ( buf[ofs] & 0xff ) | ( ( buf[ofs+1] & 0xff ) << 8 );
	}

	public static int getDwordAsLE( byte[] buf, int ofs ) {
		return getWordAsLE( buf, ofs ) | ( getWordAsLE( buf, ofs+2 ) << 16 );
	}

	public static long getQwordAsLE( byte[] buf, int ofs ) {
		return ( getDwordAsLE( buf, ofs ) & 0xffffffffL ) | ( (long)getDwordAsLE( buf, ofs+4 ) << 32 );
	}

	public static int getWordAsBE( byte[] buf, int ofs ) {
		return ( ( buf[ofs] & 0xff ) << 8 ) | ( buf[ofs+1] & 0xff );
	}

	public static long getDwordAsBE( byte[] buf, int ofs ) {
		return ( (long)getWordAsBE( buf, ofs ) << 16 ) | getWordAsBE( buf, ofs+2 );
	}

	public static void setWordAsBE( byte[] buf, int ofs, int value ) {
		buf[ofs] = (byte)( value >> 8 );
		buf[ofs+1] = (byte)value;
	}

	public static void setDwordAsBE( byte[] buf, int ofs, int value ) {
		buf[ofs] = (byte)( value >> 24 );
		buf[ofs+1] = (byte)( value >> 16 );
		buf[ofs+2] = (byte)( value >> 8 );
		buf[ofs+3] = (byte)value;
	}
}
