/*
 * ContentList that reads items lazily from an open children cursor, building each item on get
 * instead of copying rows. It owns the cursor: close closes it, after which get returns null and
 * count returns 0. There is no filtering or sorting, total equals count, and bytes is -1 because
 * sizes are never summed.
 */
package jp.co.lanvebex.android.extoragelink.document;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentList;

class DocumentList1
    extends ContentList
{
    private final Uri _uri;
    private final Cursor _cursor;
    private final DocumentData.Column _column;

    private DocumentList1(@NonNull Uri uri, @NonNull Cursor cursor)
    {
        _uri = uri;
        _cursor = cursor;
        // Column indexes are captured once while the cursor is open and reused by every get.
        _column = new DocumentData.Column(cursor);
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
        // Each call repositions the shared cursor, and an out-of-range position yields null rather
        // than an exception.
        return (!_cursor.isClosed() ? DocumentData.getItem(_cursor, _column, position, _uri, false, null) : null);
    }

    @Override
    public int count()
    {
        return (!_cursor.isClosed() ? _cursor.getCount() : 0);
    }

    @Override
    public int total()
    {
        return count();
    }

    @Override
    public long bytes()
    {
        return -1;
    }

    @Override
    public void close()
    {
        if (!_cursor.isClosed())
            _cursor.close();
    }

    @NonNull
    static DocumentList1 build(@NonNull Uri uri, @NonNull Cursor cursor)
    {
        return new DocumentList1(uri, cursor);
    }
}
