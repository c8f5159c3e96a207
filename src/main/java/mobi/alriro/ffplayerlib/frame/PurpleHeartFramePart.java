/*
 * Rains purple hearts down from the top of the canvas when touched, adding batches of AnimImage
 * entries to the inherited animImages list. Its four bitmaps sit in a static array shared by all
 * instances. They are decoded in the constructor and recycled in onRelease only when the inherited
 * create/delete record calls return true. Each batch holds seven large hearts from the first
 * bitmap (mode 0) and fourteen small ones drawn from the other three (mode 1), each falling and
 * fading over one duration.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;


public class PurpleHeartFramePart extends AbsTouchAnimPart {
    private static String[] paths = {"frame/purple_heart/03.webp",
            "frame/purple_heart/031.png",
            "frame/purple_heart/032.webp",
            "frame/purple_heart/033.webp"};

    private static Bitmap[] bmps = new Bitmap[paths.length];
    private boolean isFirst = true;
    private long lastAddTime;

    public PurpleHeartFramePart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(PurpleHeartFramePart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns a batch at once; later batches need more than a whole duration
        // since the previous one.
        if (isFirst) {
            for (int i = 0; i < 7; i++) {
                addAnimImage(time - startTime, 0);
            }
            for (int i = 0; i < 14; i++) {
                addAnimImage(time - startTime, 1);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration) {
            for (int i = 0; i < 7; i++) {
                addAnimImage(time - startTime, 0);
            }
            for (int i = 0; i < 14; i++) {
                addAnimImage(time - startTime, 1);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(PurpleHeartFramePart.class)){
            for (Bitmap bmp : bmps) {
                if(bmp!=null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }

    }

    private void addAnimImage(long srcTime, int mode) {
        if (bmps != null) {
            int index = 0;
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imgs = new ArrayList<Bitmap>();
            if (mode == 0) {
                index = 0;
            } else if (mode == 1) {
                // Mode 1 picks index 1 to 3 and never the first bitmap, so index is 0 exactly when
                // mode is 0.
                index = random.nextInt(bmps.length - 1) + 1;
            }
            imgs.add(bmps[index]);

            animImage.setImages(imgs);
            // Start is spread over a whole duration after srcTime, which needs duration to be
            // positive and to fit in an int for nextInt.
            long start = random.nextInt((int) (duration)) + srcTime;

            animImage.setStartTime(start);
            animImage.setEndTime(start + duration);
            int rand = getIValueFromRelative(1080);
            int w;
            // This first value is only the random spread: mode 0 hearts become the converted 150
            // plus up to the converted 60, mode 1 hearts the converted 10 plus up to the converted
            // 10.
            if (mode == 1) {
                w = getIValueFromRelative(10);
            } else {
                w = getIValueFromRelative(60);
            }
            if (index == 0) {
                w = getIValueFromRelative(150) + random.nextInt(w);
            } else {
                w = getIValueFromRelative(10) + random.nextInt(w);
            }
            // x is random across the converted 1080 and centered on that point by subtracting half
            // the width.
            animImage.setX(random.nextInt(rand) - w / 2f);

            animImage.setShowWidth(w);
            final List<ValueAnimator> animators = new ArrayList<>();

            animImage.setRotate(random.nextInt(30));
            int top = 0;
            // Mode 0 starts the converted 300 higher, so large hearts enter from above the top
            // edge; both modes travel the converted 750 downward.
            if (mode == 1) {
                top = 0;
            } else {
                top = getIValueFromRelative(300);
            }
            ObjectAnimator rt = ObjectAnimator.ofFloat(animImage, "y", new float[]{-top, getIValueFromRelative(750) - top});
            setAnim(rt, duration);

            animators.add(rt);

            // This animator drives alpha: six keyframes hold it at 255 until the last fifth of the
            // interpolated fraction and then fade it to 0, and the decelerate interpolator moves
            // that fraction fast early and slowly late.
            ObjectAnimator rotate = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
            rotate.setDuration(duration);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            animators.add(rotate);
            animImage.setAlpha(255);
            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator va, long duration) {
        va.setDuration(duration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }
    @Override
    public int hashCode() {
        // Fixed string hash shared by every instance.
        return "snowman".hashCode();
    }
}
