/*
 * Serves a read-only ISO9660/Joliet file system as a Volume. Names are walked from the root
 * directory, and each directory opened on the way is kept in m_dirs under its path, so later
 * lookups skip the search. stat, list and openRead go through findDir and are synchronized on the
 * volume, which also guards that cache. The calls that would change the volume fail: mkdir, delete
 * and rename return false, and createFile and openWrite throw.
 */
package jp.co.calvero.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.calvero.fs.BaseFile;
import jp.co.calvero.fs.JolietDirEntryInfo;
import jp.co.calvero.fs.JolietDirectory;
import jp.co.calvero.fs.JolietFile;
import jp.co.calvero.fs.JolietFs;
import jp.co.calvero.fs.ScsiFsStatus;

/**
 * An ISO9660/Joliet volume (read-only). Directories are read once and kept.
 */
class JolietVolume extends Volume {

	private final JolietFs m_fs;
	/**
	 * Key is the names joined with a leading "/" each, e.g. ["DCIM","100"] gives "/DCIM/100"; ""
	 * is the root.
	 */
	private final Map<String, JolietDirectory> m_dirs = new HashMap<String, JolietDirectory>();

	JolietVolume( String root, JolietFs fs ) {
		super( root );
		m_fs = fs;
		m_dirs.put( "", (JolietDirectory)fs.getRootDirectory() );
	}

	/** the directory that the first count names lead to, null if there is none */
	private JolietDirectory findDir( List<String> names, int count ) {
		// With count 0 the loop does not run and the root comes back.
		JolietDirectory dir = m_dirs.get( "" );
		String key = "";
		for( int i=0;i<count;i++ ) {
			String name = names.get( i );
			key = key + "/" + name;
			JolietDirectory sub = m_dirs.get( key );
			if( sub == null ) {
				JolietDirEntryInfo info = dir.searchInfo( name );
				// A missing name, or one that names a file, ends the walk with null.
				if( info == null || !info.m_directory ) {
					return null;
				}
				sub = new JolietDirectory( m_fs, dir );
				// Cached only after open succeeds, so a directory that fails to open is searched
				// and tried again on the next lookup.
				if( !sub.open( info ).isSuccess() ) {
					return null;
				}
				m_dirs.put( key, sub );
			}
			dir = sub;
		}
		return dir;
	}

	private JolietDirEntryInfo find( List<String> names ) {
		// Walks to the parent of the last name and searches that name in it; names must not be
		// empty, which stat checks first.
		JolietDirectory dir = findDir( names, names.size() - 1 );
		return ( dir == null ) ? null : dir.searchInfo( names.get( names.size() - 1 ) );
	}

	@Override
	synchronized Stat stat( List<String> names ) {
		if( names.isEmpty() ) {
			// The root has no entry of its own, so it is reported as a directory with length and
			// time 0.
			return new Stat( true, 0, 0 );
		}
		JolietDirEntryInfo info = find( names );
		if( info == null ) {
			return null;
		}
		// Directories report length 0 whatever size their entry holds.
		return new Stat( info.m_directory, info.m_directory ? 0 : info.m_fileSize, info.m_time );
	}

	@Override
	synchronized List<String> list( List<String> names ) {
		JolietDirectory dir = findDir( names, names.size() );
		if( dir == null ) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for( JolietDirEntryInfo entry : dir.getEntries() ) {
			list.add( entry.m_name );
		}
		return list;
	}

	@Override
	boolean canWrite() {
		return !m_fs.isWP();
	}

	@Override
	boolean mkdir( List<String> names ) {
		return false;
	}

	@Override
	boolean createFile( List<String> names ) throws IOException {
		// An existing entry gives false, as the Volume contract asks; anything else cannot be made
		// here.
		if( stat( names ) != null ) {
			return false;
		}
		throw new IOException( "Read-only file system" );
	}

	@Override
	boolean delete( List<String> names ) {
		return false;
	}

	@Override
	boolean rename( List<String> from, List<String> to ) {
		return false;
	}

	@Override
	synchronized BaseFile openRead( List<String> names ) throws IOException {
		// The root (empty names), a missing parent, a missing entry and a directory all end in
		// FileNotFoundException.
		JolietDirectory dir = names.isEmpty() ? null : findDir( names, names.size() - 1 );
		JolietDirEntryInfo info = ( dir == null ) ? null : dir.searchInfo( names.get( names.size() - 1 ) );
		if( info == null || info.m_directory ) {
			throw new FileNotFoundException( getRoot() + "/" + String.join( "/", names ) );
		}
		// On success the opened file comes back through the status rather than the JolietFile made
		// here.
		ScsiFsStatus result = new JolietFile().open( dir, info );
		if( !result.isSuccess() ) {
			throw new FileNotFoundException( getRoot() + "/" + String.join( "/", names ) );
		}
		return result.getJolietFile();
	}

	@Override
	BaseFile openWrite( List<String> names ) throws IOException {
		throw new FileNotFoundException( getRoot() + "/" + String.join( "/", names ) + " (Read-only file system)" );
	}

	@Override
	synchronized void close() {
		// File.init calls this on each mounted volume before mounting again.
		m_fs.close();
	}
}
