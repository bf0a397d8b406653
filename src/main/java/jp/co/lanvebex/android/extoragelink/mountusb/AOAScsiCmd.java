/*
 * Answers SCSI commands for a block device reached through AOADev. Each ScsiReqBlock is filled in
 * place with reply data, transferred length, a status byte and fixed-format sense data.
 * execScsiCommand dispatches on the CDB opcode to TEST UNIT READY, INQUIRY, READ CAPACITY(10),
 * READ(10), WRITE(10) and MODE SENSE(10), and refuses any other opcode as an invalid command.
 * setAOADev must be called before device-dependent commands can succeed. READ CAPACITY stores the
 * block count and size that READ(10) and WRITE(10) later use for range checks and byte counts, so
 * reads and writes fail until it has run. An optional DataBuf can hold a run of sectors so
 * READ(10) can try memory before the device.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import java.io.IOException;
import java.nio.charset.Charset;

import jp.co.calvero.fs.ByteArray;
import jp.co.calvero.fs.Endian;
import jp.co.calvero.fs.ScsiCmd;
import jp.co.calvero.fs.ScsiReqBlock;

/* --------------------------------------------------------------------------- */

public class AOAScsiCmd implements ScsiCmd
{

    /**
     * True until the first TEST UNIT READY, which consumes it to report a unit attention.
     */
    private boolean     m_first;
    /**
     * Peripheral device type returned in INQUIRY byte 0; the two shorter constructors pass 0.
     */
    private byte        m_typ;
    /**
     * Block count and block size from the last successful READ CAPACITY; both stay 0 before it, so
     * every nonzero READ(10) or WRITE(10) fails its range check until then.
     */
    private long        m_totalSec = 0;
    private int         m_sectorSize = 0;

    private AOADev      mAOADev = null;
    /**
     * Optional sector cache; when it is null, READ(10) reads straight into the request buffer.
     */
    private DataBuf     mDataBuf = null;

    /* ------------------------------------------------------------------- */

    public AOAScsiCmd(String tmpDir, int BITDEPTH)
    {
        this(tmpDir, BITDEPTH, 0);
    }

    public AOAScsiCmd(String tmpDir)
    {
        this(tmpDir, 512, 0);
    }

    public AOAScsiCmd(String tmpDir, int BITDEPTH, int type)
    {
        m_typ = (byte)type;
        m_first = true;
        DbgMgr.output("AOAScsiCmd( " + tmpDir + " , " + BITDEPTH + " , " + type);
    }

    /**
     * Device used by every later command; while it is null, ready, capacity and I/O commands end
     * in error sense.
     */
    public void setAOADev(AOADev aoadev) { mAOADev = aoadev; }

    /* ------------------------------------------------------------------- */

    // err_code: status / sense key / ASC / ASCQ, one byte each
    private void sense(ScsiReqBlock sr, int err_code)
    {
        // Example: 0x02023A00 gives status 0x02 (CHECK CONDITION), sense key 0x02 (NOT READY), ASC
        // 0x3A and ASCQ 0x00; 0 gives GOOD status with sense key 0.
        sr.nStatus = (byte)((err_code >> 24) & 0xff);
        ByteArray.memclr(sr.pbSense, 0, 14);
        // Response code 0x70 marks fixed-format current sense, and byte 7 = 7 says seven more
        // bytes follow, which hold the ASC at byte 12 and ASCQ at byte 13.
        sr.pbSense[0] = 0x70;
        sr.pbSense[2] = (byte)((err_code >> 16) & 0xff);
        sr.pbSense[7] = 0x07;
        sr.pbSense[12] = (byte)((err_code >> 8) & 0xff);
        sr.pbSense[13] = (byte)(err_code & 0xff);
    }

    /* ------------------------------------------------------------------- */

    @Override
    public int getMaxLun()
    {
        return 1;
    }

    /* ------------------------------------------------------------------- */

    @Override
    public int getState()
    {
        return 0;
    }

    /* ------------------------------------------------------------------- */

