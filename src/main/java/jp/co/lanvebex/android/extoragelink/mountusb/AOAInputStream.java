/*
 * Opens a calvero File, either given directly or resolved from a URL through USBFileMgr, and
 * delegates every stream operation to a FileInputStream over it. A null inner stream marks the
 * stream as closed. close() sets it to null, and the guarded methods then throw. The video flag is
 * only stored and returned for callers.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import java.io.IOException;
import java.io.InputStream;

import jp.co.calvero.io.File;
import jp.co.calvero.io.FileInputStream;

/**
 * InputStream over a calvero FileInputStream. Once the stream is closed, every operation except
 * mark, markSupported and length throws IOException.
 */
public class AOAInputStream extends InputStream {
    /**
     * Kept so that length() can report the file size without touching the stream position.
     */
    private File mFile = null;
    private FileInputStream mStreamIn = null;
    private boolean mVideo = false;

    /**
     * A null file is rejected with an IOException before any stream is opened.
     */
    public AOAInputStream(File file) throws IOException {
        super();
        if (file == null) {
            throw new IOException("error");
        }
        mStreamIn = new FileInputStream(file);
        mFile = file;

        DbgMgr.output("AOAInputStream - mFile.length() = " + mFile.length());

    }

    /**
     * Turns the URL into a URI string, then into a path. It throws IOException when no path is
     * produced or when the file at that path does not exist.
     */
    public AOAInputStream(String path) throws IOException {
        super();

        final String uriStr = USBFileMgr.getUriStringFromUrl(path,false);

        DbgMgr.output("AOAInputStream - uriStr "+uriStr);

        String strPath = USBFileMgr.getMLFSPath(uriStr);
        DbgMgr.output("AOAInputStream - path "+strPath);
        if (strPath != null) {
            File file = new File(strPath);
            if (file.exists()) {
                mStreamIn = new FileInputStream(file);
                mFile = file;

                DbgMgr.output("AOAInputStream - mFile.length() = " + mFile.length());

                // Leaves before the trailing throw, which is reached only on the failure paths.
                return;
            }
            else{
                DbgMgr.output("AOAInputStream - !file.exists" + strPath);
            }
        }

        throw new IOException("error");
    }

    public int read() throws IOException {
        if (mStreamIn == null){
            DbgMgr.output("throw new IOException read");
            throw new IOException("read");
        }
        // Logs when n is 0 or less: -1 is end of stream, and 0 is a zero byte value, which is
        // still returned normally.
        int n = mStreamIn.read();
        if (n<=0){
            DbgMgr.output("AOAInputStream.read -> " + n);
        }
        return n;
    }

    public int read(byte[] buffer) throws IOException {
        if (mStreamIn == null){
            DbgMgr.output("throw new IOException read2");
            throw new IOException("read2");
        }
        // Delegates to the inner stream's own read(byte[]) rather than to this class's
        // three-argument read.
        int n = mStreamIn.read(buffer);
        if (n<=0){
            DbgMgr.output("AOAInputStream.read2 -> " + n);
        }
        return n;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (mStreamIn == null){
            DbgMgr.output("throw new IOException read3");
            throw new IOException("read3");
        }
        // A value of 0 or less is returned unchanged after logging, so callers see -1 at end of
        // stream as usual.
        int n = mStreamIn.read(buffer,offset,length);
        if (n<=0){
            DbgMgr.output("AOAInputStream.read3 -> " + n);
        }
        return n;
    }

    /**
     * Returns 0 after close or when no file is held, even if the file itself is not empty.
     */
    public long length(){
        long ret = 0;
        if (mStreamIn != null) {
            if (mFile != null)
                ret = mFile.length();
        }
        return ret;
    }

    public long skip(long n) throws IOException {
        DbgMgr.output("AOAInputStream - skip( "+n+" )   " + System.currentTimeMillis());
        if (mStreamIn == null){
            DbgMgr.output("throw new IOException skip");
            throw new IOException("skip");
        }
        long ret = mStreamIn.skip(n);
        return ret;
    }

    public void close() throws IOException {
        DbgMgr.output("AOAInputStream - close   mStreamIn=" + mStreamIn);

        // Closing twice throws, because the first close left mStreamIn null.
        if (mStreamIn == null){
            throw new IOException("close");
        }

        mStreamIn.close();
        mStreamIn = null;
    }

    public synchronized void reset() throws IOException {
        DbgMgr.output("AOAInputStream - reset  " + System.currentTimeMillis());
        super.reset();
        if (mStreamIn == null){
            throw new IOException("reset");
        }

        mStreamIn.reset();
    }

    public int available() throws IOException {
        if (mStreamIn == null){
            throw new IOException("available");
        }

        return mStreamIn.available();
    }

    /**
     * After close this does nothing, instead of throwing like the read methods.
     */
    public synchronized void mark(int readLimit) {
        if (mStreamIn != null){
            mStreamIn.mark(readLimit);
        }
    }

    /**
     * Reports false once closed, whatever the inner stream supported before.
     */
    public boolean markSupported() {
        boolean ret = false;
        if (mStreamIn != null) {
            ret = mStreamIn.markSupported();
        }
        return ret;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public void setVideo(boolean video) {
        mVideo = video;
    }
}
