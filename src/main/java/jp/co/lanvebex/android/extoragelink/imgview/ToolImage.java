/*
 * Computes source and destination rectangles for drawing a bitmap into a target area, either
 * fitted whole (letterboxed) or cropped to fill it. The public wrappers take an int Rect or a
 * float RectF target and pass the bitmap size and target size to getDrawRect or
 * getDrawRect_noletterbox. Those two fill ui with the bitmap region to use and uo with a placement
 * relative to a target at the origin, which the wrapper then re-centres at the target's own
 * position.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class ToolImage {

    public static boolean getBmpDrawDstRect(Bitmap b , Rect r , Rect ui , RectF uo ){
        return getBmpDrawDstRect_selletter(b, r , ui , uo , true);
    }
    public static boolean getBmpDrawDstRect_noletter(Bitmap b , Rect r , Rect ui , RectF uo ){
        return getBmpDrawDstRect_selletter(b, r, ui,uo ,false);
    }
    /**
     * Returns false and leaves ui and uo unchanged when b or r is null, or when either size is not
     * positive. Example: bitmap 400x300 into (100,0,900,400) gives uo left 100+(800-533.3)/2 =
     * 233.3, right 766.7, top 0, bottom 400.
     */
    public static boolean getBmpDrawDstRect_selletter(Bitmap b , Rect r , Rect ui , RectF uo , boolean letterBox ){
        if(b == null
                || r == null ) return false;
        boolean ret=false;
        int wa = b.getWidth();
        int ha = b.getHeight();
        int wd = r.right - r.left;
        int hd = r.bottom - r.top;
        if(letterBox){
            if( ToolImage.getDrawRect(wa,ha,ui,uo,wd,hd)){
                float wo= (uo.right - uo.left);
                float ho= (uo.bottom - uo.top);
                // Centring is recomputed from uo's width and height in the target's coordinates,
                // replacing the origin-based offsets that getDrawRect set.
                uo.left = r.left + (wd - wo)/2.0f;
                uo.right = uo.left+ wo;
                uo.top = r.top + (hd - ho)/2.0f;
                uo.bottom = uo.top+ ho;
                ret=true;
            }
        }else{
            if( ToolImage.getDrawRect_noletterbox(wa,ha,ui,uo,wd,hd)){
                float wo= (uo.right - uo.left);
                float ho= (uo.bottom - uo.top);
                uo.left = r.left + (wd - wo)/2.0f;
                uo.right = uo.left+ wo;
                uo.top = r.top + (hd - ho)/2.0f;
                uo.bottom = uo.top+ ho;
                ret=true;
            }
        }
        return ret;
    }
    
    public static boolean getBmpDrawDstRect(Bitmap b , RectF r , Rect ui , RectF uo ){
        return getBmpDrawDstRect_selletter(b, r , ui , uo , true);
    }
    public static boolean getBmpDrawDstRect_noletter(Bitmap b , RectF r , Rect ui , RectF uo ){
        return getBmpDrawDstRect_selletter(b, r, ui,uo ,false);
    }
    public static boolean getBmpDrawDstRect_selletter(Bitmap b , RectF r , Rect ui , RectF uo , boolean letterBox ){
        if(b == null
                || r == null ) return false;
        boolean ret=false;
        int wa = b.getWidth();
        int ha = b.getHeight();
        // Target width and height are truncated to int (800.7 becomes 800), while the offset uses
        // the float left and top.
        int wd = (int)(r.right - r.left);
        int hd = (int)(r.bottom - r.top);
        if(letterBox){
            if( ToolImage.getDrawRect(wa,ha,ui,uo,wd,hd)){
                float wo= (uo.right - uo.left);
                float ho= (uo.bottom - uo.top);
                uo.left = r.left + (wd - wo)/2.0f;
                uo.right = uo.left+ wo;
                uo.top = r.top + (hd - ho)/2.0f;
                uo.bottom = uo.top+ ho;
                ret=true;
            }
        }else{
            if( ToolImage.getDrawRect_noletterbox(wa,ha,ui,uo,wd,hd)){
                float wo= (uo.right - uo.left);
                float ho= (uo.bottom - uo.top);
                uo.left = r.left + (wd - wo)/2.0f;
                uo.right = uo.left+ wo;
                uo.top = r.top + (hd - ho)/2.0f;
                uo.bottom = uo.top+ ho;
                ret=true;
            }
        }
        return ret;
    }


    /**
     * アスペクト比を保って表示領域に収まる描画矩形を求める
     */
    public static boolean getDrawRect(int wa, int ha,
                                      Rect ui, RectF uo,
                                      int wd, int hd) {
        // Returns false without touching ui or uo unless all sizes are positive and both rects are
        // given.
        boolean ret = false;

        if (ui != null
                && uo != null
                && wd > 0
                && hd > 0
                && wa > 0
                && ha > 0) {
            // 入力矩形 全領域
            ui.left = 0;
            ui.top = 0;
            ui.right = wa;
            ui.bottom = ha;


            float wqw , wqh;
            // Tests whether fitting to the full width keeps the height within hd; if not, it fits
            // to the height. Example: 400x300 into 800x400 gives 600 > 400, so the height is
            // fitted: width 533.3, left 133.3.
            if( (float) wd / (float) wa * (float) ha <= hd){
                wqw = wd;
                wqh = (float) wqw / (float) wa * (float) ha;
                uo.left = 0;
                uo.right = wqw;
                uo.top = (hd - wqh) / 2.0f;
                uo.bottom = uo.top + wqh;
            } else {
                wqh = hd;
                wqw = (float)hd/(float)ha * wa;
                uo.left = (wd - wqw) / 2.0f ;
                uo.right = uo.left + wqw;
                uo.top = 0;
                uo.bottom = hd;
            }
            ret = true;
        }

        return ret;
    }

    /**
     * 入力画像を切り抜いて表示領域全体に描画する矩形を求める
     */
    public static boolean getDrawRect_noletterbox(int wa, int ha,
                                                  Rect ui, RectF uo,
                                                  int wd, int hd) {
        // uo is always the whole target, and ui is trimmed symmetrically so the source matches the
        // target's aspect ratio.
        boolean ret = false;

        if (ui != null
                && uo != null
                && wd > 0
                && hd > 0
                && wa > 0
                && ha > 0) {
            // 入力矩形 全領域
            ui.left = 0;
            ui.top = 0;
            ui.right = wa;
            ui.bottom = ha;

            int oci;
            if( (float) wd / (float) wa * (float) ha >= hd){
                // 横にあわせる
                uo.left = 0;
                uo.right = wd;
                uo.top = 0;
                uo.bottom = hd;
                // 縦方向を切り抜く
                oci = (int)((float)ha - (float)hd / ((float)wd / (float)wa));
                oci /= 2;
                ui.top =  + oci;
                ui.bottom = ha- oci;

            } else {
                uo.left = 0 ;
                uo.right = wd;
                uo.top = 0;
                uo.bottom = hd;
                // 横方向を切り抜く
                oci = (int)((float)wa - (float)wd / ((float)hd / (float)ha));
                oci /= 2;
                ui.left =  + oci;
                ui.right = (wa - oci);

            }
            ret = true;
        }

        return ret;
    }

}
