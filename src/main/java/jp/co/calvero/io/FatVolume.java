/*
 * Adapts a libaums FAT32 FileSystem to the Volume operations, each of which takes a path as a list
 * of names. m_nodes caches the one UsbFile object used for each path, keyed by the lower-cased
 * path. find walks that cache from the root, and learn lists a directory to fill in keys not
 * cached yet. rekey moves or drops a whole subtree of keys after a rename or delete. openRead and
 * openWrite wrap a node in FatBaseFile, which keeps its own position and writes the entry back on
 * flush or close once written. Most operations synchronize on the volume, so the map and the
 * libaums calls are never interleaved.
 */
package jp.co.calvero.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;

import jp.co.calvero.fs.BaseFile;
import jp.co.calvero.fs.ScsiFsStatus;

/**
 * A FAT32 volume, handled by libaums. Names are matched without regard to case, as FAT does.
 * libaums writes a directory from the object that a file was reached through, so every entry is
 * reached through one object, kept by path: two objects of one directory would each write their
 * own copy of it and lose the other's changes.
 */
class FatVolume extends Volume {

	/**
	 * Keys are "/" plus each lower-cased name, and the root is "". Each path must map to exactly
	 * one object, or libaums directory writes would overwrite each other.
	 */
	private final Map<String, UsbFile> m_nodes = new HashMap<String, UsbFile>();
	private final FileSystem m_fs;

	FatVolume( String root, FileSystem fs ) {
		super( root );
		m_fs = fs;
		m_nodes.put( "", fs.getRootDirectory() );
	}

	/**
	 * Builds a key from the first count names, for example (["Docs","A.TXT"], 2) gives
	 * "/docs/a.txt", while count 0 gives "", the root key.
	 */
	private static String key( List<String> names, int count ) {
		StringBuilder key = new StringBuilder();
		for( int i=0;i<count;i++ ) {
			key.append( '/' ).append( names.get( i ).toLowerCase( Locale.ROOT ) );
		}
		return key.toString();
	}

	/** the entry that the first count names lead to, null if there is none */
	private UsbFile find( List<String> names, int count ) throws IOException {
		// Starts at the root and uses a cached child directly. It lists the parent only when the
		// child's key is missing. A file in the middle of the path gives null, and count 0 returns
		// the root.
		UsbFile node = m_nodes.get( "" );
		String key = "";
		for( int i=0;i<count;i++ ) {
			String childKey = key + "/" + names.get( i ).toLowerCase( Locale.ROOT );
			UsbFile child = m_nodes.get( childKey );
			if( child == null ) {
				if( !node.isDirectory() ) {
					return null;
				}
				// learn never replaces a cached object, so a listing cannot bring in a second
				// object for an entry that may hold unwritten directory changes.
				learn( key, node );
				child = m_nodes.get( childKey );
				if( child == null ) {
					return null;
				}
			}
			node = child;
			key = childKey;
		}
		return node;
	}

	/** keeps the objects of a directory's entries that are not kept yet; returns them all */
	private UsbFile[] learn( String key, UsbFile dir ) throws IOException {
		UsbFile[] children = dir.listFiles();
		for( int i=0;i<children.length;i++ ) {
			String childKey = key + "/" + children[i].getName().toLowerCase( Locale.ROOT );
			UsbFile known = m_nodes.get( childKey );
			if( known == null ) {
				m_nodes.put( childKey, children[i] );
			} else {
				// The caller gets the kept object in place of the freshly listed duplicate.
				children[i] = known;
			}
		}
		return children;
	}

	/** moves the kept objects under from to to (null: drops them) */
	private void rekey( String from, String to ) {
		Map<String, UsbFile> moved = new HashMap<String, UsbFile>();
		Iterator<Map.Entry<String, UsbFile>> it = m_nodes.entrySet().iterator();
		while( it.hasNext() ) {
			Map.Entry<String, UsbFile> e = it.next();
			// Testing from + "/" keeps "/a" from matching "/ab". For example, rekey("/a", "/b")
			// moves "/a/x" to "/b/x".
			if( e.getKey().equals( from ) || e.getKey().startsWith( from + "/" ) ) {
				it.remove();
				if( to != null ) {
					moved.put( to + e.getKey().substring( from.length() ), e.getValue() );
				}
			}
		}
		// The moved keys are added only after the loop, because adding to a HashMap while
		// iterating it would fail the iterator.
		m_nodes.putAll( moved );
	}

