/*
 * A lazy, unfiltered view of a USB directory. It keeps only the raw child names and builds an
 * AOAItem for an index when get is called, with no sorting and no size total. This keeps building
 * it cheap, but each get does a fresh lookup.
 */
package jp.co.lanvebex.android.extoragelink.aoa;

import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.calvero.io.File;

public class AOAList1 extends ContentList {
    private final Uri		_uri;
    private final File 	_dir;
    private final String[]	_list;

    public AOAList1(final Uri uri, final File dir, final String[] list) {
        this._uri  = uri;
        this._dir  = dir;
        this._list = list;
    }

    @Override
    public Uri uri() {
        return _uri;
    }

    /**
     * Resolves the directory again from _uri on every call instead of using _dir, and rebuilds the
     * item each time. It returns null for an index out of range, a null name, an unresolvable
     * child, or a child that no longer exists.
     */
    @Override
    public ContentItem get(int index) {
        ContentItem item = null;
        final File dir = USBFileMgr.create(_uri);
        if ((null != dir) &&
                (0 <= index) &&
                (index < _list.length)) {
            final String str = _list[index];
            if (null != str) {
                final Uri uri = USBFileMgr.getUri(dir, str);
                if (null != uri) {
                    item = AOAItem.build(uri, null);
                }
            }
        }
        return item;
    }

    /**
     * The count includes every listed name, so get can still return null for some indexes below
     * count.
     */
    @Override
    public int count() {
        return _list.length;
    }

    @Override
    public int total() {
        return count();
    }

    /**
     * -1 means the size was not computed, because items are only built on demand.
     */
    @Override
    public long bytes() {
        return -1L;
    }

    /**
     * Returns null for a null or non-Mlfs URI, a directory that cannot be resolved, or a listing
     * that fails. An empty directory gives a list with count 0, not null.
     */
    static AOAList1 build(final Uri uri) {
        if (null == uri) {
            return null;
        }
        if (!USBFileMgr.isMlfs(uri)) {
            return null;
        }
        final File dir = USBFileMgr.create(uri);
        if (null == dir) {
            return null;
        }
        final String[] list = USBFileMgr.list(dir);
        if (null == list) {
            return null;
        }
        return new AOAList1(uri, dir, list);
    }
}
