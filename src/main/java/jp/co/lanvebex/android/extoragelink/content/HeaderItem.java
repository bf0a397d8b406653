/*
 * An immutable ContentItem: the uri, type, name, time and bytes passed to the constructor are
 * stored once and returned unchanged by the getters.
 */
package jp.co.lanvebex.android.extoragelink.content;

import android.net.Uri;

public class HeaderItem extends ContentItem {

    private final Uri _uri;
    private final String _type;
    private final String _name;
    private final long _time;
    private final long _bytes;
    public HeaderItem(
            Uri uri,
            String type,
            String name,
            long time,
            long bytes
    ){
        _uri = uri;
        _type = type;
        _name = name;
        _time = time;
        _bytes = bytes;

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

    /**
     * No flags are ever reported, and isDirectory below is always false, so a header is never
     * treated as a folder whatever values it was built with.
     */
    @Override
    public int flags() {
        return 0;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }
}
