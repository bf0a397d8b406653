/*
 * Immutable ContentItem holding the values DocumentData.getItem read from one document row. Each
 * accessor returns the field set in the constructor, and nothing is re-queried afterwards.
 */
package jp.co.lanvebex.android.extoragelink.document;

import android.net.Uri;

import androidx.annotation.NonNull;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;

class DocumentItem
    extends ContentItem
{
    private final Uri _uri;
    private final String _type;
    private final String _name;
    private final long _time;
    /**
     * Taken from the size column; DocumentList2 sums these values into its bytes total.
     */
    private final long _bytes;
    private final int _flags;
    /**
     * Computed by DocumentData from the MIME type through ContentType.isDir, not from the flags
     * value.
     */
    private final boolean _dir;

    DocumentItem(@NonNull Uri uri, @NonNull String type, @NonNull String name, long time, long bytes, int flags, boolean dir)
    {
        _uri = uri;
        _type = type;
        _name = name;
        _time = time;
        _bytes = bytes;
        _flags = flags;
        _dir = dir;
    }

    @NonNull
    @Override
    public Uri uri()
    {
        return _uri;
    }

    @NonNull
    @Override
    public String type()
    {
        return _type;
    }

    @NonNull
    @Override
    public String name()
    {
        return _name;
    }

    @Override
    public long time()
    {
        return _time;
    }

    @Override
    public long bytes()
    {
        return _bytes;
    }

    @Override
    public int flags()
    {
        return _flags;
    }

    @Override
    public boolean isDirectory()
    {
        return _dir;
    }
}