	@Override
	synchronized Stat stat( List<String> names ) {
		try {
			UsbFile node = find( names, names.size() );
			if( node == null ) {
				return null;
			}
			// The root has no length or time of its own, so it is reported as a directory with
			// zeros.
			if( node.isRoot() ) {
				return new Stat( true, 0, 0 );
			}
			return new Stat( node.isDirectory(), node.isDirectory() ? 0 : node.getLength(), node.lastModified() );
		} catch( IOException e ) {
			return null;
		}
	}

	@Override
	synchronized List<String> list( List<String> names ) {
		try {
			UsbFile dir = find( names, names.size() );
			if( dir == null || !dir.isDirectory() ) {
				return null;
			}
			List<String> list = new ArrayList<String>();
			// Lists through learn, so every child has a kept object afterwards. The names keep
			// their on-disk case.
			for( UsbFile child : learn( key( names, names.size() ), dir ) ) {
				list.add( child.getName() );
			}
			return list;
		} catch( IOException e ) {
			return null;
		}
	}

	@Override
	boolean canWrite() {
		return true;
	}

	@Override
	synchronized boolean mkdir( List<String> names ) {
		try {
			// An empty list is the root, which always exists, so it cannot be made again.
			if( names.isEmpty() || find( names, names.size() ) != null ) {
				return false;
			}
			UsbFile parent = find( names, names.size() - 1 );
			if( parent == null || !parent.isDirectory() ) {
				return false;
			}
			// The new directory is kept at once, so a later find does not list the parent and pick
			// up a second object for it.
			m_nodes.put( key( names, names.size() ), parent.createDirectory( names.get( names.size() - 1 ) ) );
			return true;
		} catch( IOException e ) {
			return false;
		}
	}

	@Override
	synchronized boolean createFile( List<String> names ) throws IOException {
		if( names.isEmpty() || find( names, names.size() ) != null ) {
			return false;
		}
		UsbFile parent = find( names, names.size() - 1 );
		if( parent == null || !parent.isDirectory() ) {
			// Unlike mkdir, a missing parent is an exception here, while an existing entry still
			// gives false.
			throw new IOException( "No such directory" );
		}
		UsbFile file = parent.createFile( names.get( names.size() - 1 ) );
		m_nodes.put( key( names, names.size() ), file );
		// writes the directory with the new entry
		file.close();
		return true;
	}

	@Override
	synchronized boolean delete( List<String> names ) {
		try {
			UsbFile node = names.isEmpty() ? null : find( names, names.size() );
			if( node == null ) {
				return false;
			}
			if( node.isDirectory() && node.listFiles().length > 0 ) {
				return false;
			}
			node.delete();
			rekey( key( names, names.size() ), null );
			return true;
		} catch( IOException e ) {
			return false;
		}
	}

	@Override
	synchronized boolean rename( List<String> from, List<String> to ) {
		String fromKey = key( from, from.size() );
		String toKey = key( to, to.size() );
		try {
			// Refuses to move a directory into its own subtree, for example "/a" to "/a/b".
			if( from.isEmpty() || to.isEmpty() || toKey.startsWith( fromKey + "/" ) ) {
				return false;
			}
			UsbFile node = find( from, from.size() );
			UsbFile dest = find( to, to.size() - 1 );
			if( node == null || dest == null || !dest.isDirectory() || find( to, to.size() ) != null ) {
				return false;
			}
			// The parents are compared by key, so moveTo runs only when the parent really changes,
			// and a rename within one directory only sets the name.
			if( !key( from, from.size() - 1 ).equals( key( to, to.size() - 1 ) ) ) {
				node.moveTo( dest );
			}
			String name = to.get( to.size() - 1 );
			if( !name.equals( node.getName() ) ) {
				node.setName( name );
			}
			rekey( fromKey, toKey );
			return true;
		} catch( IOException e ) {
			// After a failure the state on disk is unknown, so the subtree's objects are dropped
			// and later lookups list the parent again.
			rekey( fromKey, null );
			return false;
		}
	}

