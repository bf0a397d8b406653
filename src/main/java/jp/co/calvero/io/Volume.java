package jp.co.calvero.io;

import java.io.IOException;
import java.util.List;

import jp.co.calvero.fs.BaseFile;

/**
 * A mounted file system under its mount root. Entries are named by their path below the root, as
 * a list of names (empty for the root). Calls are synchronized on the volume; the streams hold
 * the same lock while they move data.
 */
abstract class Volume {

	static final class Stat {
		final boolean directory;
		final long length;
		final long lastModified;

		Stat( boolean directory, long length, long lastModified ) {
			this.directory = directory;
			this.length = length;
			this.lastModified = lastModified;
		}
	}

	private final String m_root;

	Volume( String root ) {
		m_root = root;
	}

	String getRoot() {
		return m_root;
	}

	/** null when there is no such entry */
	abstract Stat stat( List<String> names );

	/** names of a directory's entries, null when names is not a directory */
	abstract List<String> list( List<String> names );

	abstract boolean canWrite();

	abstract boolean mkdir( List<String> names );

	/** false when the entry exists; IOException when it cannot be made */
	abstract boolean createFile( List<String> names ) throws IOException;

	/** a file, or a directory with no entries */
	abstract boolean delete( List<String> names );

	abstract boolean rename( List<String> from, List<String> to );

	abstract BaseFile openRead( List<String> names ) throws IOException;

	/** the file emptied, made if it does not exist */
	abstract BaseFile openWrite( List<String> names ) throws IOException;

	abstract void close();

	/** bytes the volume holds, 0 when not known */
	long getTotalSpace() {
		return 0;
	}

	/** bytes free on the volume, 0 when not known */
	long getFreeSpace() {
		return 0;
	}
}
