/*
 * Builds a surfing-themed frame overlay from two solid light-blue strips and nine decorative asset
 * images, all pinned at fixed places along the canvas edges. The asset bitmaps live in one static
 * array shared by all instances. They are loaded when addCreateObjectRecord returns true and
 * recycled in onRelease when delCreateObjectRecord returns true. Each touch passes its offset from
 * startTime to addAnimImage, which adds a set of thirteen AnimImages lasting 10000 ms. After the
 * first set, a new set is added only once that offset reaches index*10000 - 1000 ms. Every piece
 * keeps alpha 255 for its whole life.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class SurfingFramePart extends AbsTouchAnimPart {

    private static String[] paths  = {"frame/surfing/surfing_0.webp","frame/surfing/surfing_1.webp",
            "frame/surfing/surfing_2.webp","frame/surfing/surfing_3.webp",
            "frame/surfing/surfing_4.webp","frame/surfing/surfing_5.webp",
            "frame/surfing/surfing_6.webp","frame/surfing/surfing_7.webp",
            "frame/surfing/surfing_8.webp"
    };

    // 前 4 个位置留给边框线条
    private static Bitmap[] bmps = new Bitmap[paths.length + 4];
    /**
     * Set on each call of addAnimImage but never drawn; it only tells addAnimImage whether a set
     * has already been added.
     */
    private AnimImage animImage;
    private boolean isFirst = true;
    /**
     * Counts the sets added so far and sets the elapsed time that the next set must reach.
     */
    int index = 0;
    /**
     * Thickness in pixels of each border strip, 15dp converted for the device density.
     */
    private int linearWhite;
    public SurfingFramePart(Context context, long duration) {
        super(context, duration);

        // Asset i is stored at slot i + 4, so slots 4–12 hold the nine images and slots 0–3 stay
        // free for the strips built in addAnimImage.
        if (addCreateObjectRecord(SurfingFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i +4] = getImageFromAssets(paths[i]);
            }

        }
        linearWhite = DensityUtil.dp2px(context, 15.0F);

    }

    @Override
    public void onTouch(float x, float y, long touchTime) {
        Log.e("TAG", " (time - startTime)>=duration="+touchTime + " startTime=" +startTime + " duration="+duration
                + " index="+index);
        // The threshold grows with index: with index 1 it is 9000 ms, so the second set appears at
        // 9 s elapsed, 1 s before the first set's 10 s end time.
        addAnimImage(touchTime - startTime, (touchTime - startTime)>=(index*10000 -1000));
    }


    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long touchTime,boolean isShow){
        // The first call always passes because animImage is still null; after that, isShow alone
        // decides.
        if (bmps == null ||(animImage !=null && !isShow)) {
            return;
        }
        index = index + 1;
        animImage = new AnimImage(context);
        Log.e("TAG", " AnimImage 开始绘画" );
        // One tall strip (linearWhite wide, full canvas height) and one wide strip (full width,
        // linearWhite high) are made per set. Each is used twice: slots 0 and 2 hold the tall one
        // and slots 1 and 3 the wide one.
        Bitmap bmpTop = Bitmap.createBitmap(linearWhite, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasTop = new Canvas(bmpTop);
        canvasTop.drawColor(0xFF9ADFFA);

        Bitmap bmpBottom = Bitmap.createBitmap((int) canvasWidth, linearWhite, Bitmap.Config.ARGB_8888);
        Canvas canvasBottom = new Canvas(bmpBottom);
        canvasBottom.drawColor(0xFF9ADFFA);
        bmps[0] = bmpTop;
        bmps[1] = bmpBottom;
        bmps[2] = bmpTop;
        bmps[3] = bmpBottom;
        // Covers all thirteen slots: the four strip slots first, then the nine assets. Slot i
        // chooses its branch in the position chain below.
        for (int i = 0; i< bmps.length;i++){
            AnimImage ai = new AnimImage(context);
            List<Bitmap> ims = new ArrayList<>();
            ims.add(bmps[i]);
            ai.setImages(ims);
            ai.setBmpIndex(0);
            // A default only: every branch for slots 0–12 replaces it with its own width.
            ai.setShowWidth(canvasWidth /10 );
            ai.setStartTime(touchTime);
            ai.setEndTime(touchTime + 10000);
            ai.setAlpha(255);

            List<ValueAnimator> animators = new ArrayList<>();

            // Runs from 255 to 255 for 1800 ms, so the opacity never changes.
            ObjectAnimator objectAnimator0 = ObjectAnimator.ofInt(ai, "alpha", 255,255);
            setAnim(objectAnimator0,1800);
            animators.add(objectAnimator0);

            ai.setAnimators(animators);
            // Slots 0–3 place the strips on the left, top, right and bottom edges. The right strip
            // starts at canvasWidth - linearWhite and the bottom strip at canvasHeight -
            // linearWhite, so both end flush with the canvas.
            if(i==0){
                ai.setX(0);
                ai.setY(0);
                ai.setShowWidth(linearWhite);
            }else if(i==1){
                ai.setX(0);
                ai.setY(0);
                ai.setShowWidth(canvasWidth);
            }else if(i==2){
                ai.setX(canvasWidth - this.linearWhite);
                ai.setY(0);
                ai.setShowWidth(this.linearWhite);
            }else if(i==3){
                ai.setX(0);
                ai.setY(canvasHeight - this.linearWhite);
                ai.setShowWidth(canvasWidth);
            }else if(i==4){
                ai.setX(0);
                ai.setY(canvasHeight - DensityUtil.dp2px(context,46F));
                ai.setShowWidth(DensityUtil.dp2px(context,45F));
            }else if(i==5){
                ai.setX(0);
                ai.setY(0);
                ai.setShowWidth(DensityUtil.dp2px(context,55F));
            }else if(i==6){
                ai.setX(canvasWidth*0.262f);
                ai.setY(this.linearWhite /2);
                // The x term cancels, so the width is simply 113dp in pixels; slots 7, 8 and 10–12
                // reduce the same way to their dp values.
                ai.setShowWidth((canvasWidth*0.262f +  DensityUtil.dp2px(context,113F)) - canvasWidth*0.262f);
            }
            else if(i==7){
                ai.setX(canvasWidth*0.394F);
                ai.setY(this.linearWhite * 0.3f);
                ai.setShowWidth((canvasWidth*0.394F + DensityUtil.dp2px(context,21F)) - canvasWidth*0.394F);
            }else if(i==8){
                ai.setX(canvasWidth*0.688F);
                ai.setY(this.linearWhite * 0.66f);
                ai.setShowWidth((canvasWidth*0.688F + DensityUtil.dp2px(context,9F)) - canvasWidth*0.688F );
            }else if(i==9){
                // Placed 58dp from the right edge and 58dp wide, so the image ends exactly at the
                // canvas's right edge.
                ai.setX(canvasWidth - DensityUtil.dp2px(context,58F));
                ai.setY(canvasHeight - DensityUtil.dp2px(context,52F));
                ai.setShowWidth(canvasWidth -(canvasWidth - DensityUtil.dp2px(context,58F)) );
            }else if(i==10){
                ai.setX(canvasWidth*0.65F );
                ai.setY(canvasHeight - DensityUtil.dp2px(context,18F) - this.linearWhite / 2);
                ai.setShowWidth((canvasWidth*0.65F + DensityUtil.dp2px(context,20F)) - canvasWidth*0.65F);
            }else if(i==11){
                ai.setX(canvasWidth*0.569F  );
                ai.setY(canvasHeight- DensityUtil.dp2px(context,21.12F) - this.linearWhite* 0.6f);
                ai.setShowWidth((canvasWidth*0.569F + DensityUtil.dp2px(context,23F)) - canvasWidth*0.569F);
            }else if(i==12){
                ai.setX(canvasWidth*0.51F  );
                ai.setY(canvasHeight - DensityUtil.dp2px(context,7.8F) - this.linearWhite* 0.66f);
                ai.setShowWidth((canvasWidth*0.51F + DensityUtil.dp2px(context,14F)) - canvasWidth*0.51F);
            }
            animImages.add(ai);
        }
    }

    public float getFWidthFromRelative(float w)// 基于预览窗口的比例值
    {
        // Scales a value on a 1080-unit reference to canvas width: w = 540 with canvasWidth 720
        // gives 360.
        return w / 1080 * canvasWidth;
    }

    public float getFHeightFromRelative(float h)// 基于预览窗口的比例值
    {
        return h / 1080 * canvasHeight;
    }

    public int getIWidthFromRelative(float w)// 基于顶层画布的比例值 获取宽度值
    {
        // Same scaling as the float version, rounded to the nearest pixel.
        return Math.round(w / 1080 * canvasWidth);
    }

    public float getIHeightFromRelative(float h)// 基于顶层画布的比例值 获取高度值
    {
        return h / 1080 * canvasHeight;
    }

    @Override
    public void onRelease() {

        // Recycles every non-null slot, which includes the strip bitmaps held in slots 0–3.
        if (delCreateObjectRecord(SurfingFramePart.class)) {
            for (Bitmap bm:bmps) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash code.
        return "BeachFramePart".hashCode();
    }

    /**
     * Each animator set up here runs once with an accelerate-decelerate curve.
     */
    private void setAnim(ValueAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }

}
