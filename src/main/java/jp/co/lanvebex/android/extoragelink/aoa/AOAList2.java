/*
 * An eager, filtered snapshot of a USB directory. build lists the child names and builds each item
 * through the filter. It collects the items in a collection from ContentOrder so a comparator can
 * order them, and adds up their sizes. The result is then copied into an ArrayList for indexed
 * access.
 */
package jp.co.lanvebex.android.extoragelink.aoa;

import android.net.Uri;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;
import jp.co.lanvebex.android.extoragelink.mountusb.DbgMgr;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;
import jp.co.calvero.io.File;

public class AOAList2 extends ContentList {
    private final Uri 			_uri;
    private final List<ContentItem>	_list;
    private final int			_total;
    private final long			_bytes;

    public AOAList2(final Uri uri, final List<ContentItem> list, final int total, final long bytes) {
        this._uri   = uri;
        this._list  = list;
        this._total = total;
        this._bytes = bytes;
    }

    @Override
    public Uri uri() {
        return _uri;
    }

    /**
     * The index is not checked; an index outside 0..count()-1 throws from ArrayList.get.
     */
    @Override
    public ContentItem get(final int index) {
        return _list.get(index);
    }

    @Override
    public int count() {
        return _list.size();
    }

    /**
     * The total is the raw number of entries before filtering, so it can be larger than count; for
     * example, 10 names with 4 passing the filter give total 10 and count 4.
     */
    @Override
    public int total() {
        return _total;
    }

    @Override
    public long bytes() {
        return _bytes;
    }

    static AOAList2 build(final Uri uri, final ContentFilter filter, final CancellationSignal cancel) {
        DbgMgr.output("AOAList2.build( " + uri);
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
        // A null filter passes a null comparator, so the order then depends only on
        // ContentOrder.build.
        final Comparator<ContentItem> comparator = null != filter ? filter.comparator() : null;
        final Collection<ContentItem> items = ContentOrder.build(comparator);
        int   total = list.length;
        long  bytes = 0;
        for (final String str : list) {
            // Cancellation is checked before each entry; a cancel returns the items gathered so
            // far instead of null, while total still reports the full listing length.
            if (null != cancel) {
                if (cancel.isCanceled()) {
                    break;
                }
            }
            if (null != str) {
                final Uri item = USBFileMgr.getUri(dir, str);
                if (null != item) {
                    final AOAItem content = AOAItem.build(item, filter);
                    if (null != content) {
                        items.add(content);
                        // Bytes add up only the items that passed the filter.
                        bytes += content.bytes();
                    }
                }
            }
        }
        // Copying into an ArrayList gives get by index whatever collection type ContentOrder
        // returned.
        return new AOAList2(uri, new ArrayList<>(items), total, bytes);
    }
}