    @Override
    public boolean execScsiCommand(ScsiReqBlock sr)
    {
        // A null request is the only case that returns false; every other outcome, errors
        // included, returns true and is reported through status and sense.
        if (sr == null) return false;

        long tmpTime = System.currentTimeMillis();
        DbgMgr.output("-■■■■■■■ execScsiCommand( " + sr.pbCDB[0]);
        switch (sr.pbCDB[0])
        {
            // TEST UNIT READY コマンド
            case 0x00:
                // The first TEST UNIT READY reports a not-ready-to-ready unit attention (key 0x06,
                // ASC 0x28) whether or not a device is attached; later calls report the device
                // state.
                if (m_first)
                {
                    m_first = false;
                    sense(sr, 0x02062800);    // unit attention, not ready to ready change
                    DbgMgr.output("------- TEST UNIT READY  --> e1");
                } else
                {
                    if (mAOADev != null)
                    {
                        // Any positive device status counts as ready.
                        if (mAOADev.getDeviceStatus() > 0)
                        {
                            sense(sr, 0x00000000);    // success
                        } else
                        {
                            sense(sr, 0x02023A00);    // not ready, medium not present
                            DbgMgr.output("------- TEST UNIT READY  --> e2");
                        }
                    } else
                    {
                        sense(sr, 0x02052200);    // illegal request
                        DbgMgr.output("------- TEST UNIT READY  --> e3");
                    }
                }
                break;

            // INQUIRY コマンド
            case 0x12:

                DbgMgr.output("------- INQUIRY");

                // The whole buffer is cleared first so every INQUIRY field not set below reads as
                // zero.
                ByteArray.memclr(sr.pbDataBuffer);

                sr.pbDataBuffer[0] = m_typ;    // 0x1f: PDT-SCSIドライバ接続不可装置、0x00: DirectAccess
                // Byte 1 = 0 leaves the removable-medium bit clear, and byte 3 = 2 below sets
                // response data format 2.
                sr.pbDataBuffer[1] = 0;
                // Byte 4 holds the length after byte 4, so 31 gives 5 + 31 = 36 bytes, matching
                // nDataTransferedLength.
                sr.pbDataBuffer[3] = 2;
                sr.pbDataBuffer[4] = 31;    /* 追加データ長 */

                byte[] product;

                // The name is filled in only when a ready device is present; otherwise the
                // identification area stays all spaces.
                if ((mAOADev != null) && mAOADev.getDeviceStatus() > 0)
                {
                    product = "AOADevice".getBytes(Charset.forName("UTF-8"));
                } else
                {
                    product = new byte[0];
                    DbgMgr.output("------- INQUIRY -- no aoa dev");
                }

                // Bytes 8 to 35, the vendor, product and revision fields, become ASCII spaces
                // (32). The name is then copied from byte 8, capped at 24 bytes, so "AOADevice"
                // takes bytes 8 to 16 and the rest stay spaces.
                ByteArray.memset(sr.pbDataBuffer, 8, (byte) 32, 28);
                ByteArray.memcpy(sr.pbDataBuffer, 8, product, 0, product.length>24 ?  24 : product.length);

                sr.nDataTransferedLength = 36;

                sense(sr, 0x00000000);    // success

                break;

            // READ CAPACITY(10)コマンド
            case 0x25:
            {

                DbgMgr.output("------- READ CAPACITY(10)");

                if (mAOADev != null)
                {
                    if (mAOADev.getDeviceStatus() > 0)
                    {
                        // Geometry is re-read on every READ CAPACITY. The reply carries the last
                        // block's address (count - 1) in 32 bits, so anything above 0xFFFFFFFF
                        // keeps only its low 32 bits.
                        m_totalSec = mAOADev.getBlockNum();
                        m_sectorSize = mAOADev.getBlockSize();

                        // The cache is re-created for 512 sectors of the reported size on each
                        // READ CAPACITY; with 512-byte sectors that is 262144 bytes. Any cached
                        // range is dropped by init's release.
                        if (mDataBuf!=null) mDataBuf.init(512, m_sectorSize);

                        DbgMgr.output("------- READ CAPACITY(10) - m_totalSec = " + m_totalSec);
                        DbgMgr.output("------- READ CAPACITY(10) - m_sectorSize = " + m_sectorSize);

                        setDwordAsBE(sr.pbDataBuffer, 0, m_totalSec - 1);
                        // Reply layout: bytes 0–3 hold the last block address and bytes 4–7 the
                        // block length, both big-endian; 1000 blocks of 512 bytes give 00 00 03 E7
                        // and 00 00 02 00.
                        Endian.setDwordAsBE(sr.pbDataBuffer, 4, m_sectorSize);
                        sr.nDataTransferedLength = 8;
                        sense(sr, 0x00000000);    // success

                        DbgMgr.output("------- " + m_totalSec + " / " + m_sectorSize);

                    } else
                    {
                        sense(sr, 0x02023A00);    // not ready, medium not present
                        DbgMgr.output("------- READ CAPACITY(10) --> e1");
                    }
                } else
                {
                    sense(sr, 0x02052200);    // illegal request
                    DbgMgr.output("------- READ CAPACITY(10) --> e2");
                }
            }
            break;

            // READ(10)コマンド
            case 0x28:

                DbgMgr.output("------- READ(10)");

                // Every failure inside, including the range check's IOException and any runtime
                // exception from device or copy calls, ends as illegal-request sense rather than
                // escaping execScsiCommand.
                try
                {
                    if (mAOADev != null)
                    {
                        if (mAOADev.getDeviceStatus() > 0)
                        {
                            // LBA comes from CDB bytes 2–5 and the block count from bytes 7–8,
                            // big-endian as READ(10) lays them out.
                            long pos = Endian.getDwordAsBE(sr.pbCDB, 2);
                            int cnt = Endian.getWordAsBE(sr.pbCDB, 7);

                            // mLastReadTime and mLastReadPos feed only these logs: time between
                            // reads and backward seeks.
                            DbgMgr.output("------- pos=" + pos + "   len=" + cnt + "   t=" + (System.currentTimeMillis()-mLastReadTime));
                            mLastReadTime = System.currentTimeMillis();

                            if ( mLastReadPos > pos)
                            {
                                DbgMgr.output("------- seeked!!! ----------------------");
                            }
                            mLastReadPos = pos;

                            // len starts as the requested count. It keeps that value on a cache
                            // hit, becomes 0 to force a direct device read, or holds the device's
                            // negative result as an error.
                            long len = cnt;

                            // Requests ending past the last block are refused through the
                            // IOException catch. With 1000 blocks, pos 998 cnt 2 passes because
                            // 1000 is not above 1000, while pos 999 cnt 2 fails.
                            if ((pos + len) > m_totalSec)
                            {
                                DbgMgr.output("------- READ(10) -> error0");
                                DbgMgr.output("------- READ(10) - m_totalSec = " + m_totalSec);
                                DbgMgr.output("------- READ(10) - e1 = " + pos);
                                DbgMgr.output("------- READ(10) - cnt = " + cnt);
                                throw new IOException();
                            }

                            if (mDataBuf != null)
                            {
                                // On a cache miss the buffer is refilled from the device with as
                                // many sectors as it holds, starting at pos, and the lookup is
                                // tried once more.
                                if (!mDataBuf.read(pos, cnt, sr.pbDataBuffer))
                                {
                                    if (mDataBuf.getBuf()!=null)
                                    {
                                        // Example: a 262144-byte buffer with 512-byte sectors
                                        // reads 512 sectors.
                                        int n_sec = mDataBuf.getBuf().length/m_sectorSize;

                                        long readLen = mAOADev.readSector(pos, n_sec, mDataBuf.getBuf());

                                        // A zero result falls through to the direct read below; a
                                        // negative one is kept and reported as an error.
                                        if (readLen <= 0)
                                        {
                                            // エラー
                                            len = readLen;
                                        } else
                                        {
                                            if (!mDataBuf.read(pos, cnt, sr.pbDataBuffer))
                                            {
                                                len = 0;
                                            }
                                        }
                                    } else
                                    {
                                        len = 0;
                                    }
                                }
                            } else
                            {
                                len = 0;
                            }

                            // Direct path: whenever the cache did not serve the request, exactly
                            // cnt sectors are read into the request buffer.
                            if (len == 0) len = mAOADev.readSector(pos, cnt, sr.pbDataBuffer);

                            if (len > 0)
                            {
                                // The device result is a sector count, so 8 sectors of 512 bytes
                                // report 4096 transferred bytes.
                                sr.nDataTransferedLength = (int) (len * m_sectorSize);
                                sense(sr, 0x00000000);    // success

                            } else
                            {
                                // エラー
                                sense(sr, 0x02052200);    // illegal request
                                DbgMgr.output("------- READ(10) -> error1  r=" + len );
                                DbgMgr.output("------- READ(10) - m_totalSec = " + m_totalSec);
                                DbgMgr.output("------- READ(10) - e1 = " + pos);
                                DbgMgr.output("------- READ(10) - cnt = " + cnt);
                            }

                        } else
                        {
                            sense(sr, 0x02052200);    // illegal request
                            DbgMgr.output("------- READ(10) -> e2");
                        }
                    } else
                    {
                        sense(sr, 0x02023A00);    // not ready, medium not present
                        DbgMgr.output("------- READ(10) -> e3");
                    }
                } catch(IOException e)
                {
                    // エラー
                    sense(sr, 0x02052200);    // illegal request
                    DbgMgr.output("------- READ(10) -> e4");
                } catch(Exception e)
                {
                    // エラー
                    sense(sr, 0x02052200);    // illegal request
                    DbgMgr.output("------- READ(10) -> e5");
                }

                break;

            // WRITE(10)コマンド
            case 0x2a:

                DbgMgr.output("------- WRITE(10)");

                try
                {
                    // Dropping the read cache before any write keeps later READ(10) calls from
                    // returning sectors cached before this write; the cache is dropped even when
                    // the write is then refused.
                    if (mDataBuf != null) mDataBuf.release();

                    if (mAOADev != null)
                    {
                        if (mAOADev.getDeviceStatus() > 0)
                        {
                            long pos = Endian.getDwordAsBE(sr.pbCDB, 2);
                            int cnt = Endian.getWordAsBE(sr.pbCDB, 7);

                            DbgMgr.output("------- WRITE(10) - pos = " + pos);
                            DbgMgr.output("------- WRITE(10) - len = " + cnt);

                            // Same range rule as READ(10), checked against the capacity from the
                            // last READ CAPACITY.
                            if ( pos + cnt > m_totalSec)
                                throw new IOException();

                            // バッファに書き込め
                            long len = mAOADev.writeSector(pos, cnt, sr.pbDataBuffer);

                            if (len > 0)
                            {
                                // writeSector's result is taken as a sector count, as in READ(10).
                                sr.nDataTransferedLength = (int) (len * m_sectorSize);
                                sense(sr, 0x00000000);    // success

                            } else
                            {
                                // エラー
                                sense(sr, 0x02052200);    // illegal request
                                DbgMgr.output("------- WRITE(10) -> e1");
                            }

                        } else
                        {
                            sense(sr, 0x02052200);    // illegal request
                            DbgMgr.output("------- WRITE(10) -> e2");
                        }
                    } else
                    {
                        sense(sr, 0x02023A00);    // not ready, medium not present
                        DbgMgr.output("------- WRITE(10) -> e3");
                    }
                } catch(IOException e)
                {
                    // エラー
                    sense(sr, 0x02052200);    // illegal request
                    DbgMgr.output("------- WRITE(10) -> e4");
                } catch(Exception e)
                {
                    // エラー
                    sense(sr, 0x02052200);    // illegal request
                    DbgMgr.output("------- WRITE(10) -> e5");
                }
                break;

            // MODE SENSE(10)コマンド
            case 0x5a:

                DbgMgr.output("------- MODE SENSE(10)");

                // Only byte 2 = 0x3F is answered, meaning all pages with page-control bits 00. Any
                // other value, such as a single-page request, gets invalid field in CDB.
                if (sr.pbCDB[2] == 0x3f)
                {
                    // mode parameter header only, write-protect bit set
                    byte[] modeData = {0, 6, 0, (byte) 0x80, 0, 0, 0, 0};

                    // The header's mode data length of 6 counts the bytes after that field (8 −
                    // 2), and the block descriptor length in bytes 6–7 is 0.
                    sr.nDataTransferedLength = 8;
                    // The reply is cut to nDataLength; with nDataLength 4, only the first 4 header
                    // bytes are copied.
                    if (sr.nDataTransferedLength > sr.nDataLength)
                    {
                        sr.nDataTransferedLength = sr.nDataLength;
                    }
                    ByteArray.memcpy(sr.pbDataBuffer, modeData, sr.nDataTransferedLength);
                    sense(sr, 0x00000000);    // success
                } else
                {
                    sense(sr, 0x02052400);    // illegal request, invalid field in CDB
                    DbgMgr.output("------- MODE SENSE(10) --> e1");
                }
                break;

            // その他のコマンド
            default:
                DbgMgr.output("------- other command " + sr.pbCDB[0]);
                // Opcodes not listed above, such as MODE SENSE(6) or REQUEST SENSE, are refused
                // with invalid command operation code.
                sense(sr, 0x02052000);    // illegal request, invalid command operation code

                break;
        }

        tmpTime = System.currentTimeMillis() - tmpTime;
        DbgMgr.output("-□□□□□□□ end execScsiCommand( " + sr.pbCDB[0] + "     t=" + tmpTime);

        return true;
    }

