/*
 * Reads Storage Access Framework document rows through a ContentResolver and turns them into
 * DocumentItem objects. query lists the children of a tree Uri. The getItem overloads read a row
 * at a cursor position, the single row of a document Uri, or the child whose display name matches.
 * getId reads a tree document's id. Every query here uses the COLUMN projection, and Column caches
 * that projection's indexes once per cursor so row reads skip name lookups.
 */
package jp.co.lanvebex.android.extoragelink.document;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import androidx.annotation.NonNull;

import jp.co.lanvebex.android.extoragelink.content.ContentFilter;
import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.content.ContentType;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;
import jp.co.lanvebex.android.extoragelink.util.UtilResolver;

class DocumentData
{
    /**
     * getColumnIndex returns -1 for a column the cursor lacks, so a cursor from another projection
     * can leave -1 in these fields.
     */
    static class Column
    {
        final int ID;
        final int TYPE;
        final int NAME;
        final int TIME;
        final int SIZE;
        final int FLAGS;

        Column(Cursor cursor)
        {
            ID = cursor.getColumnIndex(Document.COLUMN_DOCUMENT_ID);
            TYPE = cursor.getColumnIndex(Document.COLUMN_MIME_TYPE);
            NAME = cursor.getColumnIndex(Document.COLUMN_DISPLAY_NAME);
            TIME = cursor.getColumnIndex(Document.COLUMN_LAST_MODIFIED);
            SIZE = cursor.getColumnIndex(Document.COLUMN_SIZE);
            FLAGS = cursor.getColumnIndex(Document.COLUMN_FLAGS);
        }
    }

    /**
     * Projection used by query and by the single-document getItem, holding the same six columns
     * Column looks up.
     */
    private final static String[] COLUMN = new String[]
    {
        Document.COLUMN_DOCUMENT_ID,
        Document.COLUMN_MIME_TYPE,
        Document.COLUMN_DISPLAY_NAME,
        Document.COLUMN_LAST_MODIFIED,
        Document.COLUMN_SIZE,
        Document.COLUMN_FLAGS,
    };

    static Cursor query(@NonNull ContentResolver resolver, @NonNull Uri uri, CancellationSignal signal)
    {
        // Uses the Uri's last path segment as the parent document id, and the signal lets a caller
        // abort the query.
        final Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, uri.getLastPathSegment());
        // The caller owns the returned cursor and must close it, as the getItem overloads below do
        // in finally.
        final Cursor cursor = resolver.query(children, COLUMN, null, null, null, signal);
        return cursor;
    }

    static ContentItem getItem(Cursor cursor, Column column, int position, @NonNull Uri uri, boolean full, ContentFilter filter)
    {
        // Returns null when the position is outside the rows, for example position 5 on a 5-row
        // cursor.
        if (!cursor.moveToPosition(position))
            return null;

        final String id = cursor.getString(column.ID);
        final String type = cursor.getString(column.TYPE);
        final String name = cursor.getString(column.NAME);
        final long time = cursor.getLong(column.TIME);
        final long size = cursor.getLong(column.SIZE);
        final int flags = cursor.getInt(column.FLAGS);

        // A row whose MIME type or modification time the filter rejects yields null rather than an
        // item, so callers must skip nulls.
        if (filter != null)
        {
            if (!filter.isType(type) || !filter.isTime(time))
                return null;
        }

        // With full true the given Uri already names this document and is kept; otherwise the
        // child's Uri is built from the tree Uri and the row's document id.
        final Uri source = (full ? uri : DocumentsContract.buildDocumentUriUsingTree(uri, id));
        // Directory status comes from the MIME type alone, not from the flags column.
        final boolean dir = ContentType.isDir(type);

        return new DocumentItem(source, type, name, time, size, flags, dir);
    }

    static ContentItem getItem(@NonNull ContentResolver resolver, @NonNull Uri uri)
    {
        ContentItem item = null;
        Cursor cursor = null;

        // Any exception, including a null cursor reaching Column, is swallowed and null is
        // returned.
        try
        {
            // Queries the document Uri itself and reads its first row at position 0.
            cursor = resolver.query(uri, COLUMN, null, null, null);

            final Column column = new Column(cursor);
            item = getItem(cursor, column, 0, uri, true, null);
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return item;
    }

    static ContentItem getItem(@NonNull ContentResolver resolver, @NonNull Uri uri, @NonNull String name)
    {
        ContentItem item = null;
        Cursor cursor = null;

        try
        {
            cursor = query(resolver, uri, null);

            final DocumentData.Column column = new DocumentData.Column(cursor);
            final int count = (cursor != null ? cursor.getCount() : 0);

            // Linear scan over every child; the first row whose display name matches name under
            // UtilFile.equals, called with true, is returned.
            for (int i = 0; i < count; i++)
            {
                if (cursor.moveToPosition(i) && UtilFile.equals(name, cursor.getString(column.NAME), true))
                {
                    // full is false, so the item's Uri is the child document Uri built from the
                    // row's id.
                    item = DocumentData.getItem(cursor, column, i, uri, false, null);
                    break;
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return item;
    }

    static String getId(@NonNull ContentResolver resolver, @NonNull Uri uri)
    {
        String id = null;

        try
        {
            // Builds a document Uri from the tree Uri and its last segment, then reads its
            // document id column; any exception leaves id null.
            id = UtilResolver.getData(String.class, resolver, DocumentsContract.buildDocumentUriUsingTree(uri, uri.getLastPathSegment()),
                        Document.COLUMN_DOCUMENT_ID, null, null);
        }
        catch (Exception e)
        {
        }

        return id;
    }
}
