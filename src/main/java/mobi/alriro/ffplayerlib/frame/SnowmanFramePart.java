/*
 * Adds one large rotating overlay image, centred on the canvas, when touch handling starts and
 * again whenever more than duration has passed since the last one. The bitmap is static and
 * shared: it is loaded when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true, after which addAnimImage does nothing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

public class SnowmanFramePart extends AbsTouchAnimPart {
    private static Bitmap bmp=null;
    private boolean isFirst=true;
    private long lastAddTime;
    private static String path="frame/snowman/01.webp";
    public SnowmanFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(SnowmanFramePart.class)) {
            bmp= BitmapLoader.loadBitmap(context.getResources(),path);
        }
    }
    @Override
    public void onTouch(float x, float y, long time) {
        if(isFirst){
            addAnimImage(0,0,time-startTime);
            isFirst=false;
            lastAddTime=time;
        }
        // Unlike the first-call branch, this needs more than one whole duration since the last
        // add, and Math.abs lets a backward jump in time count too.
        if(Math.abs(time - lastAddTime) > duration) {
            addAnimImage(0,0,time-startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(SnowmanFramePart.class))
            if(bmp!=null&&!bmp.isRecycled()) {
                bmp.recycle();
                bmp=null;
            }
    }

    /**
     * The startTime parameter hides the inherited field; callers pass time already made relative
     * to that field.
     */
    private void addAnimImage(float x,float y,long startTime){
        if(bmp!=null)
        {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imageList = new ArrayList<Bitmap>();
            imageList.add(bmp);
            animImage.setImages(imageList);
            animImage.setStartTime(startTime);
            animImage.setEndTime(startTime + duration);
            int gifWidth=getIValueFromRelative(1480);
            // These offsets centre the image: with gifWidth 1480 and canvasWidth 720 the x is
            // -380, so 380 px spill off each side.
            animImage.setX(-(gifWidth-canvasWidth)/2);
            animImage.setY(-(gifWidth-canvasHeight)/2);
            animImage.setShowWidth(gifWidth);

            List<ValueAnimator> animators = new ArrayList<>();

            ObjectAnimator colorAlpha = ObjectAnimator.ofFloat(animImage, "rotate",0,360);
            colorAlpha.setDuration(duration);
            colorAlpha.setInterpolator(new LinearInterpolator());
            // One repeat makes the animator run two turns over 2 × duration, while the image's
            // window ends after one duration.
            colorAlpha.setRepeatCount(1);
            animators.add(colorAlpha);

            animImage.setAlpha(255);

            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator anim, long duration1) {
        anim.setDuration(duration1);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "snowman".hashCode();
    }
}
