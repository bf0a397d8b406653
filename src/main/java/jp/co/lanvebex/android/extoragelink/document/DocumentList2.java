/*
 * ContentList that copies a children cursor into memory. build reads each row through
 * DocumentData.getItem with the filter, adds the kept items to a collection from
 * ContentOrder.build given the filter's comparator, and totals their sizes. The cursor is neither
 * kept nor closed here, so the caller still owns it.
 */
package jp.co.lanvebex.android.extoragelink.document;

import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;
import jp.co.lanvebex.android.extoragelink.content.ContentOrder;

public class DocumentList2
    extends ContentList
{
    private final Uri _uri;
    private final List<ContentItem> _list;
    /**
     * Row count before filtering, so total() can exceed count(): 10 rows with 3 rejected gives
     * total 10 and count 7.
     */
    private final int _total;
    /**
     * Sum of bytes() over the kept items only.
     */
    private final long _bytes;

    public DocumentList2(@NonNull Uri uri, @NonNull List<ContentItem> list, int total, long bytes)
    {
        _uri = uri;
        _list = list;
        _total = total;
        _bytes = bytes;
    }

    @NonNull
    @Override
    public Uri uri()
    {
        return _uri;
    }

    @Override
    public ContentItem get(int position)
    {
        // For the list made by build this is an ArrayList, so positions outside 0..count()-1 throw
        // IndexOutOfBoundsException.
        return _list.get(position);
    }

    @Override
    public int count()
    {
        return _list.size();
    }

    @Override
    public int total()
    {
        return _total;
    }

    @Override
    public long bytes()
    {
        return _bytes;
    }

    static DocumentList2 build(@NonNull Uri uri, @NonNull Cursor cursor, ContentFilter filter, CancellationSignal signal)
    {
        final DocumentData.Column column = new DocumentData.Column(cursor);
        final Collection<ContentItem> collection = ContentOrder.build((filter != null ? filter.comparator() : null));
        final int count = cursor.getCount();
        long bytes = 0;

        // Stops early once the signal is cancelled; the list then holds only the rows read so far,
        // while total still reports the full row count.
        for (int i = 0; (i < count) && ((signal == null) || !signal.isCanceled()); i++)
        {
            final ContentItem item = DocumentData.getItem(cursor, column, i, uri, false, filter);

            if (item != null)
            {
                collection.add(item);
                bytes += item.bytes();
            }
        }

        // Copies the ordered collection into an ArrayList so get(position) is indexed in that
        // order.
        return new DocumentList2(uri, new ArrayList<ContentItem>(collection), count, bytes);
    }
}
