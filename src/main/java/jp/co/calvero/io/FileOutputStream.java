/*
 * Writes one file of a mounted volume from its start through the BaseFile that Volume.openWrite
 * returns, holding the Volume's lock for each write, flush and close, as the input stream does.
 * Once close has run, write and flush fail with "Stream Closed".
 */
package jp.co.calvero.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import jp.co.calvero.fs.BaseFile;
import jp.co.calvero.fs.ScsiFsStatus;

/**
 * Writes a file of a mounted volume from its start: the file is made if it does not exist and
 * emptied if it does.
 */
public class FileOutputStream extends OutputStream {

	private final Volume m_volume;
	private BaseFile m_file;

	public FileOutputStream( File file ) throws FileNotFoundException {
		m_volume = file.getVolume();
		if( m_volume == null ) {
			throw new FileNotFoundException( file.getAbsolutePath() );
		}
		try {
			// Only FileNotFoundException leaves the constructor; other IOExceptions are rewrapped
			// with the path and their message.
			m_file = m_volume.openWrite( file.getNames() );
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
	public void write( int b ) throws IOException {
		// Only the low 8 bits of b are written, through the bulk write.
		write( new byte[] { (byte)b }, 0, 1 );
	}

	@Override
	public void write( byte[] b, int off, int len ) throws IOException {
		// The bound is written as a subtraction so that off + len cannot overflow.
		if( off < 0 || len < 0 || len > b.length - off ) {
			throw new IndexOutOfBoundsException();
		}
		if( len == 0 ) {
			return;
		}
		synchronized( m_volume ) {
			ScsiFsStatus result = getFile().write( b, off, len );
			if( !result.isSuccess() ) {
				throw new IOException( "write " + result );
			}
		}
	}

	@Override
	public void flush() throws IOException {
		synchronized( m_volume ) {
			try {
				getFile().flush();
			} catch( UncheckedIOException e ) {
				throw e.getCause();
			}
		}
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
				throw e.getCause();
			} finally {
				// Cleared even when close fails, so the stream counts as closed and a second close
				// returns at once.
				m_file = null;
			}
		}
	}
}
