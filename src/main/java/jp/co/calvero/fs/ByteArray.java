/*
 * Provides static C-style helpers over byte arrays: hex dumps, fill, copy, byte comparison, and
 * copy and comparison of 0-terminated strings. Each family has many overloads that take a BytePtr
 * (unpacked into its m_base array and m_ofs offset), a String (turned into bytes with getBytes()),
 * or an array with optional offsets, and most of them only forward to one worker method. When both
 * operands are the same array, the worker passes the call to a single-array variant that takes two
 * offsets. Comparisons work on signed Java bytes, and the case-insensitive forms fold only ASCII
 * 'A'–'Z' to lower case. No state is kept between calls.
 */
package jp.co.calvero.fs;

import java.util.Arrays;

/**
 * 
 * C言語の string.h にある関数を端折って実装したもの
 * 
 */
public class ByteArray {

    /**
     * Dumps the whole array from index 0; data must be non-null because its length is read here.
     */
    public static void dump( byte data[] )
    {
        dump( data, 0, data.length );
    }
    
    public static void dump( byte data[], int length )
    {
        dump( data, 0, length );
    }
    
    /**
     * Starts the dump at the pointer's m_ofs inside m_base; the printed row labels still count
     * from 0, not from m_ofs.
     */
    public static void dump( BytePtr ptr, int length )
    {
        dump( ptr.m_base, ptr.m_ofs, length );
    }
    
	/**
	 * Prints rows of 16 bytes as "label: hex bytes    text" to standard output. Bytes offset to
	 * offset+length-1 must exist in data, or an ArrayIndexOutOfBoundsException is thrown partway
	 * through, after some rows are already printed. A length of 0 or less prints nothing.
	 */
	public static void dump( byte data[], int offset, int length )
	{
		// Reused for each row's text column; all 16 slots are rewritten in every row, so no
		// characters carry over from the previous row.
		byte buf[] = new byte[16];
		
		for( int i = 0; i < length; i+=16 ) {
			// The label is the row's position relative to offset, in four hex digits, e.g. 0010
			// for the second row; values of 0x10000 or more print with more digits.
			System.out.print( String.format( "%04X: ", i ) );
			for( int j = 0; j < 16; j++ ) {
				// Pads the last partial row: with length 20 the second row has 4 real bytes, then
				// 12 blank three-character cells and 12 spaces in the text column, so its text
				// column lines up with full rows.
				if( (i + j ) >= length ) {
					buf[j] = 0x20;
					System.out.print( "   " );
				}
				else
				{
					// Bytes 0x20 through 0x7A appear as themselves in the text column; anything
					// else, including 0x7B–0x7E and every byte with the high bit set (negative as
					// a Java byte), appears as a period.
					byte c = data[offset + i + j];
					
					// ASCII
					buf[j] = ( (c >= 0x20) && (c <= 0x7A)) ? c : 0x2E;
					
					// Masking with 0xFF turns the signed byte into 0–255, so 0x80 prints as 80
					// rather than as a sign-extended value.
					System.out.print( String.format( "%02X ", 0xFF & c ) );
				}
			}
			// The text column bytes are decoded with the platform default charset by new
			// String(byte[]).
			System.out.println( "    " + new String(buf) );
		}
	}

	
	public static String dumps( byte data[] )
	{
	    return dumps( data, 0, data.length );
	}
	
	public static String dumps( byte data[], int length )
	{
	    return dumps( data, 0, length );
	}
	
	public static String dumps( BytePtr ptr, int length )
	{
	    return dumps( ptr.m_base, ptr.m_ofs, length );
	}

	/**
	 * Builds the same text as the printing dump, but returns it with each row ending in a newline;
	 * a length of 0 or less returns "".
	 */
	public static String dumps( byte data[], int offset, int length )
	{
		byte buf[] = new byte[16];
		String dump = "";
		
		for( int i = 0; i < length; i+=16 ) {
			dump += String.format( "%04X: ", i );
			for( int j = 0; j < 16; j++ ) {
				if( (i + j ) >= length ) {
					buf[j] = 0x20;
					dump += "   ";
				}
				else
				{
					byte c = data[offset + i + j];
					
					// ASCII
					buf[j] = ( (c >= 0x20) && (c <= 0x7A)) ? c : 0x2E;
					
					dump += String.format( "%02X ", 0xFF & c );
				}
			}
			// Unlike dump, which uses println, rows here end with a bare "\n" whatever the
			// platform line separator is.
			dump += "    " + new String(buf);
			dump += "\n";
		}
		
		return dump;
	}
	
	
    /**
     * Fills length bytes starting at the pointer's m_ofs in m_base with value.
     */
    public static void memset( BytePtr dst, byte value, int length )
    {
        memset( dst.m_base, dst.m_ofs, value, length );
    }
    
	/**
	 * Fills the half-open range dst_ofs to dst_ofs+length. Arrays.fill throws
	 * IllegalArgumentException when length is negative and ArrayIndexOutOfBoundsException when the
	 * range leaves the array, before writing anything. A length of 0 writes nothing.
	 */
	public static void memset( byte dst[], int dst_ofs, byte value, int length )
	{
		Arrays.fill( dst, dst_ofs, dst_ofs + length, value );
	}
	
