/*
 * Package-wide constants: a debug switch, the content URI prefix for mlfs sources, command ids,
 * and operating modes with MODE_UNKNOWN as -1.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

public class Def {

    public static final boolean DBGMODE = true;

    public static final String URIMLFS = "content://mlfs";

    public final static int COMMAND_UNKNOWN = 0;
    public final static int COMMAND_AOASDK_INITED = 100;
    public final static int COMMAND_SHOWTOAST = 110;

    public static final int MODE_UNKNOWN = -1;

    public static final int MODE_FILE = 0;
    public static final int MODE_OTG = 1;
    public static final int MODE_AOA = 2;
}
