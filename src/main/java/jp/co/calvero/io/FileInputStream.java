/*
 * Streams one file of a mounted volume: the constructor asks File for its Volume and name list and
 * opens a BaseFile through Volume.openRead. The read, skip and available calls hold the Volume's
 * lock, so streams on one volume do not interleave with each other or with the volume's
 * synchronized calls. Once close has run, m_file is null and read, skip, available and reset fail
 * with "Stream Closed".
 */
package jp.co.calvero.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import jp.co.calvero.fs.BaseFile;
import jp.co.calvero.fs.ScsiFsStatus;

/**
 * Reads a file of a mounted volume. skip and reset seek without reading; available() is the
 * number of bytes left.
 */
public class FileInputStream extends InputStream {

	private final Volume m_volume;
	private BaseFile m_file;
	/**
	 * Position that reset seeks to; it stays 0 until mark runs, so reset without mark goes back to
	 * the start of the file.
	 */
	private long m_mark = 0;

	public FileInputStream( File file ) throws FileNotFoundException {
		m_volume = file.getVolume();
		if( m_volume == null ) {
			throw new FileNotFoundException( file.getAbsolutePath() );
		}
		try {
			// A FileNotFoundException passes through as is; any other IOException is rewrapped, so
			// the constructor throws only FileNotFoundException, with a message such as
			// "/mlfs0/a.txt (reason)".
			m_file = m_volume.openRead( file.getNames() );
		} catch( FileNotFoundException e ) {
			throw e;
		} catch( IOException e ) {
			throw new FileNotFoundException( file.getAbsolutePath() + " (" + e.getMessage() + ")" );
		}
	}

	private BaseFile getFile() throws IOException {
		if( m_file == null ) {
			throw new IOException( "Stream Closed" );
		}
		return m_file;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int n = read( b, 0, 1 );
		// n <= 0 also covers the -1 of end of file; masking keeps a byte 0xff as 255 so it is
		// never taken for -1.
		return ( n <= 0 ) ? -1 : ( b[0] & 0xff );
	}

	@Override
	public int read( byte[] b, int off, int len ) throws IOException {
		// Written as len > b.length - off so that a large off + len cannot overflow past the
		// check.
		if( off < 0 || len < 0 || len > b.length - off ) {
			throw new IndexOutOfBoundsException();
		}
		if( len == 0 ) {
			return 0;
		}
		synchronized( m_volume ) {
			ScsiFsStatus result = getFile().read( b, off, len );
			// Checked before success, so end of file gives -1 and never reaches the failure
			// branch.
			if( result.getCode() == ScsiFsStatus.EOF ) {
				return -1;
			}
			if( !result.isSuccess() ) {
				throw new IOException( "read " + result );
			}
			return (int)result.getReturnValue();
		}
	}

	@Override
	public long skip( long n ) throws IOException {
		if( n <= 0 ) {
			return 0;
		}
		synchronized( m_volume ) {
			BaseFile file = getFile();
			long pos = file.getCurrentPos();
			// Clamped to the bytes left: size 100, position 90 and n 50 give skip 10 and position
			// 100; a position at or past the end gives 0.
			long skip = Math.min( n, Math.max( 0, file.getFileSize() - pos ) );
			file.seek( pos + skip );
			return skip;
		}
	}

	@Override
	public int available() throws IOException {
		synchronized( m_volume ) {
			BaseFile file = getFile();
			long left = file.getFileSize() - file.getCurrentPos();
			// Negative remainders become 0 and anything above Integer.MAX_VALUE is capped there.
			return (int)Math.max( 0, Math.min( Integer.MAX_VALUE, left ) );
		}
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark( int readlimit ) {
		if( m_file != null ) {
			m_mark = m_file.getCurrentPos();
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		getFile().seek( m_mark );
	}

	@Override
	public void close() throws IOException {
		if( m_file == null ) {
			return;
		}
		synchronized( m_volume ) {
			try {
				m_file.close();
			} catch( UncheckedIOException e ) {
				// The IOException inside an UncheckedIOException from close is rethrown; finally
				// clears m_file even then, so a second close returns at once.
				throw e.getCause();
			} finally {
				m_file = null;
			}
		}
	}
}
