/*
 * Captures a java.io.File's Uri, type, name, modification time, size and directory flag once, in
 * build, and serves them as a ContentItem; later changes to the file do not show. flags is always
 * 0.
 */
package jp.co.lanvebex.android.extoragelink.file;

import android.net.Uri;

import java.io.File;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;

/**
 * Snapshot of one file's attributes, taken when build runs.
 */
class FileItem extends ContentItem {
    private final Uri _uri;
    private final String _type;
    private final String _name;
    private final long   _time;
    private final long   _bytes;
    private final boolean _dir;

    FileItem(final Uri uri, final String type, final String name, final long time, final long bytes, final boolean dir) {
        this._uri	= uri;
        this._type	= type;
        this._name	= name;
        this._time	= time;
        this._bytes	= bytes;
        this._dir	= dir;
    }

    @Override
    public Uri uri() {
        return _uri;
    }

    @Override
    public String type() {
        return _type;
    }

    @Override
    public String name() {
        return _name;
    }

    @Override
    public long time() {
        return _time;
    }

    @Override
    public long bytes() {
        return _bytes;
    }

    @Override
    public int flags() { return 0; }

    @Override
    public boolean isDirectory() { return _dir; }

    /**
     * Returns null when the file does not exist, or when a non-null filter rejects its type or
     * time.
     */
    static FileItem build(final File file, final ContentFilter filter) {
        // A null or missing file gives null before type or time is read.
        if (null == file || !file.exists()) {
            return null;
        }
        final String type = UtilFile.getType(file);
        final long   time = file.lastModified();
        if (null != filter) {
            // Type and time are tested before the item is made, so a rejected file is skipped by
            // FileList.build.
            if (!filter.isType(type) || !filter.isTime(time)) {
                return null;
            }
        }
        return new FileItem(Uri.fromFile(file), type, file.getName(), time, file.isDirectory() ? 0L : file.length(), file.isDirectory());
    }
}
