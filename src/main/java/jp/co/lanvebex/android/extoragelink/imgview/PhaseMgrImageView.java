/*
 * Runs an image viewer phase that shows the loader's current image next to its previous and next
 * neighbours. It supports pinch and double-tap zoom, panning, and a horizontal swipe to change
 * page. Touch input goes first to the scale and double-tap detectors created by
 * COMMAND_INITPHASEMGR. It then goes to a drag state machine that either pans mRectView or, once
 * an image edge is pulled past the screen, switches to page mode and drives mOffsetX. onUpdate
 * refreshes each slot's size and load flag from the loader, and after release keeps pushing a
 * nonzero offset until it passes a full screen width, when changeCurrent moves the index with
 * wraparound. onDrawGrp records the screen size that the reset and clamping code relies on, paints
 * the incoming neighbour, and draws the base image clipped to its own shifted slot.
 */
package jp.co.lanvebex.android.extoragelink.imgview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.extoragelink.R;
import jp.co.lanvebex.android.extoragelink.mountusb.Funcs;

/**
 * 画像ビュワー Mgr
 */

public class PhaseMgrImageView extends PhaseMgrBase {
    /**
     * 固有の初期化
     */
    public PhaseMgrImageView(AppData appData) {
        super(appData, AppStatics.PHASE_IMAGEVIEW);
        // The text drawn by drawNofile wherever a slot has no bitmap to show.
        mTextNofile = Funcs.getResString(R.string.loading,appData.getContext());
    }

    private Paint mPaint=new Paint();
    private RectF mRectF1 = new RectF();
    private RectF mRectFDst = new RectF();
    private Rect mRect1 = new Rect();
    private Rect mRectArea = new Rect();

    private Rect mRectSrc = new Rect();

    /**
     * Filled by the loader in updateImgInfo; getBmp uses mImgInfo1 so the two callers never share
     * a holder.
     */
    private ImageLoader.ImgInfo mImgInfo = new ImageLoader.ImgInfo();
    private ImageLoader.ImgInfo mImgInfo1 = new ImageLoader.ImgInfo();

    /**
     * Drag state for one touch: the start point, a copy of mRectView taken at ACTION_DOWN, and
     * mStartPageMove, which decides whether moves pan the image or slide the page.
     */
    public class ImgTouchInfo extends TouchInfo{
        // タッチパネル関連.座標
        public float mPosX0=0;
        public float mPosY0=0;
        public float mPosX=0;
        public float mPosY=0;
        public RectF mRectView0 = new RectF();
        public boolean mStartPageMove=false;
        public boolean mScaling = false;
        /**
         * Leaves mScaling and mRectView0 alone, so a reset during a pinch does not end the pinch.
         */
        public void reset(){
            mPosX0=0;
            mPosY0=0;
            mPosX=0;
            mPosY=0;
            mStartPageMove=false;
            super.reset();
        }
    }
    /**
     * Size and load flag for one of the three slots; mLoaded becomes true only when the loader
     * returns a non-null bitmap.
     */
    public class OneImgInfo{
        public int mWidthImage = 0;
        public int mHeightImage = 0;
        public boolean mLoaded = false;
        public int getWidthImage() {
            return mWidthImage;
        }
        public int getHeightImage() {
            return mHeightImage;
        }
        public void setImageSize(int width , int height){
            mWidthImage = width;
            mHeightImage = height;
        }
        public void reset(){
            mWidthImage=0;
            mHeightImage=0;
            mLoaded=false;
        }
    }
    /**
     * Shared view geometry: mRectView is where the base image is drawn (full screen when not
     * zoomed), mRectView0 is the rectangle a scale starts from, and mOffsetX is the horizontal
     * page-swipe shift.
     */
    public class ImgViewInfo {
        public int mOffsetX = 0;
        public List<OneImgInfo> mImageInfoList = new ArrayList<OneImgInfo>();
        public RectF mRectView = new RectF();
        public RectF mRectView0 = new RectF();
        public boolean mcanScale=false;
        public ImgViewInfo(){
            mImageInfoList.add(new OneImgInfo()); // prev
            mImageInfoList.add(new OneImgInfo()); // base
            mImageInfoList.add(new OneImgInfo()); // next
        }
        public void resetImageInfo(){
            mOffsetX = 0;
            // Uses the size recorded by the last onDrawGrp, so before the first draw this gives a
            // zero-width rect, and onUpdate then resets again on every tick until a real size is
            // known.
            mRectView.set(0,0,mScreenWidth,mScreenHeight);
            mRectView0.set(mRectView);

            getOneImgInfo(PhaseMgrImageView.POS_TYPE_PREV).reset();
            getOneImgInfo(PhaseMgrImageView.POS_TYPE_BASE).reset();
            getOneImgInfo(PhaseMgrImageView.POS_TYPE_NEXT).reset();
        }
        public void initScale(){
            mRectView0.set(mRectView);
        }
        /**
         * Maps the POS_TYPE constants to list slots 0 to 2; any other value returns null.
         */
        public OneImgInfo getOneImgInfo(int type){
            switch (type){
                case POS_TYPE_PREV : return mImageInfoList.get(0);
                case POS_TYPE_BASE : return mImageInfoList.get(1);
                case POS_TYPE_NEXT : return mImageInfoList.get(2);
            }
            return null;
        }
    }
    private ImgTouchInfo mImgTouchInfo = new ImgTouchInfo();
    private ImgViewInfo mImgViewInfo = new ImgViewInfo();
    /**
     * Set only in onDrawGrp, so these stay 0 until the first frame is drawn.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    /**
     * Raised when the draw width changes; that frame paints only the background, and the next
     * onUpdate rebuilds the view geometry.
     */
    private boolean mFlagUpdateScreen= false;

