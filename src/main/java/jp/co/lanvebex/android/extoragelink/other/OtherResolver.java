/*
 * Chooses how to describe a URI: document URIs go to OtherDocument, any other non-null URI goes to
 * OtherFile, and a null URI yields null.
 */
package jp.co.lanvebex.android.extoragelink.other;

import android.content.Context;
import android.net.Uri;

import jp.co.lanvebex.android.extoragelink.content.ContentItem;

public class OtherResolver {
    public static ContentItem getItem(
            Context context,
            Uri uri) {

        if          (OtherUri.isDocument(uri)) {
            return OtherDocument.getItem(context, uri);

        } else if   (OtherUri.isFile(uri)) {
            return OtherFile.getItem(context, uri);
        }

        // Reached only for a null URI, because isFile accepts every non-null URI.
        return null;
    }
}
