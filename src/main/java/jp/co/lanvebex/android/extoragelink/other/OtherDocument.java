/*
 * Builds a ContentItem for a document-style URI from what DocumentFile reports: MIME type, display
 * name, last-modified time and length. It returns null when the URI cannot be wrapped or points to
 * a directory.
 */
package jp.co.lanvebex.android.extoragelink.other;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;

class OtherDocument {

    //######################################################################
    static ContentItem getItem(Context context, Uri uri) {

        DocumentFile file = DocumentFile.fromSingleUri(context, uri);
        if (file == null)           return null;
        // Directories are rejected here because OtherItem always reports isDirectory as false.
        if (file.isDirectory())     return null;

        String type = file.getType();
        String name = file.getName();
        long time = file.lastModified();
        long bytes = file.length();

        return new OtherItem(uri, type, name, time, bytes);
    }

}