    private String mTextNofile = "";

    // 現在の画像ページ番号
    private long mPageNumUpdateTime = 0;
    /**
     * Copy of the loader's current index, taken in init and updated by changeCurrent.
     */
    private int mCurrentIndex_buf = -1;


    /**
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    public boolean init() {
        mCurrentIndex_buf = mAppData.getImageLoader().getCurrentIndex();
        return true;
    }


    /**
     * アプリ固有の引数実行
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    public int onCommand(int kind, int p0, int p1) {

        switch (kind) {
            // Builds both gesture detectors; until this command runs, onTouchEvent skips them and
            // only drag and swipe work. Returns 1 for this command and 0 for any other.
            case AppStatics.COMMAND_INITPHASEMGR: {
                // タッチイベントの設定
                mScaleGesture = new ScaleGestureDetector(mAppData.getContext(),
                        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                            @Override
                            public boolean onScale(ScaleGestureDetector detector) {
                                // mcanScale is decided once in onScaleBegin, so a pinch that
                                // starts before the base image loads never zooms.
                                if(mImgViewInfo.mcanScale) {
                                    scaleView(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
                                }
                                return super.onScale(detector);
                            }

                            @Override
                            public boolean onScaleBegin(ScaleGestureDetector detector) {
                                // Snapshots the current rect so scaleView scales from where the
                                // pinch began.
                                mImgViewInfo.initScale();
                                mImgTouchInfo.mScaling = true;
                                mImgViewInfo.mcanScale = mImgViewInfo.getOneImgInfo(POS_TYPE_BASE).mLoaded;
                                return super.onScaleBegin(detector);
                            }

                            @Override
                            public void onScaleEnd(ScaleGestureDetector detector) {
                                // Clearing this lets onTouchEvent resume normal drag handling on
                                // the next event.
                                mImgTouchInfo.mScaling = false;
                                super.onScaleEnd(detector);
                            }
                        }
                );

                // ダブルタップ用
                mGesture = new GestureDetector(mAppData.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    // ダブルタップ
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Double tap on a zoomed image (wider than 110% of the screen) sends
                        // factor -1, which makes scaleView snap back to full screen; otherwise the
                        // image zooms 3x around the tap.
                        float x= e.getX();
                        float y= e.getY();
                        if(mImgViewInfo.getOneImgInfo(POS_TYPE_BASE).mLoaded) {
                            // 拡大中なら負の倍率で等倍に戻す
                            float factor = (mImgViewInfo.mRectView.width() > mScreenWidth * 1.1f)
                                    ?-1.0f:3.0f;
                            // Scaling always starts from the unzoomed full-screen rect, so the tap
                            // point is inside it. Example with a 1080x1920 screen and a tap at
                            // (540,960): width 3240, left 540-0.5*3240 = -1080, right 2160.
                            mImgViewInfo.mRectView0.set(0, 0, mScreenWidth, mScreenHeight);
                            scaleView(x , y , factor);
                        }

                        return super.onDoubleTap(e);
                    }
                });


                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    /**
     * Scales mRectView0 by factor about the focus point, keeping that point at the same fraction
     * of the rect. It skips the scale when the focus lies outside mRectView0 or factor <= 0, then
     * snaps back to full screen if the result is narrower than the screen or factor <= 0.
     */
    private void scaleView(float cx , float cy , float factor){
        if( mImgViewInfo.mRectView0.left <= cx
                && cx <=  mImgViewInfo.mRectView0.right
                && mImgViewInfo.mRectView0.top <= cy
                && cy <= mImgViewInfo.mRectView0.bottom
                && factor > 0.0f){
            // cx_new and cy_new are the new width and height; rx and ry are the focus's fractional
            // position. Example: rect0 (0,0,1000,2000), focus x 250, factor 2: rx 0.25, width
            // 2000, left 250-500 = -250, right 1750.
            float cx_new = mImgViewInfo.mRectView0.width() * factor ;
            float cy_new = mImgViewInfo.mRectView0.height() * factor ;
            float rx = (cx-mImgViewInfo.mRectView0.left) / mImgViewInfo.mRectView0.width();
            float ry = (cy-mImgViewInfo.mRectView0.top) / mImgViewInfo.mRectView0.height();
            mImgViewInfo.mRectView.left = cx - rx * cx_new;
            mImgViewInfo.mRectView.right = mImgViewInfo.mRectView.left + cx_new;
            mImgViewInfo.mRectView.top = cy - ry * cy_new;
            mImgViewInfo.mRectView.bottom = mImgViewInfo.mRectView.top + cy_new;
        }
        // Zooming out below screen width never leaves a small image; it resets to 1x.
        if(mImgViewInfo.mRectView.width() < mScreenWidth || factor <= 0.0f){
            mImgViewInfo.mRectView.set(0, 0, mScreenWidth, mScreenHeight);
        }
    }

