/*
 * Reads an opened CD directory entry either as plain data sectors or as raw 2352-byte sectors,
 * turning the byte position into a sector number relative to the entry's extent start. open binds
 * the file to a directory entry, found by name or given directly, and raises that entry's open
 * count; close lowers it, so each open should be paired with a close. The read position lives in
 * m_curPos, which reads and seek move. write returns a fixed status 11 without touching any data.
 */
package jp.co.calvero.fs;

public class JolietFile implements BaseFile {

	private JolietFs m_fs;
	private JolietDirectory m_dir;
	private JolietDirEntryInfo m_info;
	private boolean m_isOpened;
	/**
	 * Byte offset within the file; read and read2352 advance it by exactly the bytes they copy.
	 */
	private long m_curPos;

	public boolean isOpened() { return m_isOpened; }

	public ScsiFsStatus open( JolietDirectory dir, String name ) {
		JolietDirEntryInfo find;

		find = dir.searchInfo( name );
		if( find == null ) {
			return new ScsiFsStatus( 3 );
		}

		return open( dir, find );
	}

	public ScsiFsStatus open( JolietDirectory dir, JolietDirEntryInfo info ) {

		// Calling close first releases any entry this object already had open, so reopening does
		// not leave the earlier entry's open count raised.
		close();

		m_dir = dir;
		m_fs = m_dir.getFileSystem();
		m_info = info;
		m_isOpened = true;
		m_curPos = 0;

		// This counter is shared on the entry info; close decrements it only while the file is
		// still marked open, which keeps increments and decrements paired.
		m_info.m_open++;

		ScsiFsStatus result = new ScsiFsStatus( ScsiFsStatus.SUCCESS );
		result.setJolietFile( this );
		return result;
	}

	public void close() {
		if( isOpened() ) {
			m_info.m_open--;
		}
		m_isOpened = false;
		m_info = null;
	}

	public JolietFile() {
	}

	/**
	 * Raw-sector variant for entries flagged m_2352: positions count in 2352-byte units, and for
	 * RIFF entries the first 44 positions come from a generated header, so the sector maths
	 * subtracts that header. Example: RIFF, m_curPos 10, size 100 gives 34 header bytes; m_curPos
	 * 44 then maps to sector m_ExtLocation at offset 0, and the remaining 66 bytes come from that
	 * sector.
	 */
	public ScsiFsStatus read2352( byte[] buf, int ofs, int size ) {
		if( isOpened() == false ) {
			return new ScsiFsStatus( 6 );
		}

		if( m_curPos >= m_info.m_fileSize ) {
			return new ScsiFsStatus( ScsiFsStatus.EOF );
		}

		ScsiFsStatus result = new ScsiFsStatus( ScsiFsStatus.SUCCESS );
		int totalRead = 0;

		byte[] tempSector = new byte[2352];

		// Clamps the request to the bytes left before m_fileSize, which also stops a header-only
		// read at end of file.
		if( size > (m_info.m_fileSize-m_curPos) ) {
			size = (int)(m_info.m_fileSize - m_curPos);
		}

		int writeCount;

		// RIFF/CDXA files get a synthesized 44-byte header in front of the raw sectors
		int dummyHeaderSize = 0;
		if( m_info.m_riff ) {
			dummyHeaderSize = 44;
		}

		if( m_curPos < dummyHeaderSize ) {
			long fileSize = m_info.m_fileSize;
			long dataSize = m_info.m_fileSize - 44L;

			// The header carries m_fileSize in bytes 4 to 7 and m_fileSize minus 44 in bytes 40 to
			// 43, both little-endian; every other byte is fixed.
			byte[] dummyHeader = {
				0x52, 0x49, 0x46, 0x46,
				(byte)(fileSize>>0x00), (byte)(fileSize>>0x08), (byte)(fileSize>>0x10), (byte)(fileSize>>0x18),
				0x43, 0x44, 0x58, 0x41,
				0x66, 0x6D, 0x74, 0x20,
				0x10, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x11, 0x11, 0x58, 0x41,
				0x01, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x64, 0x61, 0x74, 0x61,
				(byte)(dataSize>>0x00), (byte)(dataSize>>0x08), (byte)(dataSize>>0x10), (byte)(dataSize>>0x18),
			};

			writeCount = (int)(dummyHeaderSize - m_curPos);
			if( writeCount > size ) {
				writeCount = size;
			}

			// Copies from the header at the current position, so a read that starts mid-header
			// continues where the previous one stopped.
			ByteArray.memcpy( buf, ofs, dummyHeader, (int)m_curPos, writeCount );

			ofs += writeCount;
			size -= writeCount;
			totalRead += writeCount;
			m_curPos += writeCount;

			if( size == 0 ) {
				result.setReturnValue( totalRead );
				return result;
			}
		}

		long curSector = (m_curPos-dummyHeaderSize)/2352 + m_info.m_ExtLocation;
		int sectorOffs = (int)((m_curPos-dummyHeaderSize)%2352);

		// A nonzero offset means the position is inside a sector, so that sector goes into a
		// scratch buffer and only its tail is copied.
		if( sectorOffs > 0 ) {
			result = m_fs.readSector2352( curSector, 1, new BytePtr(tempSector,0) );
			if( !result.isSuccess() ) {
				return result;
			}

			writeCount = 2352 - sectorOffs;
			if( writeCount > size ) {
				writeCount = size;
			}

			ByteArray.memcpy( buf, ofs, tempSector, sectorOffs, writeCount );

			curSector += 1;
			ofs += writeCount;
			size -= writeCount;
			totalRead += writeCount;
			m_curPos += writeCount;
		}

		writeCount = size / 2352;

		if( writeCount > 0 ) {
			// Whole sectors are read straight into the caller's buffer, avoiding the scratch copy.
			result = m_fs.readSector2352( curSector, writeCount, new BytePtr(buf,ofs) );
			if( !result.isSuccess() ) {
				return result;
			}

			writeCount = writeCount * 2352;
			curSector += writeCount/2352;
			ofs += writeCount;
			size -= writeCount;
			totalRead += writeCount;
			m_curPos += writeCount;
		}

		// Leftover bytes, fewer than one sector, come from the head of the next sector through the
		// scratch buffer.
		if( size > 0 ) {
			result = m_fs.readSector2352( curSector, 1, new BytePtr(tempSector,0) );
			if( !result.isSuccess() ) {
				return result;
			}

			ByteArray.memcpy( buf, ofs, tempSector, 0, size );

			totalRead += size;
			m_curPos += size;
		}

		// The status carries the byte count; an error part-way returns that error instead, while
		// m_curPos keeps the bytes already copied.
		result.setReturnValue( totalRead );
		return result;
	}

