package jp.co.lanvebex.android.extoragelink.mountusb;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class Funcs {
    public static boolean checkStr(String str) {
        return str!=null && str.length()>0;
    }
    /**
     * The extension is the text after the last dot, and only when that dot is not the first
     * character and comes after the last slash. For example, "dir/a.JPG" gives "JPG", while
     * ".hidden" and "a.b/c" give null.
     */
    public static String getExt( String strFName ) {
        if( checkStr(strFName)) {
            int nPos = strFName.lastIndexOf(".");
            if( nPos>0 ) {
                int nPos2 = strFName.lastIndexOf("/");
                if( (nPos2<0) || (nPos2<nPos) ){
                    return strFName.substring(nPos+1);
                }
            }
        }
        return null;
    }
    /**
     * Returns the text after the last slash, so "a/b.txt" gives "b.txt"; a name without a slash,
     * an empty string or null is returned unchanged.
     */
    public static String getFName(String strFullPath) {
        if( checkStr(strFullPath)) {
            int nPos = strFullPath.lastIndexOf("/");
            if( nPos>=0 ) {
                return strFullPath.substring(nPos+1);
            }
        }
        return strFullPath;
    }
    public static boolean isPicture(String strFileName) {
        String strMimetype = getMimeType(strFileName);
        return strMimetype!=null && strMimetype.toLowerCase().indexOf("image")==0;
    }
    public static String getMimeType(String strFileName) {
        String strExt = getExt(strFileName);
        if( checkStr(strExt)) {
            // The extension is lowercased before the lookup, so "JPG" and "jpg" resolve to the
            // same type.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExt.toLowerCase());
            if( checkStr(mime) ) {
                return mime;
            }
        }
        // This is used when there is no extension or the map has no entry for it.
        return "application/*";
    }
    /**
     * Exceptions, including an interruption, are swallowed, so the method can return before lMS
     * has passed.
     */
    public static void sleep( long lMS ) {
        try {
            Thread.sleep(lMS);
        } catch( Exception ex ) {

        }
    }
    public final static long CHECK_TAP_TIME_DIF_MS = 3000;
    /**
     * True once at least 3000 ms have passed since the given time; for example, a tap at 10000
     * makes this true from 13000 on.
     */
    public static boolean checkTapTime( long lLastTapTimeMS ) {
        return lLastTapTimeMS+CHECK_TAP_TIME_DIF_MS <= System.currentTimeMillis();
    }
    public static boolean isJpn() {
        try {
            String strlang = Locale.getDefault().getLanguage();
            return strlang.equals("ja");
        }
        catch(Exception ex) {
        }
        return false;
    }
    public static long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }
    public static boolean isVoidStr(String str) {
        return str==null || str.length()<=0;
    }
    public static String getResString( int nResId, Context context ) {
        try {
            return context.getResources().getString(nResId);
        }
        catch( Exception ex ) {
            return null;
        }
    }
}
