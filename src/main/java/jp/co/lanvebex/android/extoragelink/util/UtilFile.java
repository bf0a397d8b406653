/*
 * File naming, MIME-type and image-orientation helpers. The regex pair in Compile splits a name at
 * its last dot, and getBase, getExt, getType and the getName overloads all build on that split.
 * The two getType overloads apply the same extension-to-MIME lookup to a java.io.File and to the
 * other File type. The two rotation methods read the EXIF orientation, either through the content
 * resolver or, for uris that USBFileMgr accepts, through an AOAInputStream.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.lanvebex.android.extoragelink.mountusb.AOAInputStream;
import jp.co.lanvebex.android.extoragelink.mountusb.USBFileMgr;

public class UtilFile {
    /**
     * Holding the patterns in a nested class means they are compiled only when one of them is
     * first used.
     */
    private static class Compile {
        /**
         * The greedy (.+) makes the split fall on the last dot, so "a.b.txt" gives base "a.b" and
         * extension "txt". A lone leading dot, as in ".bashrc", does not match, which leaves the
         * whole name as the base and a null extension; "a." gives an empty extension.
         */
        static final Pattern BASE = Pattern.compile("(.+)\\..*$");
        static final Pattern EXT  = Pattern.compile(".+\\.(.*)$" );
    }
    
    /**
     * ファイル種別取得(java.io.File版)
     */
    public static String getType(File file) {
    	// A null file, or a name whose lowercased extension MimeTypeMap does not know, falls back
    	// to application/octet-stream. "Photo.JPG" is looked up as "jpg" and gives image/jpeg.
    	String type = "application/octet-stream";
    	if (file != null) {
    		if (file.isDirectory()) {
    			type = DocumentsContract.Document.MIME_TYPE_DIR;
    		} else {
    			String ext = getExt(file.getName());
    			String mimeType = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    			if (TextUtils.isEmpty(mimeType)) {
    				type = "application/octet-stream";		
    			} else {
    				type = mimeType;		
    			}
    			
    		}
    	}
    	return type;
    }
    
    /**
     * ファイル種別取得(メディア社のFileクラス版)
     */
    public static String getType(jp.co.calvero.io.File file) {
    	// Uses the same rules as the java.io.File overload, applied to the other File type.
    	String type = "application/octet-stream";
    	if (file != null) {
    		if (file.isDirectory()) {
    			type = DocumentsContract.Document.MIME_TYPE_DIR;
    		} else {
    			String ext = getExt(file.getName());
    			String mimeType = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    			if (TextUtils.isEmpty(mimeType)) {
    				type = "application/octet-stream";		
    			} else {
    				type = mimeType;		
    			}
    			
    		}
    	}
    	return type;
    }
    
    /**
     * Appends an extension only when the name has none, taking it from MimeTypeMap. ("scan",
     * "image/png") gives "scan.png", while "scan.jpg" or an unknown type leaves the name
     * unchanged.
     */
    public static String getName(String name, String type) {
        String ext = getExt(name);
        if (TextUtils.isEmpty(ext)) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (!TextUtils.isEmpty(ext)) name += "." + ext;
        }
        return name;
    }
    
    public static String getName(String text, long time, DateFormat format, String type) {
        // A null prefix is treated as empty, so the name becomes just the UtilTime text for time
        // in format, with the extension for type added.
        return getName(((text != null) ? text : "") + UtilTime.getText(time, format), type);
    }
    
    /**
     * With extend true, suffix goes after the whole base: ("a.txt", "_1") gives "a.txt_1". With
     * extend false, suffix goes before the extension: "a_1.txt", or "a_1" when base has no
     * extension. A null base gives null.
     */
    public static String getName(String base, String suffix, boolean extend) {
        String text = null;
        if (extend) {
            if (base != null) text = base + suffix;
        } else {
            String name = getBase(base);
            String kind = getExt (base);
            
            if (name != null) {
                text = name + suffix;      
                if (kind != null) {
                    text += '.';
                    text += kind;
                }
            }
        }
        
        return text;
    }
    
    public static String getBase(String base) {
        if (base != null) {
            Matcher m = Compile.BASE.matcher(base);
            if (m.matches()) base = m.group(1);
        }
        
        return base;
    }
    
    public static String getExt(String base) {
        String ext = null;
        if (base != null) {
            Matcher m = Compile.EXT.matcher(base);
            if (m.matches()) ext = m.group(1);
        }
        
        return ext;
    }
    
    /**
     * Two nulls are equal, while a null against a non-null is not, whichever side the null is on.
     */
    public static boolean equals(String string1, String string2, boolean icase) {
        boolean result = false;
        
        if (string1 != null) {
            result = icase ? string1.equalsIgnoreCase(string2) : string1.equals(string2);
        }
        if (string1 == null &&
            string2 == null) result = true;
        
        return result;
    }
    
    public static boolean create(File file, boolean dir) {
        boolean result = false;
        
        if (dir) {
            // mkdir creates only the last level and returns false if the directory exists or its
            // parent is missing. createNewFile returns false if the file exists, and an
            // IOException also yields false.
            result = file.mkdir();
        } else {
            try {
                result = file.createNewFile();
            } catch (IOException ignore) {}
        }
        
        return result;
    }
    
    /**
     * 画像の回転状態取得
     */
    public static float rotationForImage(Context context, Uri uri) {
        float rotation = 0;
        
        if (uri == null) return rotation;
        
        // 回転状態を取得
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) { return rotation; }
            BufferedInputStream bufInput = new BufferedInputStream(in);
            ExifInterface exif = new ExifInterface(bufInput);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Orientation values other than the three rotations, flipped ones included, keep 0.
            // Any exception while opening or parsing is swallowed and also gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotation = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotation = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotation = 270;
                    break;
                }
            }
            
        } catch (IOException e) {
        } catch (Exception e1) {
        } finally {
            // Closes the resolver stream on every path out of the try.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        
        return rotation;
    }

    /**
     * 画像の回転状態取得(AOA用)
     */
    public static float rotationForImageAoa(Context context, Uri uri) {
        float rotation = 0;
        
        if (uri == null) return rotation;
        // Only uris that USBFileMgr.isMlfs accepts are read, and only when USBFileMgr.create
        // yields a file; otherwise the result is 0.
        if (!USBFileMgr.isMlfs(uri)) return rotation;
        
        jp.co.calvero.io.File file = USBFileMgr.create(uri);
        if (file == null) return rotation;
        
        // 回転状態を取得
        AOAInputStream in = null;
        BufferedInputStream bufInput = null;
        try {
            in = new AOAInputStream(file);
            bufInput = new BufferedInputStream(in);
            ExifInterface exif = new ExifInterface(bufInput);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotation = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotation = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotation = 270;
                    break;
                }
            }
            
        } catch (IOException e) {
        } catch (Exception e1) {
        } finally {
            // The buffered wrapper is closed before the AOAInputStream it wraps, and close errors
            // on either are ignored.
            if (bufInput != null) {
                try {
                    bufInput.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        
        return rotation;
    }
}
