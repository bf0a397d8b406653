/*
 * Immutable ContentItem that stores the URI, MIME type, name, modification time and byte size
 * given to its constructor and returns them unchanged. OtherDocument and OtherFile are its only
 * creators in this package.
 */
package jp.co.lanvebex.android.extoragelink.other;

import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;

class OtherItem extends ContentItem {

    //######################################################################
    private final Uri _uri;
    private final String _type;
    private final String _name;
    /**
     * Both stay 0 when the item is built by OtherFile, which has no timestamp or size to pass.
     */
    private final long _time;
    private final long _bytes;

    //######################################################################
    OtherItem (
            Uri uri,
            String type,
            String name,
            long time,
            long bytes) {
        super();

        _uri = uri;
        _type = type;
        _name = name;
        _time = time;
        _bytes = bytes;
    }

    //######################################################################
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
    public int flags() {
        // These items never carry any flags.
        return 0;
    }

    @Override
    public boolean isDirectory() {
        // Always a file: OtherDocument filters out directories before constructing one, while
        // OtherFile does no such check.
        return false;
    }
}
