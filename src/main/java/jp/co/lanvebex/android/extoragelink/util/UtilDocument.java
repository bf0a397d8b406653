/*
 * Splits document ids of the form volume:path. For "primary:DCIM/a.jpg", getVolume gives
 * "primary", repeated getParentId gives "primary:DCIM" and then "primary:", and getFile gives
 * /DCIM/a.jpg with the volume dropped.
 */
package jp.co.lanvebex.android.extoragelink.util;

import java.io.File;

public class UtilDocument {
    public static String getVolume(String id) {
        int pos;
        return (pos = id.indexOf(':')) >= 0 ? id.substring(0, pos) : null;
    }
    
    public static String getParentId(String id) {
        int pos;
        String pid;
        if      ((pos = id.lastIndexOf('/')) > 0) pid = id.substring(0, pos);
        else if ((pos = id.indexOf(':'))     > 0) pid = id.substring(0, pos + 1);
        else                                      pid = null;
        
        return pid;
    }
    
    public static File getFile(String id) {
        int pos;
        if((pos = id.indexOf(':')) >= 0) {
            id = File.separator + id.substring(pos + 1);
        }
        
        return new File(id);
    }
}
