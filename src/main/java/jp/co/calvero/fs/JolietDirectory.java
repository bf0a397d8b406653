package jp.co.calvero.fs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A directory of an ISO9660 volume, read whole by open(): its records, with names from the Joliet
 * tree (UCS-2) when the volume has one, else ISO9660 names without their ";1" version.
 */
public class JolietDirectory implements BaseDirectory {

	private static final int FLAG_DIRECTORY = 0x02;
	private static final int XA_FORM2 = 0x1000;

	private JolietFs m_fs;
	private JolietDirectory m_parent;
	private List<JolietDirEntryInfo> m_entries;

	public JolietDirectory( JolietFs fs, JolietDirectory parent ) {
		m_fs = fs;
		m_parent = parent;
		m_entries = new ArrayList<JolietDirEntryInfo>();
	}

	public JolietFs getFileSystem() {
		return m_fs;
	}

	public List<JolietDirEntryInfo> getEntries() {
		return m_entries;
	}

	public ScsiFsStatus open( JolietDirEntryInfo info ) {
		int sectorSize = m_fs.getSectorSize();
		int sectors = ( info.m_ExtLength + sectorSize - 1 ) / sectorSize;
		byte[] buf = new byte[sectors * sectorSize];

		ScsiFsStatus result = m_fs.readSector( info.m_ExtLocation, sectors, buf );
		if( !result.isSuccess() ) {
			return result;
		}

		m_entries.clear();
		int ofs = 0;
		while( ofs < info.m_ExtLength ) {
			int len = Endian.getByteAsLE( buf, ofs );
			if( len == 0 ) {
				// records do not cross sectors: the rest of this one is padding
				ofs = ( ofs / sectorSize + 1 ) * sectorSize;
				continue;
			}
			if( ofs + len > buf.length || len < 34 ) {
				break;
			}
			JolietDirEntryInfo entry = parseRecord( buf, ofs, len );
			if( entry != null ) {
				m_entries.add( entry );
			}
			ofs += len;
		}
		return new ScsiFsStatus( ScsiFsStatus.SUCCESS );
	}

	private JolietDirEntryInfo parseRecord( byte[] buf, int ofs, int len ) {
		int nameLen = Endian.getByteAsLE( buf, ofs+32 );
		if( nameLen == 1 && ( buf[ofs+33] == 0 || buf[ofs+33] == 1 ) ) {
			return null;// "." and ".."
		}
		JolietDirEntryInfo entry = new JolietDirEntryInfo();
		entry.m_name = decodeName( buf, ofs+33, nameLen );
		entry.m_directory = ( buf[ofs+25] & FLAG_DIRECTORY ) != 0;
		entry.m_ExtLocation = Endian.getDwordAsLE( buf, ofs+2 );
		entry.m_ExtLength = Endian.getDwordAsLE( buf, ofs+10 );
		entry.m_fileSize = entry.m_ExtLength & 0xffffffffL;
		entry.m_time = decodeTime( buf, ofs+18 );

		// CD-XA system use: attributes (big-endian) then "XA"
		int su = ofs + 33 + nameLen + ( ( nameLen & 1 ) == 0 ? 1 : 0 );
		if( !entry.m_directory && su + 14 <= ofs + len && buf[su+6] == 'X' && buf[su+7] == 'A' ) {
			if( ( Endian.getWordAsBE( buf, su+4 ) & XA_FORM2 ) != 0 ) {
				entry.m_2352 = true;
				entry.m_riff = true;
				entry.m_fileSize = ( entry.m_fileSize / m_fs.getSectorSize() ) * 2352 + 44;
			}
		}
		return entry;
	}

	private String decodeName( byte[] buf, int ofs, int len ) {
		String name;
		try {
			name = new String( buf, ofs, len, m_fs.m_joliet ? "UTF-16BE" : "MS932" );
		} catch( UnsupportedEncodingException e ) {
			name = new String( buf, ofs, len );
		}
		int version = name.lastIndexOf( ';' );
		if( version >= 0 ) {
			name = name.substring( 0, version );
		}
		if( !m_fs.m_joliet && name.endsWith( "." ) ) {
			name = name.substring( 0, name.length() - 1 );
		}
		return name;
	}

	// 7 bytes: years since 1900, month, day, hour, minute, second, offset from GMT in 15 minutes
	private static long decodeTime( byte[] buf, int ofs ) {
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		cal.clear();
		cal.set( 1900 + Endian.getByteAsLE( buf, ofs ), buf[ofs+1] - 1, buf[ofs+2],
				buf[ofs+3], buf[ofs+4], buf[ofs+5] );
		return cal.getTimeInMillis() - buf[ofs+6] * 15L * 60 * 1000;
	}

	/**
	 * The entry of that name: an exact match, else one that differs only in case.
	 */
	public JolietDirEntryInfo searchInfo( String name ) {
		for( JolietDirEntryInfo entry : m_entries ) {
			if( entry.m_name.equals( name ) ) {
				return entry;
			}
		}
		for( JolietDirEntryInfo entry : m_entries ) {
			if( entry.m_name.equalsIgnoreCase( name ) ) {
				return entry;
			}
		}
		return null;
	}
}
