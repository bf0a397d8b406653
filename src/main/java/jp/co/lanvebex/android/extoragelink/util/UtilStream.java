/*
 * Copies bytes from one Uri to another, choosing a path by whether each side is an Mlfs Uri
 * according to USBFileMgr.isMlfs. Mlfs sides are opened as the imported File streams built by
 * USBFileMgr.create and use the buffer size from getAoaBufSize; other sides use ContentResolver
 * streams. The copy loops post progress through EventServer, with progress_init sending the total
 * before the first read. When a copy succeeds and has set bUpdate, the source's last-modified
 * time, found through lastModified and uri2file, is written to the destination with
 * setLastModified. A byte-array overload writes raw data to a Uri.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentUri;
import jp.co.lanvebex.android.extoragelink.event.EventServer;
import jp.co.lanvebex.android.extoragelink.event.EventTask;
import jp.co.lanvebex.android.extoragelink.media.MediaResolver;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.calvero.fs.TransferSetting;
import jp.co.calvero.io.File;
import jp.co.calvero.io.FileInputStream;
import jp.co.calvero.io.FileOutputStream;

@SuppressWarnings("unused")
public class UtilStream {
    /**
     * Buffer size in bytes for resolver-to-resolver copies, and for Mlfs copies when getAoaBufSize
     * finds no USBFileMgr instance or a non-positive transfer setting.
     */
    private static final int BUFFER = 8192;

    /**
     * Write
     *
     * @param resolver ContentResolver
     * @param out      out
     * @param in       in
     * @param name     name (for view)
     * @param bytes    bytes (for view)
     * @return true:success
     */
    public static boolean write(@NonNull final ContentResolver resolver, @NonNull final Uri out, @NonNull final Uri in, @Nullable String name, long bytes) {
        boolean bRet = true;
        // bUpdate is set only by the two paths that write to an Mlfs output, so only those copies
        // carry the source timestamp over.
        boolean bUpdate = false;
        DbgMgr.output("UtilStream.write( out=" + out + "    in=" + in + " name=" + name + " bytes=" + bytes);

        if (USBFileMgr.isMlfs(out) && USBFileMgr.isMlfs(in)) {

            // Mlfs paths size their buffer from getAoaBufSize rather than using the fixed BUFFER.
            final int bufsize = getAoaBufSize();
            FileOutputStream os = null;
            FileInputStream is = null;

            try {
                // USBFileMgr.create maps each Mlfs Uri to the File that the imported stream types
                // open.
                File o = USBFileMgr.create(out);
                File i = USBFileMgr.create(in);

                os = new FileOutputStream(o);
                is = new FileInputStream(i);

                // The caller's bytes is not passed here, so the total shown is is.available(), or
                // 100 if that fails or is not positive.
                progress_init(is, name);
                copy_out1_in1(os, is, bufsize);

                bUpdate = true;
            } catch (Exception e) {
                bRet = false;
                DbgMgr.output("1 Exception! " + e);
            } finally {
                mlclose(os);
                mlclose(is);
            }
        } else if (USBFileMgr.isMlfs(out) && (!USBFileMgr.isMlfs(in))) {

            final int bufsize = getAoaBufSize();
            FileOutputStream os = null;
            InputStream is = null;

            try {
                // A non-positive size is replaced by the source's OpenableColumns.SIZE, which
                // itself falls back to 0; in that case progress_init then uses available() or 100.
                if (bytes <= 0) {
                    bytes = getDataSize(resolver, in);
                }

                File o = USBFileMgr.create(out);

                os = new FileOutputStream(o);
                is = resolver.openInputStream(in);

                progress_init(is, name, bytes);
                copy_out1_in0(os, is, bufsize);

                bUpdate = true;
            } catch (Exception e) {
                bRet = false;
                DbgMgr.output("2 Exception! " + e);
            } finally {
                mlclose(os);
                // The resolver input goes through the generic close, which tolerates null.
                close(is);
            }
        } else if ((!USBFileMgr.isMlfs(out)) && USBFileMgr.isMlfs(in)) {
            final int bufsize = getAoaBufSize();
            OutputStream os1 = null;
            FileInputStream is1 = null;

            try {
                File i = USBFileMgr.create(in);

                os1 = resolver.openOutputStream(out);
                is1 = new FileInputStream(i);

                progress_init(is1, name);
                copy_out0_in1(os1, is1, bufsize);
            } catch (Exception e) {
                bRet = false;
                DbgMgr.output("3 Exception! " + e);
            } finally {
                close(os1);
                mlclose(is1);
            }
        } else if ((USBFileMgr.isMlfs(out)) || (USBFileMgr.isMlfs(in))) {
            bRet = false;
        } else {
            OutputStream os1 = null;
            InputStream is1 = null;

            try {
                if (bytes <= 0) {
                    bytes = getDataSize(resolver, in);
                }

                os1 = resolver.openOutputStream(out);
                is1 = resolver.openInputStream(in);

                progress_init(is1, name, bytes);
                // Resolver-to-resolver copies always use the fixed 8192-byte buffer.
                copy(os1, is1, BUFFER);
            } catch (Exception e) {
                bRet = false;
                DbgMgr.output("4 Exception! " + e);
            } finally {
                close(os1);
                close(is1);
            }
        }

        // A last-modified time of 0 means it could not be read, so the destination's time is left
        // as it is.
        if (bRet && bUpdate) {
            final long lastModified = lastModified(in, resolver);
            if (lastModified > 0) {
                setLastModified(out, lastModified, resolver);
            }
        }

        DbgMgr.output("UtilStream.write -> end " + bRet);

        return bRet;
    }

    /**
     * Writes the whole array to the Uri in one call; any exception, including one from a null
     * stream returned by openOutputStream, yields false, and the stream is flushed and closed
     * either way.
     */
    public static boolean write(@NonNull final ContentResolver resolver, @NonNull final Uri uri, @NonNull byte[] srcData) {
        boolean result = false;
        OutputStream os = null;

        try {
            os = resolver.openOutputStream(uri);
            os.write(srcData, 0, srcData.length);
            result = true;
        } catch (Exception e) {
        } finally {
            close(os);
        }
        return result;
    }

    /**
     * Reads until in.read returns -1, writes exactly the bytes read each time, and posts the
     * running total after every chunk; for example, a 20000-byte source with an 8192 buffer whose
     * reads fill it posts 8192, 16384 and 20000.
     */
    private static void copy(@NonNull final OutputStream out, @NonNull final InputStream in, final int bufsize) throws IOException {
        DbgMgr.output("copy " + bufsize);
        final byte[] buffer = new byte[bufsize];
        long payloadOffset = 0;
        for (; ; ) {
            final int read_size = in.read(buffer);
            DbgMgr.output("       -read" + read_size);
            if (read_size < 0) {
                break;
            }
            out.write(buffer, 0, read_size);
            payloadOffset += read_size;
            progress(payloadOffset);
        }
    }

    /**
     * Same loop as copy for two Mlfs streams; read or write errors propagate to the caller's
     * catch.
     */
    private static void copy_out1_in1(@NonNull final FileOutputStream out, @NonNull final FileInputStream in, final int bufsize) throws IOException {
        long payloadOffset = 0;

        final byte[] buffer = new byte[bufsize];
        for (; ; ) {
            final int read_size = in.read(buffer);
            if (read_size < 0) {
                break;
            }
            out.write(buffer, 0, read_size);
            payloadOffset += read_size;
            progress(payloadOffset);
        }
    }

    /**
     * Any exception from reading or writing, checked or not, is rethrown as a bare IOException, so
     * the caller sees only a failure without its cause.
     */
    private static void copy_out1_in0(@NonNull final FileOutputStream out, @NonNull final InputStream in, final int bufsize) throws IOException {
        long payloadOffset = 0;
        int read_size;

        final byte[] buffer = new byte[bufsize];
        for (; ; ) {
            try {
                read_size = in.read(buffer);
            } catch (Exception e) {
                throw new IOException();
            }

            if (read_size < 0) {
                break;
            }

            try {
                out.write(buffer, 0, read_size);
            } catch (Exception e) {
                throw new IOException();
            }

            payloadOffset += read_size;
            progress(payloadOffset);
        }
    }

    /**
     * Same loop as copy_out1_in1, but writing to a resolver output stream.
     */
    private static void copy_out0_in1(@NonNull final OutputStream out, @NonNull final FileInputStream in, final int bufsize) throws IOException {
        long payloadOffset = 0;

        final byte[] buffer = new byte[bufsize];
        for (; ; ) {
            final int read_size = in.read(buffer);
            if (read_size < 0) {
                break;
            }
            out.write(buffer, 0, read_size);
            payloadOffset += read_size;
            progress(payloadOffset);
        }
    }

    /**
     * Checks the cancel flag before each read, so a cancel set mid-transfer stops after the
     * current chunk is written and leaves a partial output; the caller reads the flag afterwards
     * to report failure.
     */
    private static void copy_out0_in1(@NonNull final OutputStream out, @NonNull final FileInputStream in, @NonNull  AtomicBoolean bCancel, final int bufsize) throws IOException {
        long payloadOffset = 0;

        final byte[] buffer = new byte[bufsize];
        for (; !bCancel.get(); ) {
            final int read_size = in.read(buffer);
            if (read_size < 0) {
                break;
            }
            out.write(buffer, 0, read_size);
            payloadOffset += read_size;
            progress(payloadOffset);
        }
    }

    /**
     * Accepts any object: flushes it if Flushable, then closes it if Closeable, ignoring
     * IOException; null matches neither instanceof test and does nothing.
     */
    private static void close(@Nullable final Object object) {
        try {
            if (object instanceof Flushable) ((Flushable) object).flush();
            if (object instanceof Closeable) ((Closeable) object).close();
        } catch (final IOException error) {
            /* nop */
        }
    }

    /**
     * Flushes before closing so buffered data reaches the Mlfs file; exceptions are swallowed so
     * cleanup does not change the copy result.
     */
    private static void mlclose(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes an Mlfs input, ignoring null and any exception.
     */
    private static void mlclose(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same four-way dispatch as the progress-reporting write, but without debug output or a
     * starting progress_init event, though the copy loops still post chunk offsets. Only the
     * Mlfs-to-resolver path checks the cancel flag; a null flag becomes one that is never set.
     */
    public static boolean write(@NonNull final ContentResolver resolver, @NonNull final Uri out, @NonNull final Uri in, @Nullable AtomicBoolean bCancel) {
        if (bCancel == null) bCancel = new AtomicBoolean();
        boolean bRet = true;
        boolean bUpdate = false;

        if (USBFileMgr.isMlfs(out) && USBFileMgr.isMlfs(in)) {

            final int bufsize = getAoaBufSize();
            FileOutputStream os = null;
            FileInputStream is = null;

            try {
                File o = USBFileMgr.create(out);
                File i = USBFileMgr.create(in);

                os = new FileOutputStream(o);
                is = new FileInputStream(i);
                copy_out1_in1(os, is, bufsize);

                bUpdate = true;
            } catch (Exception e) {
                bRet = false;
            } finally {
                mlclose(os);
                mlclose(is);
            }
        } else if (USBFileMgr.isMlfs(out) && (!USBFileMgr.isMlfs(in))) {

            final int bufsize = getAoaBufSize();
            FileOutputStream os = null;
            InputStream is = null;

            try {
                File o = USBFileMgr.create(out);

                os = new FileOutputStream(o);
                is = resolver.openInputStream(in);

                copy_out1_in0(os, is, bufsize);

                bUpdate = true;
            } catch (Exception e) {
                bRet = false;
            } finally {
                mlclose(os);
                close(is);
            }
        } else if ((!USBFileMgr.isMlfs(out)) && USBFileMgr.isMlfs(in)) {
            final int bufsize = getAoaBufSize();
            OutputStream os1 = null;
            FileInputStream is1 = null;

            try {

                File i = USBFileMgr.create(in);

                os1 = resolver.openOutputStream(out);
                is1 = new FileInputStream(i);

                copy_out0_in1(os1, is1, bCancel, bufsize);


                // A cancelled copy reports false even though no exception occurred; bUpdate is
                // never set on this path.
                if (bCancel.get()) {
                    bRet = false;
                } else {
                    bRet = true;
                }

            } catch (Exception e) {
                bRet = false;
            } finally {
                close(os1);
                mlclose(is1);
            }
        } else if ((USBFileMgr.isMlfs(out)) || (USBFileMgr.isMlfs(in))) {
            bRet = false;
        } else {
            OutputStream os1 = null;
            InputStream is1 = null;

            try {
                os1 = resolver.openOutputStream(out);
                is1 = resolver.openInputStream(in);

                copy(os1, is1, BUFFER);
            } catch (Exception e) {
                bRet = false;
            } finally {
                close(os1);
                close(is1);
            }
        }

        // Only the Mlfs-output paths set bUpdate, and a source time of 0 is skipped.
        if (bRet && bUpdate) {
            final long lastModified = lastModified(in, resolver);
            if (lastModified > 0) {
                setLastModified(out, lastModified, resolver);
            }
        }

        return bRet;
    }


    /**
     * Uses TransferSetting.MAX_TRANSFER when a USBFileMgr instance exists and the setting is
     * positive, otherwise BUFFER; for example, no instance gives 8192.
     */
    private static int getAoaBufSize() {
        int bufsize = BUFFER;
        final USBFileMgr fileMgr = USBFileMgr.getInst();
        if (fileMgr != null) {
            int tmp = TransferSetting.MAX_TRANSFER;
            if (tmp > 0) {
                bufsize = tmp;
            }
        }

        DbgMgr.output("getAoaBufSize -> " + bufsize);

        return bufsize;
    }

    /**
     * @param uri      uri
     * @param resolver ContentResolver
     * @return time 0:Failed
     */
    private static long lastModified(@NonNull final Uri uri, @Nullable final ContentResolver resolver) {
        DbgMgr.output("lastModified( " + uri);

        long time = 0;

        final USBFileMgr fileMgr = USBFileMgr.getInst();

        // Every lookup depends on USBFileMgr having an instance with a Context; without one the
        // result is 0 even for plain file Uris.
        if (fileMgr != null) {
            final Context c = USBFileMgr.getInst().getContext();
            DbgMgr.output("lastModified - c =  " + c);
            if (c != null) {
                if (USBFileMgr.isMlfs(uri)) {
                    DbgMgr.output("lastModified - aoa ");
                    final File file = USBFileMgr.create(uri);
                    DbgMgr.output("lastModified - jp.co.calvero.io.File = " + file);
                    if (file != null) {
                        time = file.lastModified();
                    }
                } else {
                    DbgMgr.output("lastModified - file ");

                    // For media Uris the MediaResolver item's time is tried first; a missing item
                    // or a time of 0 falls through to the file path from uri2file.
                    if (ContentUri.isMedia(uri)) {
                        final ContentItem item = MediaResolver.getItem(c, uri);
                        if (item != null) {
                            time = item.time();
                        }
                    }
                    // Also reached for non-media Uris, where time is still 0.
                    if (time == 0) {
                        final java.io.File file = uri2file(uri, resolver);
                        DbgMgr.output("lastModified - java.io.File  = " + file);
                        if (file != null) {
                            time = file.lastModified();
                        }
                    }
                }
            }
        }
        DbgMgr.output("lastModified -> " + time);

        return time;
    }

    /**
     * @param uri      uri
     * @param time     time
     * @param resolver ContentResolver
     * @return true:Success
     */
    private static boolean setLastModified(@NonNull final Uri uri, final long time, @Nullable final ContentResolver resolver) {
        DbgMgr.output("setLastModified( " + uri + "   , " + time);

        boolean isOK = false;

        final USBFileMgr fileMgr = USBFileMgr.getInst();
        if (fileMgr != null) {
            final Context c = USBFileMgr.getInst().getContext();
            if (c != null) {
                // Mlfs Uris set the time on the imported File; other Uris need uri2file to resolve
                // a filesystem path, so a content Uri without a DATA value cannot be updated and
                // returns false.
                if (USBFileMgr.isMlfs(uri)) {
                    final File file = USBFileMgr.create(uri);
                    DbgMgr.output("setLastModified - jp.co.calvero.io.File = " + file);
                    if (file != null) {
                        isOK = file.setLastModified(time);
                    }
                } else {
                    final java.io.File file = uri2file(uri, resolver);
                    DbgMgr.output("setLastModified - java.io.File  = " + file);
                    if (file != null) {
                        isOK = file.setLastModified(time);
                    }
                }
            }
        }
        DbgMgr.output("setLastModified -> " + isOK);

        return isOK;
    }

    /**
     * @param uri      uri
     * @param resolver ContentResolver
     * @return java.io.File
     */
    private static java.io.File uri2file(@NonNull final Uri uri, @Nullable final ContentResolver resolver) {
        java.io.File file = null;

        DbgMgr.output("uri2file( " + uri);

        final USBFileMgr fileMgr = USBFileMgr.getInst();
        if (fileMgr != null) {
            final Context c = USBFileMgr.getInst().getContext();
            if (c != null) {
                String path = null;
                String scheme = uri.getScheme();
                DbgMgr.output("uri2file  - scheme = " + scheme);
                // File Uris use their path directly, content Uris take the MediaStore DATA column
                // of the first row, and any other scheme gives null.
                if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    path = uri.getPath();
                } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    final String[] projection = {MediaStore.Video.Media.DATA};
                    final Cursor cursor = resolver.query(uri, projection, null, null, null);
                    DbgMgr.output("uri2file  - cursor = " + cursor);
                    if (cursor != null) {
                        final int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        // Both a first row and the DATA column must exist; a missing column gives
                        // index -1 and leaves path null.
                        if (cursor.moveToFirst() && index >= 0) path = cursor.getString(index);
                        cursor.close();
                    }
                }
                if (path != null) {
                    file = new java.io.File(path);
                }
            }
        }

        DbgMgr.output("uri2file - end -> " + file);

        return file;
    }


    /**
     * Passes 0 bytes so the total falls back to available() or 100.
     */
    private static long progress_init(@Nullable final InputStream in, @Nullable final String name) {
        return progress_init(in, name, 0);
    }

    /**
     * Picks the total for the start event: a positive bytes is used as it is; otherwise
     * in.available() if positive, else 100. For example, bytes 0 with available 4096 posts a total
     * of 4096, and with available 0 posts 100. The event carries offset 0 and the name.
     */
    private static long progress_init(@Nullable final InputStream in, @Nullable final String name, final long bytes) {

        long ret = bytes;
        long tmp = 0;

        if (ret <= 0) {
            ret = 100;
            if ((in != null)) {
                try {
                    tmp = in.available();
                    DbgMgr.output("is.available -> " + tmp);
                } catch (Exception e) {
                }
            }

            if (tmp > 0) {
                ret = tmp;
            }
        }

        EventServer.post(new EventTask.Progress2(0, ret, name));

        return ret;
    }

    /**
     * Posts the running offset with -1 as the total and a null name; the total and name are sent
     * only by progress_init.
     */
    private static void progress(final long payloadOffset) {
        EventServer.post(new EventTask.Progress2(payloadOffset, -1, null));
    }

    /**
     * Reads OpenableColumns.SIZE from the first row of a full-projection query; any exception,
     * including one from a null cursor, yields 0, which the callers treat as an unknown size.
     */
    private static long getDataSize(@NonNull final ContentResolver resolver, @NonNull final Uri uri) {
        long bytes = 0;
        try {
            final Cursor crContentCursor = resolver.query(uri, null, null, null, null);
            final int indexSize = crContentCursor.getColumnIndex(OpenableColumns.SIZE);
            if (crContentCursor.moveToFirst() && indexSize >= 0) bytes = crContentCursor.getLong(indexSize);
            crContentCursor.moveToFirst();
            crContentCursor.close();
        } catch (final Exception error) {
        }

        return bytes;
    }
}
