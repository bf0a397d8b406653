package jp.co.calvero.fs;

/**
 * An opened file of a mounted file system, with a current position. read and write return the
 * bytes moved as the status' return value; read returns code 12 at the end of the file.
 */
public interface BaseFile {

	ScsiFsStatus read( byte[] buf, int ofs, int size );

	ScsiFsStatus write( byte[] buf, int ofs, int size );

	long getFileSize();

	void seek( long pos );

	long getCurrentPos();

	void flush();

	void close();
}
