/*
 * Spawns balloon sprites that rise, shrink and fade around a touch point. The constructor decodes
 * nine asset images into a static array shared by all instances, and onRelease recycles them under
 * the matching record check. onTouch adds batches of three AnimImages. Each gets a random image,
 * delay, lifetime, size and start position, plus ObjectAnimators that shrink its width, lift its y
 * and fade its alpha in and then out. The part's endTime is stretched to outlast every sprite.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 气球动画
 */
public class BalloonAnimPart extends AbsTouchAnimPart {
    private final static String[] paths = new String[]{
            "touchanim/balloon/img_01.webp",
            "touchanim/balloon/img_02.webp",
            "touchanim/balloon/img_03.webp",
            "touchanim/balloon/img_04.webp",
            "touchanim/balloon/img_05.webp",
            "touchanim/balloon/img_06.webp",
            "touchanim/balloon/img_07.webp",
            "touchanim/balloon/img_08.webp",
            "touchanim/balloon/img_09.webp",
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public BalloonAnimPart(Context context, long duration) {
        super(context, duration);
        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance uses whatever the static array already holds.
        if (addCreateObjectRecord(BalloonAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns a batch at once; touchInterval is then 0, so the check below does
        // not add a second batch.
        if (isFirst) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        long touchInterval = time - lastAddTime;
        // With duration 2000, a new batch is added once more than 500 ms separate this touch from
        // the last batch; abs also counts a jump back in time.
        if (Math.abs(touchInterval) > duration / 4) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // The shared array is recycled and nulled only when delCreateObjectRecord returns true, so
        // it never keeps recycled bitmaps.
        if (delCreateObjectRecord(BalloonAnimPart.class)) {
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

    /**
     * time is relative to the part's startTime, as are the sprite's start and end times set below.
     */
    private void addAnimImage(float x, float y, long time) {
        if (bmps != null) {
            AnimImage animImage = new AnimImage(context);

            List<Bitmap> images = new ArrayList<>();
            images.add(bmps[random.nextInt(bmps.length)]);
            animImage.setImages(images);

            // With duration 1200, the delay is 0..299 and the lifetime is 1200 + 0..1199 + 400, so
            // 1600..2799. nextInt needs a positive bound, so duration must be at least 4.
            long addStartTime = time + random.nextInt((int) duration / 4);
            long addEndTime = addStartTime + (duration + random.nextInt((int) duration) + duration / 3);
            // endTime is absolute, so the relative end is shifted by startTime before extending
            // the part to cover this sprite.
            if (endTime < startTime + addEndTime) {
                endTime = startTime + addEndTime;
            }
            long animDuration = addEndTime - addStartTime;
            animImage.setStartTime(addStartTime);
            animImage.setEndTime(addEndTime);

            // Start point lies within 100 relative units left or right of the touch and up to 300
            // above it, clamped to the canvas.
            float minX = x - getFValueFromRelative(100);
            float maxX = x + getFValueFromRelative(100);
            float minY = y - getFValueFromRelative(300);

            if (minX < 0) {
                minX = 0;
            }
            if (maxX > this.canvasWidth) {
                maxX = this.canvasWidth;
            }
            if (minY < 0) {
                minY = 0;
            }
            if (y > this.canvasHeight) {
                y = this.canvasHeight;
            }
            int minImageSize = getIValueFromRelative(100);

            int randomSize = random.nextInt(getIValueFromRelative(60));
            int imageSize = minImageSize + randomSize;
            // Height follows the chosen bitmap's width-to-height ratio.
            int hImageSize = Math.round(imageSize / animImage.getWhScale());

            int rangeX = ((int) (maxX - minX));
            int rangeY = (int) (y - minY);
            // Random.nextInt rejects bounds below 1, so an empty range falls back to 10.
            if (rangeX < 1) {
                rangeX = 10;
            }
            if (rangeY < 1) {
                rangeY = 10;
            }
            // Subtracting half the size centers the sprite on the random point.
            animImage.setX(minX + random.nextInt(rangeX) - imageSize / 2);
            animImage.setY(minY + random.nextInt(rangeY) - hImageSize / 2);
            animImage.setShowWidth(imageSize);

            List<ValueAnimator> animators = new ArrayList<>();
            ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", imageSize, imageSize - getIValueFromRelative(20));
            setAnim(sizeAnimator, animDuration);
            animators.add(sizeAnimator);

            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animImage, "y",
                    animImage.getY(), animImage.getY() - getIValueFromRelative(300));
            setAnim(yAnimator, animDuration);
            animators.add(yAnimator);

            ObjectAnimator alphaAnimatorDis = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
            // The fade-out runs for the rest of the lifetime after the 900 ms fade-in. setDuration
            // rejects negative values; the lifetime is at least 4/3 of duration, so this holds
            // once duration is 675 or more.
            setAnim(alphaAnimatorDis, animDuration - 900);
            ObjectAnimator alphaAnimatorApp = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
            setAnim(alphaAnimatorApp, 900);
            animators.add(new LinearPlayAnimator(alphaAnimatorApp,alphaAnimatorDis));
            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    /**
     * Each animation eases toward its end and plays once.
     */
    private void setAnim(ObjectAnimator objectAnimator, long durationS) {
        objectAnimator.setDuration(durationS);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash value.
        return "balloon".hashCode();
    }
}