	@Override
	synchronized BaseFile openRead( List<String> names ) throws IOException {
		UsbFile node = find( names, names.size() );
		if( node == null || node.isDirectory() ) {
			throw new FileNotFoundException( getRoot() + key( names, names.size() ) );
		}
		return new FatBaseFile( node );
	}

	@Override
	synchronized BaseFile openWrite( List<String> names ) throws IOException {
		// An empty list yields a null parent and so a FileNotFoundException.
		UsbFile node = names.isEmpty() ? null : find( names, names.size() );
		if( node == null ) {
			UsbFile parent = names.isEmpty() ? null : find( names, names.size() - 1 );
			if( parent == null || !parent.isDirectory() ) {
				throw new FileNotFoundException( getRoot() + key( names, names.size() ) );
			}
			node = parent.createFile( names.get( names.size() - 1 ) );
			m_nodes.put( key( names, names.size() ), node );
		} else if( node.isDirectory() ) {
			throw new FileNotFoundException( getRoot() + key( names, names.size() ) + " (Is a directory)" );
		} else if( node.getLength() > 0 ) {
			// libaums (0.5.5) keeps the old start cluster in the entry when a file emptied by
			// setLength(0) grows again, so the new data would be lost: make the file anew
			String name = node.getName();
			UsbFile parent = find( names, names.size() - 1 );
			node.delete();
			node = parent.createFile( name );
			m_nodes.put( key( names, names.size() ), node );
		}
		FatBaseFile file = new FatBaseFile( node );
		// Marked as written so that close flushes even if nothing is written, which stores the
		// entry of a new or emptied file.
		file.m_written = true;
		return file;
	}

	@Override
	void close() {
	}

	@Override
	synchronized long getTotalSpace() {
		return m_fs.getCapacity();
	}

	@Override
	synchronized long getFreeSpace() {
		return m_fs.getFreeSpace();
	}

	/**
	 * A file of the volume as a BaseFile. Closing writes the directory entry (length, time) only
	 * when the file was written.
	 */
	private static class FatBaseFile implements BaseFile {

		private final UsbFile m_node;
		private long m_pos;
		private boolean m_written;

		FatBaseFile( UsbFile node ) {
			m_node = node;
		}

		@Override
		public ScsiFsStatus read( byte[] buf, int ofs, int size ) {
			// Clamps the read to what remains. For example, with length 100, m_pos 90 and size 64,
			// n is 10, and the next call returns EOF.
			long length = m_node.getLength();
			if( m_pos >= length ) {
				return new ScsiFsStatus( ScsiFsStatus.EOF );
			}
			int n = (int)Math.min( size, length - m_pos );
			try {
				m_node.read( m_pos, ByteBuffer.wrap( buf, ofs, n ) );
			} catch( IOException e ) {
				return new ScsiFsStatus( ScsiFsStatus.SCSI_ERROR );
			}
			m_pos += n;
			ScsiFsStatus result = new ScsiFsStatus( ScsiFsStatus.SUCCESS );
			result.setReturnValue( n );
			return result;
		}

		@Override
		public ScsiFsStatus write( byte[] buf, int ofs, int size ) {
			try {
				m_node.write( m_pos, ByteBuffer.wrap( buf, ofs, size ) );
			} catch( IOException e ) {
				return new ScsiFsStatus( ScsiFsStatus.SCSI_ERROR );
			}
			// The position moves past the bytes just written, so consecutive writes append in
			// order.
			m_pos += size;
			m_written = true;
			ScsiFsStatus result = new ScsiFsStatus( ScsiFsStatus.SUCCESS );
			result.setReturnValue( size );
			return result;
		}

		@Override
		public long getFileSize() {
			return m_node.getLength();
		}

		@Override
		public void seek( long pos ) {
			m_pos = pos;
		}

		@Override
		public long getCurrentPos() {
			return m_pos;
		}

		@Override
		public void flush() {
			// Read-only use never writes the entry, so its time is left as it was.
			if( m_written ) {
				try {
					m_node.flush();
				} catch( IOException e ) {
					// BaseFile.flush declares no checked exception, so the IOException is wrapped
					// in an unchecked one.
					throw new java.io.UncheckedIOException( e );
				}
			}
		}

		@Override
		public void close() {
			flush();
		}
	}
}