    /**
     * アプリ固有の本体処理
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    protected void onUpdate(long currentTime) {
        // Resets geometry and touch state when the screen width changed or no valid rect exists
        // yet.
        if(mFlagUpdateScreen || mImgViewInfo.mRectView.width() <= 0) {
            mImgViewInfo.resetImageInfo();
            mImgTouchInfo.reset();
        }
        mFlagUpdateScreen = false;

        // Refreshes all three slots every tick so the load flags used by the zoom gestures follow
        // the loader.
        updateImgInfo(POS_TYPE_PREV);
        updateImgInfo(POS_TYPE_BASE);
        updateImgInfo(POS_TYPE_NEXT);

        // 変更処理
        if(!mImgTouchInfo.mTouch
                && mImgViewInfo.mOffsetX != 0){
            // Once the finger is up, a nonzero offset keeps moving in its own direction by width/7
            // per tick. Example with width 1080: add 154, and -300 reaches -1224 after six ticks,
            // past -1080, so it goes to the next image.
            int add = mScreenWidth /7 ;
            // Minimum step of 1 so the offset still moves when the width is below 7.
            if(add<1) add = 1;
            if(mImgViewInfo.mOffsetX < 0) add *= -1;
            mImgViewInfo.mOffsetX += add;
            if(mImgViewInfo.mOffsetX < -mScreenWidth) {
                // 次に行く
                changeCurrent(true);
            } else if(mImgViewInfo.mOffsetX > mScreenWidth) {
                // 前に戻る
                changeCurrent(false);
            }
        }
    }
    private void updateImgInfo(int posType){
        // A failed fetch clears the slot, so a slot that was loaded earlier does not stay marked
        // loaded.
        if(mAppData.getImageLoader().getTypeBitmap(posType , mImgInfo)) {
            // 取得できた場合はそのまま
            mImgViewInfo.getOneImgInfo(posType).setImageSize(mImgInfo.mOrgWidth , mImgInfo.mOrgHeight);
            mImgViewInfo.getOneImgInfo(posType).mLoaded = (mImgInfo.mBmp==null)?false:true;
        } else {
            // 取得できない場合は、リセット
            mImgViewInfo.getOneImgInfo(posType).setImageSize(0 , 0);
            mImgViewInfo.getOneImgInfo(posType).mLoaded = false;
        }
    }
    /**
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the drag logic, so the scale listener can set
        // mScaling for this same event.
        float x = event.getX();
        float y = event.getY();
        if(mScaleGesture!=null) {
            mScaleGesture.onTouchEvent(event);
        }
        if(mGesture!=null) {
            mGesture.onTouchEvent(event);
        }

        // ズーム中は処理しない
        if(mImgTouchInfo.mScaling) {
            // A pinch cancels any swipe offset and drag in progress; the event is still reported
            // as handled.
            mImgViewInfo.mOffsetX = 0;
            mImgTouchInfo.reset(); // 中身
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch is ignored while a released swipe is still animating (offset
                // nonzero).
                if(!mImgTouchInfo.mTouch
                        && mImgViewInfo.mOffsetX==0) {
                    // ページめくり最中以外.
                    mImgTouchInfo.mTouch=true;
                    mImgTouchInfo.mPosX0=x;
                    mImgTouchInfo.mPosY0=y;
                    mImgTouchInfo.mPosX=x;
                    mImgTouchInfo.mPosY=y;
                    // Pans are measured against this copy, so the image keeps its size while it
                    // moves.
                    mImgTouchInfo.mRectView0.set(mImgViewInfo.mRectView);
                    mImgViewInfo.mOffsetX=0;
                }
            }break;
            case MotionEvent.ACTION_MOVE: {
                if(mImgTouchInfo.mTouch) {
                    mImgTouchInfo.mPosX=x;
                    mImgTouchInfo.mPosY=y;
                    // Page mode: the offset follows the finger's x distance from where page mode
                    // began; the vertical delta is not used.
                    if(mImgTouchInfo.mStartPageMove==true) {
                        // ページ送りの追従
                        float dx = mImgTouchInfo.mPosX - mImgTouchInfo.mPosX0;
                        float dy = mImgTouchInfo.mPosY - mImgTouchInfo.mPosY0;
                        mImgViewInfo.mOffsetX = (int)dx;
                    } else {
                        // 画像の中で動かしている場合
                        float dx = mImgTouchInfo.mPosX - mImgTouchInfo.mPosX0;
                        float dy = mImgTouchInfo.mPosY - mImgTouchInfo.mPosY0;
                        // Pan mode moves the whole rect by the finger delta from ACTION_DOWN.
                        mImgViewInfo.mRectView.left = mImgTouchInfo.mRectView0.left + dx;
                        mImgViewInfo.mRectView.right = mImgViewInfo.mRectView.left + mImgTouchInfo.mRectView0.width();
                        mImgViewInfo.mRectView.top = mImgTouchInfo.mRectView0.top + dy;
                        mImgViewInfo.mRectView.bottom = mImgViewInfo.mRectView.top + mImgTouchInfo.mRectView0.height();
                        // Vertical clamp keeps the image covering the screen top to bottom; an
                        // unzoomed image (height equal to the screen) is held at top 0.
                        if(mImgViewInfo.mRectView.top > 0){
                            mImgViewInfo.mRectView.top = 0;
                            mImgViewInfo.mRectView.bottom = mImgViewInfo.mRectView.top + mImgTouchInfo.mRectView0.height();
                        } else if(mImgViewInfo.mRectView.bottom < mScreenHeight){
                            mImgViewInfo.mRectView.bottom = mScreenHeight;
                            mImgViewInfo.mRectView.top = mImgViewInfo.mRectView.bottom - mImgTouchInfo.mRectView0.height();
                        }
                        // 横方向のページめくりを行うかのチェック
                        if(mImgViewInfo.mRectView.left>0){
                            // 一番左までスクロールしている場合
                            // ページ送りモードに切り替え.
                            mImgTouchInfo.mPosX0 = x;
                            // Left edge pulled past the screen edge: page mode starts from the
                            // current finger point so the offset begins at 0, and the image is
                            // pinned with left at 0. An unzoomed image enters page mode on any
                            // rightward drag.
                            mImgTouchInfo.mPosY0 = y;
                            mImgTouchInfo.mStartPageMove = true;
                            // 初期位置を0に設定する
                            mImgViewInfo.mRectView.left = 0;
                            mImgViewInfo.mRectView.right = mImgViewInfo.mRectView.left + mImgTouchInfo.mRectView0.width();
                        } else if(mImgViewInfo.mRectView.right < mScreenWidth){
                            // 一番右までスクロールしている場合
                            // ページ送りモードに切り替え.
                            mImgTouchInfo.mPosX0 = x;
                            // Same as the left case for the right edge; the image is pinned with
                            // its right edge on the screen edge.
                            mImgTouchInfo.mPosY0 = y;
                            mImgTouchInfo.mStartPageMove = true;
                            // 初期位置を再設定する
                            mImgViewInfo.mRectView.right = mScreenWidth;
                            mImgViewInfo.mRectView.left = mImgViewInfo.mRectView.right - mImgTouchInfo.mRectView0.width();
                        }

                    }
                }
            }break;
            case MotionEvent.ACTION_UP: {
                if(mImgTouchInfo.mTouch) {
                    // タッチ中の場合のフラグリセット
                    mImgTouchInfo.mPosX=x;
                    mImgTouchInfo.mPosY=y;
                    // Releasing a swipe shorter than 7.77% of the width cancels it (at 1080 px,
                    // about 84 px); a longer one keeps its offset, and onUpdate completes the page
                    // turn.
                    if(mImgTouchInfo.mStartPageMove==true) {
                        // ページ送りの際の解除処理
                        if(Math.abs(mImgTouchInfo.mPosX - mImgTouchInfo.mPosX0) < mScreenWidth * 0.0777f ) {
                            // 横軸が微妙な変化の場合は、戻す
                            mImgViewInfo.mOffsetX = 0;
                        }
                    }
                    // Ends the touch and leaves page mode, so the next ACTION_DOWN starts in pan
                    // mode.
                    mImgTouchInfo.reset();
                }
            }break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                // A cancelled touch leaves mOffsetX as it is, so a partial swipe still runs on in
                // onUpdate.
                if(mImgTouchInfo.mTouch) {
                    // タッチ中の場合のフラグリセット
                    mImgTouchInfo.reset();
                }
            }break;
            default:
        }

        return true;
    }

    // 画像の位置種別
    private static final int POS_TYPE_BASE = 100;
    /**
     * Distinct slot ids passed unchanged to getOneImgInfo and to the loader's getTypeBitmap.
     */
    private static final int POS_TYPE_NEXT = 101;
    private static final int POS_TYPE_PREV = 103;

