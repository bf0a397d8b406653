/*
 * Lists one directory once: build calls listFiles, turns each entry into a FileItem through the
 * filter, gathers them in the Collection that ContentOrder.build gives for the filter's
 * comparator, and copies that into a fixed list. count and get then read that list, and total and
 * bytes are fixed at build time too.
 */
package jp.co.lanvebex.android.extoragelink.file;

import android.net.Uri;
import android.os.CancellationSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;

/**
 * Listing whose items are built, filtered and ordered up front in build.
 */
class FileList extends ContentList {
    private final Uri 			_uri;
    private final List<ContentItem>	_list;
    /**
     * Number of entries listFiles returned, kept or not.
     */
    private final int			_total;
    private final long			_bytes;

    private FileList(final Uri uri, final List<ContentItem> list, final int total, final long bytes) {
        this._uri   = uri;
        this._list  = list;
        this._total = total;
        this._bytes = bytes;
    }

    @Override
    public Uri uri() {
        return _uri;
    }

    @Override
    public ContentItem get(final int index) {
        return _list.get(index);
    }

    @Override
    public int count() {
        return _list.size();
    }

    @Override
    public int total() {
        return _total;
    }

    @Override
    public long bytes() {
        return _bytes;
    }

    /**
     * total is the raw entry count; bytes sums only the kept items. Returns null when the folder
     * cannot be listed.
     */
    static FileList build(final Uri uri, final File dir, final ContentFilter filter, final CancellationSignal cancel) {
        final File[] list = dir.listFiles();
        if (null == list) {
            return null;
        }
        // With no filter the comparator is null, and ContentOrder.build decides the order.
        final Comparator<ContentItem> comparator = null != filter ? filter.comparator() : null;
        final Collection<ContentItem> items = ContentOrder.build(comparator);
        long bytes = 0;
        for (final File file : list) {
            // Cancelling stops early but still returns a list: 10 entries cancelled after 3 give
            // count at most 3 and total 10.
            if (null != cancel && cancel.isCanceled()) {
                break;
            }
            final FileItem content = FileItem.build(file, filter);
            if (null != content) {
                items.add(content);
                // Directories add 0, since FileItem gives them 0 bytes.
                bytes += content.bytes();
            }
        }
        // The copy gives get index access in the collection's iteration order.
        return new FileList(uri, new ArrayList<>(items), list.length, bytes);
    }
}