    /**
     * Writes the low 32 bits of val big-endian into ary[pos..pos+3] and drops higher bits, so
     * 0x100000005 is stored as 00 00 00 05.
     */
    private static void setDwordAsBE(byte[] ary, int pos, long val)
    {
        ary[pos+3] = (byte)val;
        ary[pos+2] = (byte)(val >> 8);
        ary[pos+1] = (byte)(val >> 16);
        ary[pos+0] = (byte)(val >> 24);
    }

    private long mLastReadTime = 0;
    private long mLastReadPos = 0;

    /**
     * Holds one contiguous run of sectors: mBuf is the storage, mBufPos_sec the first cached
     * sector and mBufLen_sec how many are valid. read reports a hit only after updateBuf has
     * recorded a range of at least one sector, and init or release forget that range.
     */
    private class DataBuf {

        private byte[] mBuf = null;
        private int mSectorSize = 0;
        private long mBufPos_sec = 0;
        private int mBufLen_sec = 0;

        public DataBuf() {

        }

        /**
         * Frees the old buffer, then allocates len_sec × sectorSize bytes. If allocation fails,
         * the buffer stays null and mSectorSize stays 0, so READ(10) skips the cache and reads
         * directly.
         */
        public void init(int len_sec, int sectorSize) {

            release();
            // データバッファを確保する

            if (len_sec>0) {
                try {
                    mBuf = new byte[len_sec * sectorSize];
                    mSectorSize = sectorSize;
                } catch (Exception e) {
                    DbgMgr.output("------- DataBuf.init Exception " + e);
                } catch (OutOfMemoryError e) {
                    DbgMgr.output("------- DataBuf.init OutOfMemoryError " + e);
                }
            }
        }

