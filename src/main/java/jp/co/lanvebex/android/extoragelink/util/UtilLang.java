/*
 * Null-tolerant defaults: a null or empty string reads as empty, and a null Integer or Long reads
 * as 0.
 */
package jp.co.lanvebex.android.extoragelink.util;

@SuppressWarnings({ "unused" })
public class UtilLang {
    // The private constructor keeps the class from being instantiated.
    private UtilLang() {
    }
    
    public static boolean isEmpty(String text) {
        return (text == null || "".equals(text));
    }
    
    public static String nullToEmpty(String text) {
        return isEmpty(text) ? "" : text;
    }
    
    public static int nullTo0(Integer value) {
        return (value == null) ? 0 : value.intValue();
    }
    
    public static long nullTo0(Long value) {
    	return (value == null) ? 0 : value.longValue();
    }
}