    /**
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    public void onDrawGrp(Canvas canvas , int w, int h) {
        // Only a width change after the first frame counts as a screen change; a change in height
        // alone does not raise the flag.
        if(mScreenWidth != 0
                && mScreenWidth != w){
            mFlagUpdateScreen = true;
        }
        mScreenWidth = w;
        mScreenHeight = h;

        mPaint.reset();

        int offsetX = mImgViewInfo.mOffsetX;

        // 背景
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(0,0,w,h,mPaint);

        // On a screen change only the black background is drawn until onUpdate has rebuilt the
        // geometry.
        if(mFlagUpdateScreen) {
            return ;
        }

        // 先に別の画面の表示
        int showDiv = 0;
        // A negative offset means the page slid left, so the next image enters from the right.
        // Example with width 1080 and offset -300: next occupies x 780 to 1860.
        if(offsetX < 0) showDiv = POS_TYPE_NEXT;
        else if(offsetX > 0) showDiv = POS_TYPE_PREV;
        if(offsetX!=0){
            // ずらし表示中のみ隣の画像を描画
            mRectArea.top = 0;
            mRectArea.bottom = mScreenHeight;
            switch(showDiv){
                case POS_TYPE_NEXT : mRectArea.left = mScreenWidth + offsetX;break;
                case POS_TYPE_PREV : mRectArea.left = -mScreenWidth + offsetX;break;
            }
            mRectArea.right = mRectArea.left + mScreenWidth;
            Bitmap b =  getBmp(showDiv);
            if(b != null) {
                // Fits the bitmap into the neighbour's slot with its aspect ratio kept; neighbours
                // are never drawn zoomed.
                ToolImage.getBmpDrawDstRect(b, mRectArea, mRectSrc, mRectFDst);
                try {
                    canvas.drawBitmap(b, mRectSrc, mRectFDst, mPaint);
                } catch (Exception e) {
                    // 描画エラーは無視
                }
            }else{
                // Shows the loading text in the slot while its bitmap is not available.
                drawNofile(canvas,mRectArea , mPaint);
            }

        }

        if(true) {
            // draw画面
            mRectArea.left = offsetX;
            // The clip is the base image's screen slot shifted by the offset, so a zoomed image
            // cannot spill over the neighbour.
            mRectArea.right = mRectArea.left + mScreenWidth;
            mRectArea.top = 0;
            mRectArea.bottom = mScreenHeight;
            canvas.save();
            canvas.clipRect(mRectArea);
            // Destination is the zoom or pan rect shifted by the swipe offset; the bitmap is
            // letterboxed inside it, so zoom scales the letterboxed picture.
            mRectArea.left = (int) mImgViewInfo.mRectView.left + offsetX;
            mRectArea.right = (int) mImgViewInfo.mRectView.right + offsetX;
            mRectArea.top = (int) mImgViewInfo.mRectView.top;
            mRectArea.bottom = (int) mImgViewInfo.mRectView.bottom;
            Bitmap b0 = null;
            b0 = getBmp(POS_TYPE_BASE);
            if (b0 != null) {
                try {
                    ToolImage.getBmpDrawDstRect(b0, mRectArea, mRectSrc, mRectFDst);
                    canvas.drawBitmap(b0, mRectSrc, mRectFDst, mPaint);
                } catch (Exception e) {
                    // 描画エラーは無視
                }
            }else{
                drawNofile(canvas,mRectArea , mPaint);
            }
            // Pairs with save() so the clip does not affect later drawing.
            canvas.restore();
        }


    }
    /**
     * Text size is 1/28 of the shorter side of rect; x is centred, and the y centre is used as the
     * text baseline.
     */
    private void drawNofile(Canvas canvas,Rect rect ,Paint paint){
        int w = rect.width();
        int h = rect.height();
        if( w > h)w = h ;
        float size= w / 28.0f;
        paint.setTextSize(size);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        canvas.drawText(mTextNofile,
                (rect.left+rect.right)/2 ,
                (rect.top+rect.bottom)/2 ,
                paint);
    }