	public static void memset( byte dst[], byte value )
	{
		Arrays.fill( dst, value );
	}
	
    /**
     * memclr is memset with the value 0, with the same range rules.
     */
    public static void memclr( BytePtr dst, int length )
    {
        memclr( dst.m_base, dst.m_ofs, length );
    }
    
	public static void memclr( byte dst[], int dst_ofs, int length )
	{
		Arrays.fill( dst, dst_ofs, dst_ofs + length, (byte)0x00 );
	}
	
	public static void memclr( byte dst[] )
	{
		Arrays.fill( dst, (byte)0x00 );
	}

    /**
     * getBytes() encodes the String with the platform default charset, so length counts encoded
     * bytes, not characters, and a multi-byte character can be split. length must not exceed the
     * encoded byte count.
     */
    public static void memcpy( BytePtr dst, String src, int length )
    {
        memcpy( dst.m_base, dst.m_ofs, src.getBytes(), length );
    }
    
    public static void memcpy( BytePtr dst, byte[] src, int length )
    {
        memcpy( dst.m_base, dst.m_ofs, src, 0, length );
    }
    
    public static void memcpy( BytePtr dst, byte[] src, int src_ofs, int length )
    {
        memcpy( dst.m_base, dst.m_ofs, src, src_ofs, length );
    }
    
    public static void memcpy( BytePtr dst, BytePtr src, int length )
    {
        memcpy( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs, length );
    }
    
    public static void memcpy( byte[] dst, int dst_ofs, BytePtr src, int length )
    {
        memcpy( dst, dst_ofs, src.m_base, src.m_ofs, length);
    }
    
    public static void memcpy( byte[] dst, BytePtr src, int length )
    {
        memcpy( dst, 0, src.m_base, src.m_ofs, length );
    }
    
    public static void memcpy( byte[] dst, String src, int length )
    {
        memcpy( dst, src.getBytes(), length );
    }
    
    public static void memcpy( byte[] dst, int dst_ofs, String src, int length )
    {
        memcpy( dst, dst_ofs, src.getBytes(), length );
    }
    
	public static void memcpy( byte[] dst, byte[] src, int length )
	{
		memcpy( dst, 0, src, 0, length );
	}
	
	public static void memcpy( byte[] dst, int dst_ofs, byte[] src, int length )
	{
		memcpy( dst, dst_ofs, src, 0, length );
	}
	
    /**
     * Every memcpy overload ends here. System.arraycopy checks bounds before copying and, when src
     * and dst are the same array, copies as if through a temporary buffer, so overlapping ranges
     * come out right in either direction.
     */
    public static void memcpy( byte[] dst, int dst_ofs, byte[] src, int src_ofs, int length )
	{
		System.arraycopy( src, src_ofs, dst, dst_ofs, length );
	}

	/**
	 * Single-array form: moves length bytes from src_ofs to dst_ofs inside dst; overlap is handled
	 * for the same reason as in the five-argument form.
	 */
	public static void memcpy( byte[] dst, int dst_ofs, int src_ofs, int length )
	{
		System.arraycopy( dst, src_ofs, dst, dst_ofs, length );
	}

    /**
     * Compares against the default-charset bytes of s2; length must not exceed that byte count, or
     * the read past the end of s2 throws.
     */
    public static int memcmp( BytePtr s1, String s2, int length )
    {
        return memcmp( s1.m_base, s1.m_ofs, s2.getBytes(), length );
    }
    
    public static int memcmp( BytePtr s1, byte[] s2, int length )
    {
        return memcmp( s1.m_base, s1.m_ofs, s2, 0, length );
    }
    
    public static int memcmp( BytePtr s1, byte[] s2, int s2_ofs, int length )
    {
        return memcmp( s1.m_base, s1.m_ofs, s2, s2_ofs, length );
    }
    
    public static int memcmp( BytePtr s1, BytePtr s2, int length )
    {
        return memcmp( s1.m_base, s1.m_ofs, s2.m_base, s2.m_ofs, length );
    }
    
    public static int memcmp( byte[] s1, int s1_ofs, BytePtr s2, int length )
    {
        return memcmp( s1, s1_ofs, s2.m_base, s2.m_ofs, length );
    }
    
    public static int memcmp( byte[] s1, BytePtr s2, int length )
    {
        return memcmp( s1, 0, s2.m_base, s2.m_ofs, length );
    }
    
    public static int memcmp( byte[] s1, String s2, int length )
    {
        return memcmp( s1, s2.getBytes(), length );
    }
    
    public static int memcmp( byte[] s1, int s1_ofs, String s2, int length )
    {
        return memcmp( s1, s1_ofs, s2.getBytes(), length );
    }
    
	public static int memcmp( byte[] s1, byte[] s2, int length )
	{
		return memcmp( s1, 0, s2, 0, length );
	}
	
	public static int memcmp( byte[] s1, int s1_ofs, byte[] s2, int length )
	{
		return memcmp( s1, s1_ofs, s2, 0, length );
	}
	
