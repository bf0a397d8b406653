/*
 * Classifies a Uri by matching its whole string form against three fixed patterns: a content URI
 * with /tree/ in its path, a content URI under the media authority, or a file URI.
 */
package jp.co.lanvebex.android.extoragelink.content;

import android.net.Uri;

import java.util.regex.Pattern;

public class ContentUri {

    private static class Compile {
        static final Pattern DOCUMENT = Pattern.compile("^content://.+/tree/.+");
        static final Pattern MEDIA    = Pattern.compile("^content://media/.+");
        static final Pattern FILE     = Pattern.compile("^file://.+");
    }

    private static boolean is(Pattern pattern, Uri uri){
        // A null uri gives false for every kind instead of an error.
        return uri != null ? pattern.matcher(uri.toString()).matches() : false;
    }


    public static boolean isDocument(Uri uri){
        return is(Compile.DOCUMENT, uri);
    }
    public static boolean isMedia(Uri uri){
        return is(Compile.MEDIA, uri);
    }
    public static boolean isFile(Uri uri){
        return is(Compile.FILE, uri);
    }
}
