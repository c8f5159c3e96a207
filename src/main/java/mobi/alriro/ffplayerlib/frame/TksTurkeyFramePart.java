/*
 * Sends pairs of turkey images across a frame overlay while touch events keep arriving: one moves
 * down the left side and one moves up the right. The constructor loads two images into a static
 * array when addCreateObjectRecord allows, and onRelease recycles them when delCreateObjectRecord
 * allows. onTouch spawns a pair on the first call and again after each gap of more than duration /
 * 5, toggling flag so consecutive pairs alternate images. The helper methods scale values given
 * against a 1080 reference to canvas pixels.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * 感恩节火鸡
 */
public class TksTurkeyFramePart extends AbsTouchAnimPart {
    private long lastAddTime;
    private boolean isFirst = true;
    private static String[] paths = new String[]{
            "frame/tks_turkey/01.webp",
            "frame/tks_turkey/02.webp",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public TksTurkeyFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(TksTurkeyFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadBitmapFromAssets(context.getResources(), paths[i]);
            }
        }
        paint = new Paint();
    }

    private Paint paint;
    /**
     * Toggled before every pair after the first; true selects bmps[0] and false selects bmps[1].
     */
    private boolean flag;
    @Override
    public void onTouch(float x, float y, long time) {
        // The first pair uses bmps[1], since flag starts false.
        if (isFirst) {
                addAnimImage(time - startTime,false);
                addAnimImage(time - startTime,true);
            isFirst = false;
            lastAddTime = time;
        }
        // With duration 5000, a new pair needs more than 1000 ms since the last one.
        if (Math.abs(time - lastAddTime) > duration / 5) {
            lastAddTime = time;
            flag=!flag;
                addAnimImage(time - startTime,false);
            addAnimImage(time - startTime,true);
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long startTimec, boolean revert) {
        if (bmps == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // The chosen entry must be loaded, because its width is read below.
        if(flag)images.add(bmps[0]);
        else images.add(bmps[1]);
        image.setImages(images);
        image.setStartTime(startTimec);
        image.setEndTime(startTimec + duration);

        int timerTime = (int) duration;
        List<ValueAnimator> animators = new ArrayList<>();

        // Display width is 1.2 times the bitmap's pixel width before relative scaling; for
        // example, 100 px becomes 120.
        int imgWid = Math.round(images.get(0).getWidth() * 1.2f);

        imgWid = getIValueFromRelative(imgWid);
        float x, y, y2;
        if (revert) {
            // The right edge sits at 1040/1080 of canvasWidth, about 693.3 px on a 720 px canvas,
            // minus the width.
            x = getFWidthFromRelative(1040) - imgWid;
            y = getFValueFromRelative(1080);
            // Moves from getFValueFromRelative(1080) up to -imgWid, one sprite width above the top
            // edge.
            y2 = -imgWid;
        } else {
            // Left edge at 40/1080 of canvasWidth, about 26.7 px on a 720 px canvas.
            x = getFWidthFromRelative(40);
            y = -imgWid;
            y2 = getFValueFromRelative(1080);
        }

        // Linear over the whole duration, so the sprite crosses at constant speed.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(image, "y", y, y2);
        setAnim(objectAnimator, timerTime);
        animators.add(objectAnimator);

        image.setShowWidth(imgWid);
        image.setX(x);
        image.setY(y);

        image.setAlpha(255);
        image.setAnimators(animators);

        animImages.add(image);
    }

    private void setAnim(ValueAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    /**
     * 获取相对于1080宽度的 宽度
     *
     * @return 实际屏幕宽度
     */
    public float getFWidthFromRelative(float pix) {
        // Scales a value given on a 1080-wide reference to the canvas width; 540 on a 720 px
        // canvas gives 360.
        return (pix / (1080 - 0.0f)) * canvasWidth;
    }

    /**
     * 获取相对于1080高度的 高度
     *
     * @return 实际屏幕高度
     */
    public float getFHeightFromRelative(float pix) {
        // Same scaling against canvasHeight, unrounded; 540 with a height of 1280 gives 640.
        return (pix / (1080 - 0.0f)) * canvasHeight;
    }
    public int getIWidthFromRelative(float pix) {
        // Rounds the width-scaled value; 100 on a 720 px canvas gives 66.67, then 67.
        return Math.round(pix / (1080 - 0.0f) * canvasWidth);
    }

    /**
     * 获取相对于1080高度的 高度
     *
     * @return 实际屏幕高度
     */
    public float getIHeightFromRelative(float pix) {
        // Returns the same unrounded float as getFHeightFromRelative.
        return (pix / (1080 - 0.0f)) * canvasHeight;
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when the record call returns true, then nulled.
        if (delCreateObjectRecord(TksTurkeyFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance gets the same hash, taken from a fixed class-name string.
        return "TksTurkeyFramePart".hashCode();
    }
}