    /**
     * Compares byte by byte and stops at the first difference. The sign is taken from s2's side:
     * -1 when the s2 byte is greater, 1 when the s1 byte is greater, and 0 when all length bytes
     * match or length is 0 or less. Bytes are signed, so 0x80 (-128) counts as smaller than 0x41.
     */
    public static int memcmp( byte[] s1, int s1_ofs, byte[] s2, int s2_ofs, int length )
	{
		byte	a, b;
		// When both operands are the same array, the two-offset single-array form is used; it
		// reads the same bytes and applies the same sign rule.
		if( s2 == s1 ) {
		    return memcmp( s1, s1_ofs, s2_ofs, length );
		}
		
		// s1_ofs advances in the loop header and s2_ofs inside the body, so both offsets walk in
		// step.
		for( int i = 0; i < length; i++, s1_ofs++ ) {
		    a = s2[s2_ofs++];
			b = s1[s1_ofs];
			
			// Example: s1 = {0x41}, s2 = {0x42}: a = 0x42 > b = 0x41, so -1 is returned.
			if( a > b )
				return -1;
			else if( a < b )
				return 1;
		}
		return 0;
	}
	
	/**
	 * Treats s1 as holding both operands: the bytes at s2_ofs play the role of s2 and those at
	 * s1_ofs the role of s1, with the same sign rule as the two-array form.
	 */
	public static int memcmp( byte[] s1, int s1_ofs, int s2_ofs, int length )
	{
		byte a, b;
		
		for( int i = 0; i < length; i++, s1_ofs++, s2_ofs++ ) {
			a = s1[s2_ofs];
			b = s1[s1_ofs];
			if( a > b )
			    return -1;
			else if( a < b )
				return 1;
		}
		return 0;
	}
	
 
    /**
     * Case-insensitive overloads; with bIgnoreCase false they give exactly the results of the
     * plain memcmp forms.
     */
    public static int memcmp( BytePtr s1, String s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1.m_base, s1.m_ofs, s2.getBytes(), length, bIgnoreCase );
    }
    
    public static int memcmp( BytePtr s1, byte[] s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1.m_base, s1.m_ofs, s2, 0, length, bIgnoreCase );
    }
    
    public static int memcmp( BytePtr s1, byte[] s2, int s2_ofs, int length, boolean bIgnoreCase )
    {
        return memcmp( s1.m_base, s1.m_ofs, s2, s2_ofs, length, bIgnoreCase );
    }
    
    public static int memcmp( BytePtr s1, BytePtr s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1.m_base, s1.m_ofs, s2.m_base, s2.m_ofs, length, bIgnoreCase );
    }
    
    public static int memcmp( byte[] s1, int s1_ofs, BytePtr s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1, s1_ofs, s2.m_base, s2.m_ofs, length, bIgnoreCase );
    }
    
    public static int memcmp( byte[] s1, BytePtr s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1, 0, s2.m_base, s2.m_ofs, length, bIgnoreCase );
    }
    
    public static int memcmp( byte[] s1, String s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1, s2.getBytes(), length, bIgnoreCase );
    }
    
    public static int memcmp( byte[] s1, int s1_ofs, String s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1, s1_ofs, s2.getBytes(), length, bIgnoreCase );
    }
    
    public static int memcmp( byte[] s1, byte[] s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1, 0, s2, 0, length, bIgnoreCase );
    }
    
    public static int memcmp( byte[] s1, int s1_ofs, byte[] s2, int length, boolean bIgnoreCase )
    {
        return memcmp( s1, s1_ofs, s2, 0, length, bIgnoreCase );
    }
 
	/**
	 * Folds ASCII 'A'–'Z' to lower case by adding 0x20 before comparing; other bytes are compared
	 * unchanged as signed bytes. s1_c holds the byte from s2 and s2_c the byte from s1, so the
	 * sign rule matches the plain form: -1 when the s2 side is greater.
	 */
	public static int memcmp( byte[] s1, int s1_ofs, byte[] s2, int s2_ofs, int length, boolean bIgnoreCase )
	{
        byte s1_c, s2_c;
        
		if( bIgnoreCase == false ) {
			return memcmp( s1, s1_ofs, s2, s2_ofs, length );
		}
	
		// Same array: delegates to the single-array form, passing s2, which is the same reference
		// as s1.
		if( s2 == s1 ) {
		    return memcmp( s2, s1_ofs, s2_ofs, length, true );
		}
		
		for( int i = 0; i < length; i++ ) {
			
			// s2
			s1_c = s2[s2_ofs++];
			// Example: 'M' (0x4D) becomes 'm' (0x6D), while '[' (0x5B) is outside the range and
			// stays. So '[' sorts below 'a' after folding, although it is above 'A'.
			if( s1_c >= 'A' && s1_c <= 'Z' ) {
				s1_c = (byte) (s1_c + 0x20);
			}
			
			// s1
			s2_c = s1[s1_ofs++];
			if( s2_c >= 'A' && s2_c <= 'Z' ) {
				s2_c = (byte) (s2_c + 0x20);
			}

			if( s1_c > s2_c )
				return -1;
			else if( s1_c < s2_c )
				return 1;
		}
		return 0;
	}
	
    /**
     * Single-array, case-insensitive form. It works on int copies of the signed bytes, so bytes
     * 0x80–0xFF stay negative and still sort below ASCII, as in the two-array form.
     */
    public static int memcmp( byte[] s1, int s1_ofs, int s2_ofs, int length, boolean bIgnoreCase )
    {
        int     s1_c, s2_c;
        
		if( bIgnoreCase == false ) {
			return memcmp( s1, s1_ofs, s2_ofs, length );
		}
		
		// Reads the s2_ofs byte first so that, as elsewhere, -1 means the s2_ofs side is greater.
		for( int i = 0; i < length; i++ ) {
			s1_c = s1[s2_ofs++];
			if( s1_c >= 'A' && s1_c <= 'Z' ) {
				s1_c += 0x20;
				s1_c &= 0xff;
			}
			
			s2_c = s1[s1_ofs++];
			if( s2_c >= 'A' && s2_c <= 'Z' ) {
				s2_c += 0x20;
				s2_c &= 0xff;
			}

			if( s1_c > s2_c )
				return -1;
			else if( s1_c < s2_c )
				return 1;
		}
		return 0;
	}
	
    /**
     * Every strncpy overload ends in the five-argument form; BytePtr and String sources are
     * unpacked the same way as in memcpy.
     */
    public static void strncpy( BytePtr dst, String src, int length )
    {
        strncpy( dst.m_base, dst.m_ofs, src.getBytes(), length );
    }
    
    public static void strncpy( BytePtr dst, byte[] src, int length )
    {
        strncpy( dst.m_base, dst.m_ofs, src, 0, length );
    }
    
    public static void strncpy( BytePtr dst, byte[] src, int src_ofs, int length )
    {
        strncpy( dst.m_base, dst.m_ofs, src, src_ofs, length );
    }
    
    public static void strncpy( BytePtr dst, BytePtr src, int length )
    {
        strncpy( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs, length );
    }
    
    public static void strncpy( byte[] dst, int dst_ofs, BytePtr src, int length )
    {
        strncpy( dst, dst_ofs, src.m_base, src.m_ofs, length);
    }
    
    public static void strncpy( byte[] dst, BytePtr src, int length )
    {
        strncpy( dst, 0, src.m_base, src.m_ofs, length );
    }
    
    public static void strncpy( byte[] dst, String src, int length )
    {
        strncpy( dst, src.getBytes(), length );
    }
    
    public static void strncpy( byte[] dst, int dst_ofs, String src, int length )
    {
        strncpy( dst, dst_ofs, src.getBytes(), length );
    }
    
	public static void strncpy( byte[] dst, byte[] src, int length )
	{
		strncpy( dst, 0, src, 0, length );
	}
	
	public static void strncpy( byte[] dst, int dst_ofs, byte[] src, int length )
	{
		strncpy( dst, dst_ofs, src, 0, length );
	}
	
    /**
     * Copies at most length bytes, stopping early at a 0 byte in src, and then always writes one 0
     * byte after the last copied byte. Example: src "abcd" with length 3 writes 'a','b','c' and
     * then 0, so dst needs room for length + 1 bytes from dst_ofs. A length of 0 writes only the
     * terminator. Unlike C strncpy, the rest of dst is not padded with zeros.
     */
    public static void strncpy( byte[] dst, int dst_ofs, byte[] src, int src_ofs, int length )
	{
		if( ! (src == dst) ) {
			byte c;
			
			for( int i = 0; i < length; i++) {
				// The 0 byte itself is not copied in the loop; the write after the loop supplies
				// it.
				if( (c = src[src_ofs]) == 0 )
					break;
					
				src_ofs++;
				dst[dst_ofs++] = c;
			}
			dst[dst_ofs] = 0;
		}
		else
		{
			// Same array: handed to the single-array form, which checks how the two offsets are
			// ordered.
			strncpy( src, dst_ofs, src_ofs, length );
		}
	}
	
	/**
	 * Copies within one array from src_ofs to dst_ofs, and writes only when src_ofs is greater
	 * than dst_ofs. Walking forward is then sound, because each write lands behind the read
	 * position and never overwrites a byte not yet read. When src_ofs is equal to or less than
	 * dst_ofs nothing is written, not even the terminator.
	 */
	public static void strncpy( byte[] dst, int dst_ofs, int src_ofs, int length )
	{
		if( src_ofs > dst_ofs ) {
			byte c;
			
			for( int i = 0; i < length; i++) {
				if( (c = dst[src_ofs]) == 0 )
					break;
					
				src_ofs++;
				dst[dst_ofs++] = c;
			}
			// Writes the terminator after the copied bytes. Example: "xyz" at 4 copied to 1 leaves
			// x, y, z at 1–3 and 0 at 4.
			dst[dst_ofs] = 0;
		}
	}
	
    /**
     * Every strcpy overload ends in the four-argument form.
     */
    public static void strcpy( BytePtr dst, String src )
    {
        strcpy( dst.m_base, dst.m_ofs, src.getBytes() );
    }
    
    public static void strcpy( BytePtr dst, byte[] src )
    {
        strcpy( dst.m_base, dst.m_ofs, src, 0 );
    }
    
    public static void strcpy( BytePtr dst, byte[] src, int src_ofs )
    {
        strcpy( dst.m_base, dst.m_ofs, src, src_ofs );
    }
    
    public static void strcpy( BytePtr dst, BytePtr src )
    {
        strcpy( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs );
    }
  
    public static void strcpy( byte[] dst, int dst_ofs, BytePtr src )
    {
        strcpy( dst, dst_ofs, src.m_base, src.m_ofs);
    }
    
    public static void strcpy( byte[] dst, BytePtr src )
    {
        strcpy( dst, 0, src.m_base, src.m_ofs );
    }
    
    public static void strcpy( byte[] dst, String src )
    {
        strcpy( dst, src.getBytes() );
    }
    
    public static void strcpy( byte[] dst, int dst_ofs, String src )
    {
        strcpy( dst, dst_ofs, src.getBytes() );
    }
    
	public static void strcpy( byte[] dst, byte[] src )
	{
		strcpy( dst, 0, src, 0 );
	}
	
	public static void strcpy( byte[] dst, int dst_ofs, byte[] src )
	{
		strcpy( dst, dst_ofs, src, 0 );
	}
	
    /**
     * Copies bytes up to the first 0 byte in src and then writes a 0. There is no length limit, so
     * src must contain a 0 at or after src_ofs; otherwise the read runs past the end and throws
     * ArrayIndexOutOfBoundsException after the earlier bytes are already copied. dst needs room
     * for the string plus its terminator.
     */
    public static void strcpy( byte[] dst, int dst_ofs, byte[] src, int src_ofs )
	{
		if( ! (src == dst) ) {
			byte c;
			
			while( (c = src[src_ofs]) != 0 ) {
				src_ofs++;
				dst[dst_ofs++] = c;
			}
			dst[dst_ofs] = 0;
		}
		else
		{
			strcpy( src, dst_ofs, src_ofs );
		}
	}
	
	/**
	 * Same ordering rule as the single-array strncpy: copies only when src_ofs > dst_ofs and
	 * otherwise leaves the array untouched.
	 */
	public static void strcpy( byte[] dst, int dst_ofs, int src_ofs )
	{
		if( src_ofs > dst_ofs ) {
			byte c;
			
			while( (c = dst[src_ofs]) != 0 ) {
				src_ofs++;
				dst[dst_ofs++] = c;
			}
			dst[dst_ofs] = 0;
		}
	}
	
    /**
     * In the strncmp and strcmp families the first operand is named dst and the second src, but
     * neither is written; src decides when the comparison ends.
     */
    public static int strncmp( BytePtr dst, String src, int length )
    {
        return strncmp( dst, src.getBytes(), length );
    }
    
    public static int strncmp( BytePtr dst, byte[] src, int length )
    {
        return strncmp( dst.m_base, dst.m_ofs, src, 0, length );
    }
    
    public static int strncmp( BytePtr dst, byte[] src, int src_ofs, int length )
    {
        return strncmp( dst.m_base, dst.m_ofs, src, src_ofs, length );
    }
    
    public static int strncmp( BytePtr dst, BytePtr src, int length )
    {
        return strncmp( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs, length );
    }
    
    public static int strncmp( byte[] dst, int dst_ofs, BytePtr src, int length )
    {
        return strncmp( dst, dst_ofs, src.m_base, src.m_ofs, length );
    }
    
    public static int strncmp( byte[] dst, BytePtr src, int length )
    {
        return strncmp( dst, 0, src.m_base, src.m_ofs, length );
    }
    
    public static int strncmp( byte[] dst, String src, int length )
    {
        return strncmp( dst, src.getBytes(), length );
    }
    
    public static int strncmp( byte[] dst, int dst_ofs, String src, int length )
    {
        return strncmp( dst, dst_ofs, src.getBytes(), length );
    }
    
    public static int strncmp( byte[] dst, byte[] src, int length )
    {
        return strncmp( dst, 0, src, 0, length );
    }
    
    public static int strncmp( byte[] dst, int dst_ofs, byte[] src, int length )
    {
        return strncmp( dst, dst_ofs, src, 0, length );
    }
    
	/**
	 * Compares up to length bytes and returns 0 as soon as src yields a 0 byte, without checking
	 * the dst byte there, so src "ab" against dst "abc" returns 0. Otherwise it returns -1 when
	 * the src byte is greater and 1 when the dst byte is greater, comparing signed bytes. A 0 byte
	 * in dst is compared like any other: dst "a" against src "ab" returns -1 because 'b' > 0.
	 */
	public static int strncmp( byte[] dst, int dst_ofs, byte[] src, int src_ofs, int length )
	{
		// Same array: uses the two-offset single-array form.
		if( src == dst ) {
		    return strncmp( src, dst_ofs, src_ofs, length );
		}
		
		byte x, y;
		for( int i = 0; i < length; i++ ) {

			// src
			y = src[src_ofs];
			if( y == 0 )
				return 0;
			
			src_ofs++;
			
			// dst
			x = dst[dst_ofs++];
			if( y > x )
				return -1;
			else
			if( y < x )
				return 1;
		}
		return 0; 
	}

    /**
     * Single-array form: the bytes at src_ofs act as src and those at dst_ofs as dst, with the
     * same stopping and sign rules.
     */
    public static int strncmp( byte[] dst, int dst_ofs, int src_ofs, int length )
	{
		byte x, y;
		for( int i = 0; i < length; i++ ) {

			// src
			y = dst[src_ofs];
			if( y == 0 )
				return 0;
			
			src_ofs++;
			
			// dst
			x = dst[dst_ofs++];
			if( y > x )
				return -1;
			else
			if( y < x )
				return 1;
		}
		return 0; 
	}


    /**
     * Case-insensitive strncmp overloads; with ignoreCase false they give the plain results.
     */
    public static int strncmp( BytePtr dst, String src, int length, boolean ignoreCase )
    {
        return strncmp( dst, src.getBytes(), length, ignoreCase );
    }
    
    public static int strncmp( BytePtr dst, byte[] src, int length, boolean ignoreCase )
    {
        return strncmp( dst.m_base, dst.m_ofs, src, 0, length, ignoreCase );
    }
    
    public static int strncmp( BytePtr dst, byte[] src, int src_ofs, int length, boolean ignoreCase )
    {
        return strncmp( dst.m_base, dst.m_ofs, src, src_ofs, length, ignoreCase );
    }
    
    public static int strncmp( BytePtr dst, BytePtr src, int length, boolean ignoreCase )
    {
        return strncmp( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs, length, ignoreCase );
    }
    
    public static int strncmp( byte[] dst, int dst_ofs, BytePtr src, int length, boolean ignoreCase )
    {
        return strncmp( dst, dst_ofs, src.m_base, src.m_ofs, length, ignoreCase );
    }
    
    public static int strncmp( byte[] dst, BytePtr src, int length, boolean ignoreCase )
    {
        return strncmp( dst, 0, src.m_base, src.m_ofs, length, ignoreCase );
    }
    
    public static int strncmp( byte[] dst, String src, int length, boolean ignoreCase )
    {
        return strncmp( dst, src.getBytes(), length, ignoreCase );
    }
    
    public static int strncmp( byte[] dst, int dst_ofs, String src, int length, boolean ignoreCase )
    {
        return strncmp( dst, dst_ofs, src.getBytes(), length, ignoreCase );
    }
    
    public static int strncmp( byte[] dst, byte[] src, int length, boolean ignoreCase )
    {
        return strncmp( dst, 0, src, 0, length, ignoreCase );
    }
    
    public static int strncmp( byte[] dst, int dst_ofs, byte[] src, int length, boolean ignoreCase )
    {
        return strncmp( dst, dst_ofs, src, 0, length, ignoreCase );
    }
    
	/**
	 * Same as the plain five-argument form, but ASCII 'A'–'Z' is folded to lower case on both
	 * sides before each comparison. The 0 check on src runs before folding, so folding never
	 * changes where the comparison stops.
	 */
	public static int strncmp( byte[] dst, int dst_ofs, byte[] src, int src_ofs, int length, boolean ignoreCase )
	{
		if( !ignoreCase ) {
		    return strncmp( dst, dst_ofs, src, src_ofs, length );
		}
		
		if( src == dst ) {
		    return strncmp( src, dst_ofs, src_ofs, length, true );
		}
		
		byte x, y;
		for( int i = 0; i < length; i++ ) {

			// src
			y = src[src_ofs];
			if( y == 0 )
				return 0;
			
			src_ofs++;
			
			// dst
			x = dst[dst_ofs++];
			
			// lower case
			if( y >= 'A' && y <= 'Z' ) {
				// Adding 0x20 stays within byte range, since 'Z' + 0x20 is 0x7A.
				y = (byte) (y + 0x20);
			}
			
			if( x >= 'A'  && x <= 'Z' ) {
				x = (byte) (x + 0x20);
			}
			
			if( y > x )
				return -1;
			else
			if( y < x )
				return 1;
		}
		return 0;
	}

    /**
     * Single-array, case-insensitive form, with the same rules as the two-array form.
     */
    public static int strncmp( byte[] dst, int dst_ofs, int src_ofs, int length, boolean ignoreCase )
	{
		if( !ignoreCase ) {
		    return strncmp( dst, dst_ofs, src_ofs, length );
		}
		
		byte x, y;
		for( int i = 0; i < length; i++ ) {

			// src
			y = dst[src_ofs];
			if( y == 0 )
				return 0;
			
			src_ofs++;
			
			// dst
			x = dst[dst_ofs++];
			
			// lower case
			if( y >= 'A' && y <= 'Z' ) {
				y = (byte) (y + 0x20);
			}
			
			if( x >= 'A'  && x <= 'Z' ) {
				x = (byte) (x + 0x20);
			}
			
			if( y > x )
				return -1;
			else
			if( y < x )
				return 1;
		}
		return 0;
	}


    /**
     * The strncmpi overloads are strncmp with ignoreCase set to true.
     */
    public static int strncmpi( BytePtr dst, String src, int length )
    {
        return strncmp( dst, src.getBytes(), length, true );
    }
    
    public static int strncmpi( BytePtr dst, byte[] src, int length )
    {
        return strncmp( dst.m_base, dst.m_ofs, src, 0, length, true );
    }
    
    public static int strncmpi( BytePtr dst, byte[] src, int src_ofs, int length )
    {
        return strncmp( dst.m_base, dst.m_ofs, src, src_ofs, length, true );
    }
    
    public static int strncmpi( BytePtr dst, BytePtr src, int length )
    {
        return strncmp( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs, length, true );
    }
    
    public static int strncmpi( byte[] dst, int dst_ofs, BytePtr src, int length )
    {
        return strncmp( dst, dst_ofs, src.m_base, src.m_ofs, length, true );
    }
    
    public static int strncmpi( byte[] dst, BytePtr src, int length )
    {
        return strncmp( dst, 0, src.m_base, src.m_ofs, length, true );
    }
    
    public static int strncmpi( byte[] dst, String src, int length )
    {
        return strncmp( dst, src.getBytes(), length, true );
    }
    
    public static int strncmpi( byte[] dst, int dst_ofs, String src, int length )
    {
        return strncmp( dst, dst_ofs, src.getBytes(), length, true );
    }
    
    public static int strncmpi( byte[] dst, byte[] src, int length )
    {
        return strncmp( dst, 0, src, 0, length, true );
    }
    
    public static int strncmpi( byte[] dst, int dst_ofs, byte[] src, int length )
    {
        return strncmp( dst, dst_ofs, src, 0, length, true );
    }
    
    public static int strncmpi( byte[] dst, int dst_ofs, byte[] src, int src_ofs, int length )
    {
        return strncmp( dst, dst_ofs, src, src_ofs, length, true );
    }

    public static int strncmpi( byte[] dst, int dst_ofs, int src_ofs, int length )
    {
        return strncmp( dst, dst_ofs, src_ofs, length, true );
    }

    
    // no limit length
    
    public static int strcmp( BytePtr dst, String src )
    {
        // The strcmp family has no length limit: comparison runs until src yields a 0 byte or a
        // difference is found.
        return strcmp( dst, src.getBytes() );
    }
    
    public static int strcmp( BytePtr dst, byte[] src )
    {
        return strcmp( dst.m_base, dst.m_ofs, src, 0 );
    }
    
    public static int strcmp( BytePtr dst, byte[] src, int src_ofs )
    {
        return strcmp( dst.m_base, dst.m_ofs, src, src_ofs );
    }
    
    public static int strcmp( BytePtr dst, BytePtr src )
    {
        return strcmp( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs );
    }
    
    public static int strcmp( byte[] dst, int dst_ofs, BytePtr src )
    {
        return strcmp( dst, dst_ofs, src.m_base, src.m_ofs );
    }
    
    public static int strcmp( byte[] dst, BytePtr src )
    {
        return strcmp( dst, 0, src.m_base, src.m_ofs );
    }
    
    public static int strcmp( byte[] dst, String src )
    {
        return strcmp( dst, src.getBytes() );
    }
    
    public static int strcmp( byte[] dst, int dst_ofs, String src )
    {
        return strcmp( dst, dst_ofs, src.getBytes() );
    }
    
	public static int strcmp( byte[] dst, byte[] src )
	{
		return strcmp( dst, 0, src, 0 );
	}
	
    public static int strcmp( byte[] dst, int dst_ofs, byte[] src )
	{
		return strcmp( dst, dst_ofs, src, 0 );
	}
	
    /**
     * Same rules as strncmp without a count: returns 0 at src's first 0 byte, so dst may be
     * longer; -1 when the src byte is greater and 1 when the dst byte is greater. If src has no 0
     * byte and no difference is found before an array ends, ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static int strcmp( byte[] dst, int dst_ofs, byte[] src, int src_ofs )
	{
		if( src == dst ) {
		    return strcmp( src, dst_ofs, src_ofs );
		}
		
		byte x, y;
		// The loop is left only by a return or by an exception.
		while( true ) {

			// src
			y = src[src_ofs];
			if( y == 0 )
				return 0;
			
			src_ofs++;
			
			// dst
			x = dst[dst_ofs++];
			if( y > x )
				return -1;
			else
			if( y < x )
				return 1;
		}
	}

    /**
     * Single-array form: the bytes at src_ofs act as src and those at dst_ofs as dst.
     */
    public static int strcmp( byte[] dst, int dst_ofs, int src_ofs )
	{
		byte x, y;
		while( true ) {

			// src
			y = dst[src_ofs];
			if( y == 0 )
				return 0;
			
			src_ofs++;
			
			// dst
			x = dst[dst_ofs++];
			if( y > x )
				return -1;
			else
			if( y < x )
				return 1;
		}
	}
    
    /**
     * Case-insensitive strcmp overloads; with ignoreCase false they give the plain results.
     */
    public static int strcmp( BytePtr dst, String src, boolean ignoreCase )
    {
        return strcmp( dst, src.getBytes(), ignoreCase );
    }
    
    public static int strcmp( BytePtr dst, byte[] src, boolean ignoreCase )
    {
        return strcmp( dst.m_base, dst.m_ofs, src, 0, ignoreCase );
    }
    
    public static int strcmp( BytePtr dst, byte[] src, int src_ofs, boolean ignoreCase )
    {
        return strcmp( dst.m_base, dst.m_ofs, src, src_ofs, ignoreCase );
    }
    
    public static int strcmp( BytePtr dst, BytePtr src, boolean ignoreCase )
    {
        return strcmp( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs, ignoreCase );
    }
    
    public static int strcmp( byte[] dst, int dst_ofs, BytePtr src, boolean ignoreCase )
    {
        return strcmp( dst, dst_ofs, src.m_base, src.m_ofs, ignoreCase );
    }
    
    public static int strcmp( byte[] dst, BytePtr src, boolean ignoreCase )
    {
        return strcmp( dst, 0, src.m_base, src.m_ofs, ignoreCase );
    }
    
    public static int strcmp( byte[] dst, String src, boolean ignoreCase )
    {
        return strcmp( dst, src.getBytes(), ignoreCase );
    }
    
    public static int strcmp( byte[] dst, int dst_ofs, String src, boolean ignoreCase )
    {
        return strcmp( dst, dst_ofs, src.getBytes(), ignoreCase );
    }
    
	public static int strcmp( byte[] dst, byte[] src, boolean ignoreCase )
	{
		return strcmp( dst, 0, src, 0, ignoreCase );
	}
	
    public static int strcmp( byte[] dst, int dst_ofs, byte[] src, boolean ignoreCase )
	{
		return strcmp( dst, dst_ofs, src, 0, ignoreCase );
	}
	
    /**
     * Folds ASCII 'A'–'Z' on both sides after the 0 check on src, as in the case-insensitive
     * strncmp.
     */
    public static int strcmp( byte[] dst, int dst_ofs, byte[] src, int src_ofs, boolean ignoreCase )
	{
		if( !ignoreCase ) {
		    return strcmp( dst, dst_ofs, src, src_ofs );
		}
		
		if( src == dst ) {
		    return strcmp( src, dst_ofs, src_ofs, true );
		}
		
		byte x, y;
		while( true ) {

			// src
			y = src[src_ofs];
			if( y == 0 )
				return 0;
			
			src_ofs++;
			
			// dst
			x = dst[dst_ofs++];
			
			// lower case
			if( y >= 'A' && y <= 'Z' ) {
				y = (byte) (y + 0x20);
			}
			
			if( x >= 'A'  && x <= 'Z' ) {
				x = (byte) (x + 0x20);
			}
			
			if( y > x )
				return -1;
			else
			if( y < x )
				return 1;
		}
	}

    /**
     * Single-array, case-insensitive form, with the same stopping and sign rules.
     */
    public static int strcmp( byte[] dst, int dst_ofs, int src_ofs, boolean ignoreCase )
	{
		if( !ignoreCase ) {
		    return strcmp( dst, dst_ofs, src_ofs );
		}
		
		byte x, y;
		while( true ) {

			// src
			y = dst[src_ofs];
			if( y == 0 )
				return 0;
			
			src_ofs++;
			
			// dst
			x = dst[dst_ofs++];
			
			// lower case
			if( y >= 'A' && y <= 'Z' ) {
				y = (byte) (y + 0x20);
			}
			
			if( x >= 'A'  && x <= 'Z' ) {
				x = (byte) (x + 0x20);
			}
			
			if( y > x )
				return -1;
			else
			if( y < x )
				return 1;
		}
	}


    /**
     * The strcmpi overloads are strcmp with ignoreCase set to true.
     */
    public static int strcmpi( BytePtr dst, String src )
    {
        return strcmp( dst, src.getBytes(), true );
    }
    
    public static int strcmpi( BytePtr dst, byte[] src )
    {
        return strcmp( dst.m_base, dst.m_ofs, src, 0, true );
    }
    
    public static int strcmpi( BytePtr dst, byte[] src, int src_ofs )
    {
        return strcmp( dst.m_base, dst.m_ofs, src, src_ofs, true );
    }
    
    public static int strcmpi( BytePtr dst, BytePtr src )
    {
        return strcmp( dst.m_base, dst.m_ofs, src.m_base, src.m_ofs, true );
    }
    
    public static int strcmpi( byte[] dst, int dst_ofs, BytePtr src )
    {
        return strcmp( dst, dst_ofs, src.m_base, src.m_ofs, true );
    }
    
    public static int strcmpi( byte[] dst, BytePtr src )
    {
        return strcmp( dst, 0, src.m_base, src.m_ofs, true );
    }
    
    public static int strcmpi( byte[] dst, String src )
    {
        return strcmp( dst, src.getBytes(), true );
    }
    
    public static int strcmpi( byte[] dst, int dst_ofs, String src )
    {
        return strcmp( dst, dst_ofs, src.getBytes(), true );
    }
    
    /**
     * This overload and the next reach the five-argument worker through the four-argument
     * ignoreCase form, with src_ofs 0.
     */
    public static int strcmpi( byte[] dst, byte[] src )
    {
        return strcmp( dst, 0, src, true );
    }
    
    public static int strcmpi( byte[] dst, int dst_ofs, byte[] src )
    {
        return strcmp( dst, dst_ofs, src, true );
    }
    
    public static int strcmpi( byte[] dst, int dst_ofs, byte[] src, int src_ofs )
    {
        return strcmp( dst, dst_ofs, src, src_ofs, true );
    }

    public static int strcmpi( byte[] dst, int dst_ofs, int src_ofs )
    {
        return strcmp( dst, dst_ofs, src_ofs, true );
    }
}
