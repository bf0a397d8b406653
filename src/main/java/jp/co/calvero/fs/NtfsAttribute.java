/*
 * Reads the fields of an NTFS attribute record in place from a byte array at a given offset.
 * Header getters read fixed little-endian offsets. Non-resident attributes are resolved by
 * decoding their data-run list into cluster extents and reading those through NtfsFs, while
 * resident ones are parsed straight from the record. Two walkers, one for index-root entries and
 * one for attribute-list records, step a cursor along the bytes with toward and keep a dup of it
 * for each record found.
 */
package jp.co.calvero.fs;

import java.util.ArrayList;

public class NtfsAttribute implements java.lang.Cloneable {
	/**
	 * The record is addressed as m_base at m_ofs; toward moves the offset so one object can step
	 * through consecutive records.
	 */
	private byte[] m_base;
	private int m_ofs;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch ( CloneNotSupportedException e ) {
			throw new InternalError( e.toString() );
		}
	}

	public NtfsAttribute dup() {
		return (NtfsAttribute)clone();
	}

	static final int NTFS_ATTRIBUTE_TYPE_STANDARD_INFORMATION = 0x10;
	static final int NTFS_ATTRIBUTE_TYPE_ATTRIBUTE_LIST = 0x20;
	static final int NTFS_ATTRIBUTE_TYPE_FILE_NAME = 0x30;
	static final int NTFS_ATTRIBUTE_TYPE_OBJECT_ID = 0x40;
	static final int NTFS_ATTRIBUTE_TYPE_SECURITY_DESCRIPTOR = 0x50;
	static final int NTFS_ATTRIBUTE_TYPE_VOLUME_NAME = 0x60;
	static final int NTFS_ATTRIBUTE_TYPE_VOLUME_INFORMATION = 0x70;
	static final int NTFS_ATTRIBUTE_TYPE_DATA = 0x80;
	static final int NTFS_ATTRIBUTE_TYPE_INDEX_ROOT = 0x90;
	static final int NTFS_ATTRIBUTE_TYPE_INDEX_ALLOCATION = 0xA0;
	static final int NTFS_ATTRIBUTE_TYPE_BITMAP = 0xB0;
	static final int NTFS_ATTRIBUTE_TYPE_REPARSE_POINT = 0xC0;
	static final int NTFS_ATTRIBUTE_TYPE_EA_INFORMATION = 0xD0;
	static final int NTFS_ATTRIBUTE_TYPE_EA = 0xE0;
	static final int NTFS_ATTRIBUTE_TYPE_PROPERTY_SET = 0xF0;
	static final int NTFS_ATTRIBUTE_TYPE_LOGGED_UTILITY_STREAM = 0x100;

	/**
	 * As an int this constant equals -1.
	 */
	static final int NTFS_ATTRIBUTE_TYPE_END_MARKER = 0xFFFFFFFF;

	static final int NTFS_ATTRIBUTE_TYPE_VOLUME_VERSION = NTFS_ATTRIBUTE_TYPE_OBJECT_ID;
	static final int NTFS_ATTRIBUTE_TYPE_SYMBOLIC_LINK = NTFS_ATTRIBUTE_TYPE_REPARSE_POINT;

	static final int NTFS_ATTRIBUTE_FLAGS_COMPRESSED = 0x0001;
	static final int NTFS_ATTRIBUTE_FLAGS_ENCRYPTED = 0x4000;
	static final int NTFS_ATTRIBUTE_FLAGS_SPARSE = 0x8000;

	public NtfsAttribute( byte[] base, int ofs ) {
		m_base = base;
		m_ofs = ofs;
	}

	public void toward( int adder ) {
		m_ofs += adder;
	}

	public BytePtr getPtr() {
		return new BytePtr(m_base,m_ofs);
	}

	public int getAttributeType() {
		return Endian.getDwordAsLE(m_base, m_ofs+0x00);
	}

	public int getTotalLength() {
		return Endian.getDwordAsLE(m_base, m_ofs+0x04);
	}

	public int getNonResidentFlag() {
		return Endian.getByteAsLE(m_base, m_ofs+0x08);
	}

	public boolean isNonResident() {
		return ( getNonResidentFlag() != 0 );
	}

	public int getNameLength() {
		return Endian.getByteAsLE(m_base, m_ofs+0x09);
	}

	public boolean isNamed() {
		return ( getNameLength() != 0 );
	}

	public int getNameOffset() {
		return Endian.getWordAsLE(m_base, m_ofs+0x0A);
	}

	// 0x0001	compressed
	// 0x4000	encrypted
	// 0x8000	sparse
	public int getAttributeFlags() {
		return Endian.getWordAsLE(m_base, m_ofs+0x0C);
	}

	public int getAttributeId() {
		return Endian.getWordAsLE(m_base, m_ofs+0x0E);
	}

	// when non-resident, equivalent to Starting VCN
	public int getAttributeLength() {
		return Endian.getDwordAsLE(m_base, m_ofs+0x10);
	}

	public int getAttributeOffset() {
		return Endian.getWordAsLE(m_base, m_ofs+0x14);
	}

	// 0x01	indexed
	public int getIndexedFlag() {
		return Endian.getByteAsLE(m_base, m_ofs+0x16);
	}

	// when resident, attribute raw data
	public int getAttribute( int index ) {
		// index counts bytes from the start of the value at getAttributeOffset, not from the
		// record start.
		return Endian.getByteAsLE(m_base, m_ofs+index+getAttributeOffset());
	}

	// Starting VCN (qword) when non-resident
	public long getStartingVCN() {
		return Endian.getQwordAsLE(m_base, m_ofs+0x10);
	}

	// Last VCN (qword) when non-resident
	public long getLastVCN() {
		return Endian.getQwordAsLE(m_base, m_ofs+0x18);
	}

	public int getDataRunsOffset() {
		return Endian.getWordAsLE(m_base, m_ofs+0x20);
	}

	public int getCompressionUnitSize() {
		return Endian.getWordAsLE(m_base, m_ofs+0x22);
	}

	public long getAttributeAllocatedSize() {
		return Endian.getQwordAsLE(m_base, m_ofs+0x28);
	}

	public long getAttributeRealSize() {
		return Endian.getQwordAsLE(m_base, m_ofs+0x30);
	}

	public long getStreamDataSize() {
		return Endian.getQwordAsLE(m_base, m_ofs+0x38);
	}

	private char getNameChar( int index ) {
		return (char)Endian.getWordAsLE(m_base, m_ofs+index*2+getNameOffset());
	}

	private char getVolumeNameChar( int index ) {
		return (char)Endian.getWordAsLE(m_base, m_ofs+index*2+getAttributeOffset());
	}

	/**
	 * Only resident attributes are decoded: the value length in bytes, halved, gives the count of
	 * 16-bit little-endian characters, so an odd final byte is ignored; non-resident attributes
	 * give an empty string.
	 */
	public String getVolumeName() {
		String name = null;

		if( getNonResidentFlag() == 0 ) {
			int allLen = getAttributeLength();
			int len = allLen / 2;
			int i;

			char tmp[] = new char[len];
			for( i=0;i<len;i++ ) {
				tmp[i] = getVolumeNameChar( i );
			}

			name = new String( tmp );
		}

		return name==null?"":name;
	}

	/**
	 * Name characters are 16-bit little-endian units starting at getNameOffset; a zero length
	 * yields an empty string.
	 */
	public String getName() {
		int len = getNameLength();
		char tmp[] = new char[len];
		int i;

		for( i=0;i<len;i++ ) {
			tmp[i] = getNameChar( i );
		}

		return new String( tmp );
	}


	private int getDataRunByte( int ofs ) {
		return Endian.getByteAsLE(m_base, m_ofs+getDataRunsOffset()+ofs);
	}

	/**
	 * Each run starts with a header byte whose low nibble is the byte count of the cluster length
	 * and whose high nibble is the byte count of the offset, both little-endian; a zero header
	 * ends the list. Offsets are deltas added into cluOffset, and a run with a zero delta is
	 * listed at cluster 0 without moving cluOffset. Resident attributes give an empty array.
	 */
	public NtfsDataRun[] getDataRunList() {
		ArrayList<NtfsDataRun> list = new ArrayList<NtfsDataRun>();

		if( isNonResident() ) {
			int readPtr=0;
			int dataRunHeader;
			int DataRunSize;
			int clusterCount;
			long cluOffsetDiff;
			long cluOffset = 0;
			int i;

			// Example: the bytes 21 18 34 56 give one run of 0x18 clusters whose offset is 0x5634
			// more than the previous run's.
			while( ( dataRunHeader = getDataRunByte(readPtr++) ) != 0 ) {
				DataRunSize = ( dataRunHeader ) & 0x0f;
				clusterCount = 0;
				for( i=0;i<DataRunSize;i++ ) {
					clusterCount |= (getDataRunByte(readPtr++)&0x000000ff) << (i*8);
				}

				DataRunSize = ( dataRunHeader >> 4 ) & 0x0f;

				cluOffsetDiff = 0;
				for( i=0;i<DataRunSize;i++ ) {
					cluOffsetDiff |= (getDataRunByte(readPtr++)&0x000000ffL) << (i*8);
				}

				if( cluOffsetDiff != 0 ) {
					// offset is a signed delta from the previous run
					if( ( cluOffsetDiff & (1L<<(DataRunSize*8-1)) ) != 0 ) {
						cluOffset -= (1L<<(DataRunSize*8)) - ( cluOffsetDiff & ((1L<<(DataRunSize*8))-1) );
					} else {
						cluOffset += cluOffsetDiff;
					}

					list.add(new NtfsDataRun( cluOffset, clusterCount ));
				} else {
					list.add(new NtfsDataRun( 0, clusterCount ));
				}
			}
		}

		return list.toArray(new NtfsDataRun[list.size()]);
	}

	private int getIndexRootFirstIndexEntryOffset() {
		return Endian.getDwordAsLE(m_base, m_ofs+getAttributeOffset()+0x10);
	}

	/**
	 * Returns the byte size needed to hold every run, or -1 when a length is negative, the cluster
	 * size is not positive, or the total would exceed Integer.MAX_VALUE; with 4096-byte clusters
	 * the limit is 524287 clusters.
	 */
	private static int getRunBufferSize( NtfsDataRun[] DataRuns, int clusterSize ) {
		long clusters = 0;
		for(NtfsDataRun run: DataRuns) {
			if( run.m_length < 0 ) {
				return -1;
			}
			clusters += run.m_length;
			if( clusterSize <= 0 || clusters > Integer.MAX_VALUE / clusterSize ) {
				return -1;
			}
		}
		return (int)(clusters * clusterSize);
	}

	/**
	 * When non-resident, all runs are read back to back into one buffer whose first dword gives
	 * the first entry offset; when resident, the entry offset is the value start, plus the dword
	 * at value offset 0x10, plus 0x10. In both cases entries are collected until one reports
	 * isLast, an entry size is not positive, or the offset leaves the buffer.
	 */
	public NtfsIndexEntry[] getIndexRootNtfsIndexEntries( NtfsFs ntfs ) {
		if( isNonResident() ) {
			NtfsDataRun[] DataRuns = getDataRunList();
			int bufSize = getRunBufferSize( DataRuns, ntfs.getClusterSize() );
			if( bufSize < 0 ) {
				return new NtfsIndexEntry[0];
			}

			byte[] buf = new byte[bufSize];

			ScsiFsStatus result = null;
			int pos = 0;
			for(NtfsDataRun run: DataRuns) {
				// Runs are placed one after another, pos advancing by each run's cluster count
				// times the cluster size, which matches the size computed above.
				result = ntfs.readCluster( run.m_offset, run.m_length, new BytePtr(buf,pos) );
				if( !result.isSuccess() ) {
					break;
				}

				pos += run.m_length * ntfs.getClusterSize();
			}

			ArrayList<NtfsIndexEntry> list = new ArrayList<NtfsIndexEntry>();
			// A failed read stops the loop and leaves result unsuccessful, and an empty run list
			// leaves result null; either way no entries are returned.
			if( result != null && result.isSuccess() && buf.length >= 4 ) {
				int entryOfs = Endian.getDwordAsLE(buf,0);
				NtfsIndexEntry Entry = new NtfsIndexEntry( buf, entryOfs );
				while( entryOfs >= 0 && entryOfs < buf.length && !Entry.isLast() ) {
					int entrySize = Entry.getIndexEntrySize();
					if( entrySize <= 0 ) {
						break;
					}
					// dup captures the current position before the cursor moves on; all the copies
					// share buf.
					list.add(Entry.dup());
					Entry.toward( entrySize );
					entryOfs += entrySize;
				}
			}

			return list.toArray( new NtfsIndexEntry[list.size()] );
		} else {
			int entryOfs = m_ofs+getAttributeOffset()+getIndexRootFirstIndexEntryOffset()+0x10;
			NtfsIndexEntry Entry = new NtfsIndexEntry( m_base, entryOfs );
			ArrayList<NtfsIndexEntry> list = new ArrayList<NtfsIndexEntry>();
			while( entryOfs >= 0 && entryOfs < m_base.length && !Entry.isLast() ) {
				int entrySize = Entry.getIndexEntrySize();
				if( entrySize <= 0 ) {
					break;
				}
				list.add(Entry.dup());
				Entry.toward( entrySize );
				entryOfs += entrySize;
			}

			return list.toArray( new NtfsIndexEntry[list.size()] );
		}

	}

	/**
	 * Walks attribute-list records from the value start, subtracting each record length from the
	 * remaining length until that is used up, a length is not positive, or the offset leaves the
	 * buffer. The limit is the real size for non-resident data read from the runs, and the value
	 * length for resident data.
	 */
	public NtfsAttributeList[] getAttributeList( NtfsFs ntfs ) {
		if( isNonResident() ) {
			NtfsDataRun[] DataRuns = getDataRunList();
			int bufSize = getRunBufferSize( DataRuns, ntfs.getClusterSize() );
			if( bufSize < 0 ) {
				return new NtfsAttributeList[0];
			}

			byte[] buf = new byte[bufSize];

			ScsiFsStatus result = null;
			int pos = 0;
			for(NtfsDataRun run: DataRuns) {
				result = ntfs.readCluster( run.m_offset, run.m_length, new BytePtr(buf,pos) );
				if( !result.isSuccess() ) {
					break;
				}

				pos += run.m_length * ntfs.getClusterSize();
			}

			ArrayList<NtfsAttributeList> list = new ArrayList<NtfsAttributeList>();
			if( result != null && result.isSuccess() ) {
				long restAttributeLength = getAttributeRealSize();
				NtfsAttributeList AttributeList = new NtfsAttributeList( buf, 0 );
				int recordOfs = 0;

				while( restAttributeLength > 0 && recordOfs >= 0 && recordOfs < buf.length ) {
					int recordLength = AttributeList.getRecordLength();
					if( recordLength <= 0 ) {
						break;
					}
					list.add(AttributeList.dup());
					restAttributeLength -= recordLength;
					AttributeList.toward( recordLength );
					recordOfs += recordLength;
				}
			}

			return list.toArray( new NtfsAttributeList[list.size()] );
		} else {
			int restAttributeLength = getAttributeLength();
			int recordOfs = m_ofs+getAttributeOffset();
			NtfsAttributeList AttributeList = new NtfsAttributeList( m_base, recordOfs );
			ArrayList<NtfsAttributeList> list = new ArrayList<NtfsAttributeList>();
			while( restAttributeLength > 0 && recordOfs >= 0 && recordOfs < m_base.length ) {
				int recordLength = AttributeList.getRecordLength();
				if( recordLength <= 0 ) {
					break;
				}
				list.add(AttributeList.dup());
				restAttributeLength -= recordLength;
				AttributeList.toward( recordLength );
				recordOfs += recordLength;
			}

			return list.toArray( new NtfsAttributeList[list.size()] );
		}
	}
}
