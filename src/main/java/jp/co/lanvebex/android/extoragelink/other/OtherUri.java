/*
 * Classifies URIs by their string form. A content URI with a /document/ segment counts as a
 * document, and every non-null URI counts as a file, so callers must test isDocument first.
 */
package jp.co.lanvebex.android.extoragelink.other;

import android.net.Uri;

import java.util.regex.Pattern;

class OtherUri {

    //######################################################################
    private static class Compile {

        static final Pattern DOCUMENT
                = Pattern.compile("^content://.+/document/.+");
    }

    //######################################################################
    private static boolean is(Pattern compile, Uri uri) {

        // A null URI never matches.
        return (uri != null)
                ? compile.matcher(uri.toString()).matches()
                : false;
    }

    //######################################################################
    public static boolean isDocument(Uri uri) {
        return is(Compile.DOCUMENT, uri);
    }

    public static boolean isFile(Uri uri) {

        if (uri == null)
            return false;

        return true;
    }

}