	@Override
	public ScsiFsStatus read( byte[] buf, int ofs, int size ) {
		// Entries flagged m_2352 are handed to read2352 before the checks below.
		if( isOpened() && m_info.m_2352 ) {
			return read2352(buf, ofs, size);
		}

		if( isOpened() == false ) {
			return new ScsiFsStatus( 6 );
		}

		if( m_curPos >= m_info.m_fileSize ) {
			return new ScsiFsStatus( ScsiFsStatus.EOF );
		}

		ScsiFsStatus result = new ScsiFsStatus( ScsiFsStatus.SUCCESS );
		int totalRead = 0;
		int SectorSize = m_fs.getSectorSize();

		byte[] tempSector = new byte[SectorSize];

		if( size > (m_info.m_fileSize-m_curPos) ) {
			size = (int)(m_info.m_fileSize - m_curPos);
		}

		int writeCount;
		// Example with 2048-byte sectors: m_curPos 3000 and size 5000 start in sector
		// m_ExtLocation+1 at offset 952, copy 1096 bytes, then one whole 2048-byte sector, then
		// 1856 bytes from the next sector.
		long curSector = m_curPos/SectorSize + m_info.m_ExtLocation;
		int sectorOffs = (int)(m_curPos%SectorSize);

		if( sectorOffs > 0 ) {
			result = m_fs.readSector( curSector, 1, new BytePtr(tempSector,0) );
			if( !result.isSuccess() ) {
				return result;
			}

			writeCount = SectorSize - sectorOffs;
			if( writeCount > size ) {
				writeCount = size;
			}

			ByteArray.memcpy( buf, ofs, tempSector, sectorOffs, writeCount );

			curSector += 1;
			ofs += writeCount;
			size -= writeCount;
			totalRead += writeCount;
			m_curPos += writeCount;
		}

		writeCount = size / SectorSize;

		if( writeCount > 0 ) {
			result = m_fs.readSector( curSector, writeCount, new BytePtr(buf,ofs) );
			if( !result.isSuccess() ) {
				return result;
			}

			writeCount = writeCount * SectorSize;
			curSector += writeCount/SectorSize;
			ofs += writeCount;
			size -= writeCount;
			totalRead += writeCount;
			m_curPos += writeCount;
		}

		if( size > 0 ) {
			result = m_fs.readSector( curSector, 1, new BytePtr(tempSector,0) );
			if( !result.isSuccess() ) {
				return result;
			}

			ByteArray.memcpy( buf, ofs, tempSector, 0, size );

			totalRead += size;
			m_curPos += size;
		}

		result.setReturnValue( totalRead );
		return result;
	}

	@Override
	public ScsiFsStatus write( byte[] buf, int ofs, int size ) {
		return new ScsiFsStatus( 11 );
	}

	@Override
	public long getFileSize() {
		return m_info.m_fileSize;
	}

	@Override
	public void seek( long pos) {
		// Any value is stored; a position at or beyond m_fileSize makes the next read return the
		// EOF status.
		m_curPos = pos;
	}

	@Override
	public long getCurrentPos() {
		return m_curPos;
	}

	@Override
	public void flush() {
	}

}
