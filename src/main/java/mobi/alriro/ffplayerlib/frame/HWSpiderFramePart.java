/*
 * Drops spiders straight down from above the top edge, each in its own random column, switching
 * between the two spider bitmaps as it falls. A first touch adds eight images, and later touches
 * add eight more once half a duration has passed. Each image gets one-shot linear x, y and alpha
 * animators plus a repeating bmpIndex animator. The bitmaps are static and shared by all
 * instances. They are loaded when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true.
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
import mobi.alriro.lib.bitmap.BitmapUtil;

public class HWSpiderFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/wh_spider/spider01.webp",
            "frame/wh_spider/spider02.webp"};

    /**
     * Shared by all instances; both slots must hold usable bitmaps for any spider to be added.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private long lastAddTime;

    private boolean isFirst = true;

    private Paint paint;

    public HWSpiderFramePart(Context context, long startTime) {
        super(context, startTime);

        // Only loads when addCreateObjectRecord returns true, so later instances reuse the shared
        // array.
        if (addCreateObjectRecord(HWSpiderFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtil.getImageFromAssetsFile(context.getResources(), paths[i]);
            }
        }

        paint = new Paint();

    }

    @Override
    public void onTouch(float x, float y, long time) {

        if (isFirst) {
            for (int i = 0; i < 8; i++) {
                addAnimImage(time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // Half-duration spacing; with duration 3000, a touch more than 1500 ms after the last
        // batch adds another eight.
        if (Math.abs(time - lastAddTime) > duration / 2) {
            for (int i = 0; i < 8; i++) {
                addAnimImage(time - startTime);
            }
            lastAddTime = time;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long startTime) {

        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        // Every bitmap goes into the list; a single null or recycled one aborts the whole image.
        for (int i = 0; i < bmps.length; i++) {
            if (bmps[i] != null && !bmps[i].isRecycled()) {
                bmpList.add(bmps[i]);
            } else
                return;
        }
        animImage.setImages(bmpList);
        // Start is delayed up to half the duration; duration must be at least 2 for nextInt to get
        // a positive bound.
        long tempStart = startTime + random.nextInt((int) duration / 2);
        animImage.setStartTime(tempStart);
        animImage.setEndTime(tempStart + duration);

        int durationInt = (int) duration;
        List<ValueAnimator> animators = new ArrayList<>();
        // Width is 80% of the first bitmap plus up to 59 reference units, truncated to int by the
        // cast below.
        float scale1 = Math.round(bmpList.get(0).getWidth() * 0.8f) + getFWidthFromRelative(random.nextInt(60));
        int showWidth = (int) scale1;
        // Reference units: x in [-50, 1080), top in (-150, -100], bottom in [900, 1200); on a
        // 1080x1920 canvas a top of -100 becomes about -177.8 px and a bottom of 900 becomes 1600
        // px.
        float randomLeft = (random.nextInt(1130) - 50);
        float randomTop = (-100 - random.nextInt(50));
        float randomBottom = 900 + random.nextInt(300);
        float l_left = getFWidthFromRelative(randomLeft);
        float l_top = getFHeightFromRelative(randomTop);
        float l_right = getFWidthFromRelative(randomLeft);
        float l_bottom = getFHeightFromRelative(randomBottom);
        // Start and end x are equal, so the spider falls straight down.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animImage, "x", l_left, l_right);
        setAnim(animatorX, durationInt);
        animators.add(animatorX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y", l_top, l_bottom);
        setAnim(animatorY, durationInt);
        animators.add(animatorY);
        // Cycles integer bmpIndex values 0 through 2 every 180 ms, repeating for the image's whole
        // life.
        ObjectAnimator animatorType = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 2);
        animatorType.setDuration(180);
        animatorType.setInterpolator(new LinearInterpolator());
        animatorType.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(animatorType);

        animImage.setShowWidth(showWidth);
        animImage.setX(l_left);
        animImage.setY(l_top);
        // Six equal steps: fade in over the first sixth, hold fully opaque, then drop to 155 and
        // out over the last two sixths.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 155, 0);
        setAnim(alpha, durationInt);
        animators.add(alpha);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Makes an animator run once, linearly, over the given duration.
     */
    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /***
     *   根据相对一个参考的（1080）的值获得实际float换算
     *
     * **/
    public float getFWidthFromRelative(float num) {
        return (num / 1080f) * canvasWidth;
    }

    public float getFHeightFromRelative(float num) {
        return (num / 1080f) * canvasHeight;
    }

    /***
     *   根据相对一个参考的（1080）的值获得实际Width换算
     *
     * **/
    public int getIWidthFromRelative(float num) {
        return Math.round((num / 1080f) * canvasWidth);
    }


    public float getIHeightFromRelative(float num) {
        return (num / 1080f) * canvasHeight;
    }

    @Override
    public void onRelease() {
        // Recycles and nulls the shared bitmaps only when delCreateObjectRecord returns true, so
        // addAnimImage adds nothing afterwards.
        if (delCreateObjectRecord(HWSpiderFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }


    }

    @Override
    public int hashCode() {
        return "HWSpiderFramePart".hashCode();
    }

}
