/*
 * String helpers for paths: adding a trailing separator, joining, measuring byte length, and
 * comparing with optional case folding.
 */
package jp.co.lanvebex.android.extoragelink.util;

import java.io.File;

public class UtilPath {
    public static final int MAXLEN = 255;
    
    public static String getPath(String path, char sep) {
        int len;
        // A separator is added only when it is missing, so "a/b" with '/' gives "a/b/"; a null or
        // empty path gives null.
        if (path != null && (len = path.length()) > 0) {
            if (path.charAt(len - 1) != sep) path += sep;
        } else {
            path = null;
        }
        return path;
    }
    
    public static String getPath(File parent, String name) {
        File file = null;
        if (parent != null) {
            file = (name != null) ? new File(parent, name) : parent;
            return file.getPath();
        }
        return null;
    }
    
    public static int getLength(String path) {
        // Counts bytes in the platform default charset, which is UTF-8 on Android, so "あ" counts
        // as 3.
        return (path != null) ? path.getBytes().length : 0;
    }
    
    public static boolean equals(String path1, String path2, boolean icase) {
        boolean result = false;          
        if (path1 != null) {
            result = (icase) ? path1.equalsIgnoreCase(path2) : path1.equals(path2);
        }
        if (path1 == null &&
            path2 == null) result = true;
        
        return result;
    }
    
    public static boolean startsWith(String path1, String path2, boolean icase) {
        // path2 gets a trailing '/' so that only whole segments match. "/a/b/c" starts with "/a/b"
        // but "/a/bc" does not, and "/a/b" itself is too short to match.
        String path =   UtilPath.getPath(path2, '/');
        if ((path1 != null) && (path != null) && (path1.length() >= path.length())) {
            path1   =   path1.substring(0, path.length());
            return equals(path1, path, icase);
        }
        return false;
    }
}
