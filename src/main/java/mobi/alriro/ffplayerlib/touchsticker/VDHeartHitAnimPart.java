/*
 * Spawns pairs of heart sprites at the touch point, one leaning left and one right, that grow from
 * a tenth of their size while rising and drifting apart. onTouch adds a pair on the first touch,
 * then another pair whenever more than 300 ms have passed. addAnimImage takes the side as its ind
 * argument, which also picks the bitmap. The two bitmaps sit in a static array shared by all
 * instances; the constructor loads them and onRelease recycles them, each only when its record
 * call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartHitAnimPart extends AbsTouchAnimPart {
    /**
     * Order matters: slot 0 ("02.webp") feeds the left sprite and slot 1 feeds the right one.
     */
    private static String[] pathHeart = new String[]{
            "touchanim/vd_heart_hit/02.webp",
            "touchanim/vd_heart_hit/01.webp",
    };
    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];
    private int index = 0;
    public VDHeartHitAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(VDHeartHitAnimPart.class)) {
            for (int i = 0; i < pathHeart.length; i++) {
                bmpHeart[i] = getImageFromAssets(pathHeart[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long tmpTime) {
        if (isFirst) {
            // ind 0 and 1 produce the left and right sprite of a pair.
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, tmpTime - startTime, i);
            }
            isFirst = false;
            lastAddTime = tmpTime;
        }
        if (Math.abs(tmpTime - lastAddTime) > 300) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, tmpTime - startTime, i);
            }
            lastAddTime = tmpTime;
        }
    }

    /**
     * ind must be 0 or 1, because it indexes bmpHeart directly.
     */
    private void addAnimImage(float lastTouchX, float lastTouchY, long touchTime, int ind) {
        if (bmpHeart == null) return;
        AnimImage iceImage = new AnimImage(context);

        List<Bitmap> bmpImages = new ArrayList<>();
        bmpImages.add(bmpHeart[ind]);
        iceImage.setImages(bmpImages);

        // Each sprite lives one duration; endTime is raised to the absolute end, startTime plus
        // end.
        long end = touchTime + duration;
        if (endTime < (startTime + end)) {
            endTime = (startTime + end);
        }
        iceImage.setStartTime(touchTime);
        iceImage.setEndTime(end);

        // Width is 20 to 139 units.
        int w = getIValueFromRelative(20+random.nextInt(120));
        int h = Math.round(w / iceImage.getWhScale());

        iceImage.setShowWidth(w);

        // The left sprite starts 20 units left of centre and the right one 20 units right of it.
        iceImage.setX(lastTouchX - w / 2 + ((ind==0) ? -getIValueFromRelative(20) : getIValueFromRelative(20)));
        iceImage.setY(lastTouchY - h / 2);

        List<ValueAnimator> animators = new ArrayList<>();
        iceImage.setAlpha(0xff);
        // Five even keyframes with an accelerating interpolator: alpha rises from 0 over the first
        // quarter of the fraction, holds, and falls to 0 in the last quarter.
        ObjectAnimator alpha = ObjectAnimator.ofInt(iceImage, "alpha", 0,0xff, 0xff,0xff, 0);
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(duration);
        animators.add(alpha);

        // The rise is 180 to 209 units.
        int baseHeight = getIValueFromRelative(180);
        int height = baseHeight + getIValueFromRelative(random.nextInt(30));

        float toX;
        // Left drift is 20 to 59 units and right drift 20 to 79, so the two sprites spread
        // slightly unevenly.
        if (ind == 0) {
            toX = -getIValueFromRelative(random.nextInt(40) + 20);
        }else{
            toX = getIValueFromRelative(random.nextInt(60) + 20);
        }
        ObjectAnimator translationX = ObjectAnimator.ofFloat(iceImage, "x", iceImage.getX(), toX + iceImage.getX());
        translationX.setInterpolator(new LinearInterpolator());
        translationX.setDuration(duration);
        animators.add(translationX);

        ObjectAnimator translationY = ObjectAnimator.ofFloat(iceImage, "y", iceImage.getY(), iceImage.getY() - height);
        translationY.setInterpolator(new LinearInterpolator());
        translationY.setDuration(duration);
        animators.add(translationY);

        // Both scales run from 0.1 to 1, so each heart starts at a tenth of its shown width.
        ObjectAnimator xScale = ObjectAnimator.ofFloat(iceImage, "xScale", 0.1F, 1);
        xScale.setInterpolator(new LinearInterpolator());
        xScale.setDuration(duration);
        animators.add(xScale);

        ObjectAnimator yScale = ObjectAnimator.ofFloat(iceImage, "yScale", 0.1F, 1);
        yScale.setInterpolator(new LinearInterpolator());
        yScale.setDuration(duration);
        animators.add(yScale);

        iceImage.setAnimators(animators);
        animImages.add(iceImage);
    }

    @Override
    public void onRelease() {
        // Recycling affects every instance because the array is static; it happens only when
        // delCreateObjectRecord returns true.
        if (delCreateObjectRecord(VDHeartHitAnimPart.class)) {
            for (Bitmap bitmap : bmpHeart) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmpHeart.length; i++) {
                bmpHeart[i] = null;
            }
        }
    }

    /**
     * Every instance returns the same hash, taken from the class-name string.
     */
    @Override
    public int hashCode() {
        return "VDHeartHitAnimPart".hashCode();
    }
}
