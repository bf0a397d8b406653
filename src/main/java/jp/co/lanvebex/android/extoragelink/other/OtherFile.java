/*
 * Builds a ContentItem for a non-document URI from only the resolver's MIME type and the URI's
 * last path segment, passed through UtilFile.getName with that type; time and byte size are left
 * at 0.
 */
package jp.co.lanvebex.android.extoragelink.other;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;
import jp.co.lanvebex.android.extoragelink.util.UtilFile;

class OtherFile {

    //######################################################################
    static ContentItem getItem(Context context, Uri uri) {

        String type = context.getContentResolver().getType(uri);
        String name = uri.getLastPathSegment();
        name = UtilFile.getName(name, type);

        return new OtherItem(uri, type, name, 0, 0);
    }

}
