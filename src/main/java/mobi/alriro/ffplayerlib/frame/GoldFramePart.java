/*
 * Spawns falling, spinning gold images in response to touches. onTouch decides when to emit a
 * batch, and addAnimImage builds one AnimImage with a random bitmap, start delay, horizontal slot
 * and three animators, then appends it to animImages. The bitmaps are static and shared by every
 * instance: the constructor loads them and onRelease recycles them, each only when the inherited
 * create-record call returns true. Times are milliseconds relative to startTime, and each image
 * lives for the inherited duration.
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

public class GoldFramePart extends AbsTouchAnimPart{

    private static String[] paths = {
            "frame/gold/gold_01.webp",
            "frame/gold/gold_02.webp",
            "frame/gold/gold_03.webp",
            "frame/gold/gold_04.webp"
    };

    /**
     * Indexed in parallel with paths; addAnimImage picks an index at random, and the index also
     * selects the base showWidth.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public GoldFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(GoldFramePart.class)){
            for (int i = 0; i < paths.length; i++){
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Absolute time of the last batch, compared with each new touch time to throttle emission.
     */
    private long lastAddTime;

    /**
     * Cycles 0→1→2→3→0 across calls, so consecutive images land in different quarters of the
     * canvas width.
     */
    private int flag = 0;

    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long touchTime) {
        // The first touch emits one image and sets lastAddTime, so the throttle check below sees a
        // zero gap and does not fire on the same call.
        if (isFirst){
            addAnimImage(0,0,touchTime - startTime);
            isFirst = false;
            lastAddTime = touchTime;
        }

        // Later touches emit ten images at once whenever more than an eighth of duration has
        // passed since the last batch; for example, with duration 4000 that gap is 500 ms.
        if (Math.abs(touchTime - lastAddTime) > duration / 8){
            for (int i = 0; i < 10; i++){
                addAnimImage(0,0,touchTime - startTime);
            }
            lastAddTime = touchTime;
        }
    }

    @Override
    public void onRelease() {
        // The shared static array is recycled and cleared only when delCreateObjectRecord returns
        // true.
        if (delCreateObjectRecord(GoldFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long time){
        if (bmps != null) {
            final AnimImage stick = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();
            int index = random.nextInt(bmps.length);
            Bitmap bmp = bmps[index];
            bmpList.add(bmp);
            stick.setImages(bmpList);
            // Adds up to 199 ms of random delay so the images of a ten-image batch do not all
            // appear together; the local duration below equals the field value.
            long start = time + random.nextInt(200);
            long end = start + duration;
            long duration = end - start;
            stick.setStartTime(start);
            stick.setEndTime(end);
            int width = (int) canvasWidth;
            // Keeps width/4 at least 5, so the nextInt calls below get a positive bound.
            if (width < 20){
                width = 20;
            }
            int showWidth = 0;
            // Random extra width added to each bitmap's base size; nextInt needs this value to be
            // positive.
            int r = getIValueFromRelative(20.0f);
            if (index == 0){
                showWidth = getIValueFromRelative(110.0f) + random.nextInt(r);
            }else if (index == 1){
                showWidth = getIValueFromRelative(40.0f) + random.nextInt(r);
            }else if (index == 2){
                showWidth = getIValueFromRelative(70.0f) + random.nextInt(r);
            }else if (index == 3){
                showWidth = getIValueFromRelative(35.0f) + random.nextInt(r);
            }

            // The quarter order is first, third, second, fourth; for example, width 1000 puts x in
            // 0–249, 500–749, 250–499 and 750–999, each shifted left by half of showWidth so the
            // image is centred in its slot.
            if (flag == 0) {
                stick.setX(random.nextInt(width / 4) - showWidth / 2);
                flag = 1;
            }else if (flag == 1){
                stick.setX(width / 2 + random.nextInt(width / 4) - showWidth / 2);
                flag = 2;
            }else if (flag == 2){
                stick.setX(width / 4 + random.nextInt(width / 4) - showWidth / 2);
                flag = 3;
            }else if (flag == 3){
                stick.setX(3 * width / 4 + random.nextInt(width / 4) - showWidth / 2);
                flag = 0;
            }

            stick.setShowWidth(showWidth);

            List<ValueAnimator> animatorList = new ArrayList<>();
            // Shrinks the image by 20 relative units over its life.
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(stick, "showWidth", showWidth, showWidth - getIValueFromRelative(20.0f));
            setAnim(anim2, duration);
            animatorList.add(anim2);
            // Moves from 300 relative units above the top to 300 below the bottom, so the image
            // both enters and leaves off-canvas.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(stick, "y", -getIValueFromRelative(300f), canvasHeight + getIValueFromRelative(300.0f));
            setAnim(anim1, duration);
            animatorList.add(anim1);
            ObjectAnimator animator;
            // A coin toss picks the spin direction; each full turn takes half of duration plus up
            // to 199 ms and repeats until the image ends.
            if (random.nextInt(2) == 0){
                animator = ObjectAnimator.ofFloat(stick, "rotate", 0, 360f);
            }else {
                animator = ObjectAnimator.ofFloat(stick, "rotate", 360f, 0f);
            }
            animator.setDuration(duration / 2 + random.nextInt(Math.round(200)));
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animatorList.add(animator);

            stick.setAlpha(255);
            stick.setAnimators(animatorList);
            animImages.add(stick);

        }
    }

    private void setAnim(ObjectAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Every instance returns the same hash, taken from a constant string.
     */
    @Override
    public int hashCode() {
        return "gold".hashCode();
    }
}