        /**
         * Resets the range and sector size and drops the reference to the array; System.gc only
         * requests a collection.
         */
        public void release() {

            mSectorSize = 0;
            mBufPos_sec = 0;
            mBufLen_sec = 0;
            if (mBuf != null)
            {
                try  {
                    mBuf = null;
                    System.gc();
                } catch (Exception e) {
                }
            }
        }

        public byte[] getBuf() {
            return mBuf;
        }

        /**
         * Copies len sectors starting at sector pos into buf from offset 0. It returns true only
         * when every guard holds, pos lies inside the cached range and pos + len is below its end,
         * and the copy does not throw. Example: a cache at sector 100 holding 512 sectors of 512
         * bytes, pos 110 len 8, copies 4096 bytes from byte 5120. Sector 0 is never served here
         * because pos must be above 0.
         */
        public boolean read(long pos, int len, byte[] buf) {

            boolean result = false;

            if (buf != null && len > 0 && pos > 0 && mSectorSize>0 && mBufLen_sec>0 && mBuf != null)
            {
                if (pos >= mBufPos_sec && pos<(mBufPos_sec + mBufLen_sec) && (len+pos) < (mBufPos_sec + mBufLen_sec) )
                {
                    int readsize_sec = len;
                    int pos_byte = (int)( (pos-mBufPos_sec)*mSectorSize );
                    int size_byte = readsize_sec * mSectorSize;

                    try  {
                        DbgMgr.output("------- System.arraycopy  srcPos=" + pos_byte + "  size=" + size_byte);
                        System.arraycopy(mBuf, pos_byte, buf, 0,  size_byte);
                        result = true;
                    } catch (Exception e) {
                        DbgMgr.output("------- DataBuf.read Exception " + e);
                    }
                }
            }
            return result;
        }

        /**
         * Records which sectors mBuf holds without touching its contents; the caller must already
         * have filled those bytes.
         */
        public void updateBuf(long pos, int len_sec) {
            mBufPos_sec = pos;
            mBufLen_sec = len_sec;
        }
    };
}