    public void changeCurrent(boolean next){
        // Moves the index by one with wraparound. Example with size 5: next from 4 gives 0,
        // previous from 0 gives 4. resetImageInfo clears the offset, which ends the swipe
        // animation.
        int size = mAppData.getImageFileList().size();
        int current = mAppData.getImageLoader().getCurrentIndex();
        if(next) {
            current ++;
            if(current >= size) current = 0;
        } else {
            current --;
            if(current < 0) current = size -1;
        }

        mAppData.getImageLoader().setCurrentIndex(current);
        mImgViewInfo.resetImageInfo();
        mCurrentIndex_buf=current;
        mPageNumUpdateTime = System.currentTimeMillis();
    }
    private Bitmap getBmp(int typePos){
        // Returns null when the loader reports failure or gives no bitmap; the callers then draw
        // the loading text.
        Bitmap bmp = null;
        // Uses mImgInfo1 rather than mImgInfo, so drawing does not overwrite the holder filled by
        // updateImgInfo.
        if(mAppData.getImageLoader().getTypeBitmap(typePos , mImgInfo1)){
            bmp = mImgInfo1.mBmp;
        }
        return bmp;
    }
    /**
     * アプリ内の処理.
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    public boolean getRect(int kind, int id, RectF outRect) {


        // Returns false without writing outRect.
        return false;
    }
    /**
     * backKey
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    public boolean onBackKey() {

        // Returns false for the back key.
        return false;
    }

    /**
     * アプリ固有のスレッド処理
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    public int onThreadCommand(int kind, int p0, int p1) {

        // Returns 0 for any thread command.
        return 0;
    }

    /**
     * サブステートの判定
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    protected int onSubPhaseJudge() {

        // Always reports sub-phase 0.
        return 0;
    }
    /**
     * 終了処理
     * @see jp.co.lanvebex.android.extoragelink.imgview.PhaseMgrBase
     */
    @Override
    public void release() {

    }

}
