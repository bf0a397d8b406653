/*
 * Stand-in for androidx.percentlayout (not served by any registry): the part fragment/Top uses.
 */
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    /**
     * Fractions of the parent's size (0.48 = 48 %); a negative value leaves the child's own size
     * or margin as it is.
     */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
    }
}
