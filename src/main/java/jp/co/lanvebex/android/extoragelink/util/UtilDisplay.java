/*
 * Reads screen facts: the full physical display size, including the areas used by system bars, and
 * the orientation from the system-wide configuration rather than from an activity's own resources.
 */
package jp.co.lanvebex.android.extoragelink.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

public class UtilDisplay {
    public static Point getRealSize(Display display) {
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }
    
    public static int getOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }
}
