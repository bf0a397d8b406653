/*
 * An immutable ContentItem for an entry on USB (Mlfs) storage. Its type, name, time, size and
 * directory flag are read once, in build, from the file that USBFileMgr resolves. Later changes to
 * the file are not seen by an item that already exists.
 */
package jp.co.lanvebex.android.extoragelink.aoa;

import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;
import jp.co.calvero.io.File;

public class AOAItem extends ContentItem {
    private final Uri _uri;
    private final String _type;
    private final String _name;
    private final long   _time;
    private final long   _bytes;
    private final int    _flags;
    private final boolean _dir;

    public AOAItem(final Uri uri, final String type, final String name, final long time, final long bytes, final int flags, final boolean dir) {
        this._uri	= uri;
        this._type	= type;
        this._name	= name;
        this._time	= time;
        this._bytes	= bytes;
        this._flags	= flags;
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
    public int flags() { return _flags; }

    @Override
    public boolean isDirectory() { return _dir; }

    /**
     * Returns null when the URI is null or not Mlfs, when it cannot be resolved to a file, when
     * the file does not exist, or when the filter rejects it. A null filter accepts every entry,
     * directories included.
     */
    public static AOAItem build(final Uri uri, final ContentFilter filter) {
        DbgMgr.output("AOAItem build --- start "  + " \n" + uri);
        if (null == uri) {
            DbgMgr.output("AOAItem build --- end lull 3");
            return null;
        }
        if (!USBFileMgr.isMlfs(uri)) {
            DbgMgr.output("AOAItem build --- end lull 3");
            return null;
        }
        final File file = USBFileMgr.create(uri);
        if (null == file) {
            DbgMgr.output("AOAItem build --- end lull 3");
            return null;
        }
        if (!file.exists()) {
            DbgMgr.output("AOAItem build --- end lull 3");
            return null;
        }
        final String type  = UtilFile.getType(file);
        final String name  = file.getName();
        final long   time  = file.lastModified();
        final long   bytes = file.length();
        final boolean dir  = file.isDirectory();
        // Only isType and isTime are checked here; no other filter criteria are applied to the
        // item.
        if (null != filter) {
            if (!filter.isType(type)) {
                DbgMgr.output("AOAItem build --- end lull 1");
                return null;
            }
            if (!filter.isTime(time)) {
                DbgMgr.output("AOAItem build --- end lull 2");
                return null;
            }
        }
        DbgMgr.output("AOAItem build --- end new AOAItem()");
        // Items built here always have flags set to 0.
        return new AOAItem(uri, type, name, time, bytes, 0, dir);
    }
}
