/*
 * Emits staggered clusters of heart sprites that rise a little while fading in and out around the
 * touch point. The first touch queues five sprites, and each later touch queues four once more
 * than 200 ms have passed. addAnimImage delays each sprite by its ind, so the sprites of one call
 * appear one after another. Both bitmaps sit in a static array shared by all instances; the
 * constructor loads them and onRelease recycles them, each only when its record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartThreeAnimPart extends AbsTouchAnimPart {
    private static String[] pathHeart = new String[]{
            "touchanim/vd_heart_three/01.webp",
            "touchanim/vd_heart_three/02.webp",
    };
    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];
    public VDHeartThreeAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(VDHeartThreeAnimPart.class)) {
            for (int i = 0; i < pathHeart.length; i++) {
                bmpHeart[i] = getImageFromAssets(pathHeart[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long tmpTime) {
        if (isFirst) {
            // The first touch uses ind 0 to 4; later calls use 0 to 3, so their latest start comes
            // sooner.
            for (int i = 0; i < 5; i++) {
                addAnimImage(x, y, tmpTime - startTime, i);
            }
            isFirst = false;
            lastAddTime = tmpTime;
        }
        if (Math.abs(tmpTime - lastAddTime) > 200) {
            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, tmpTime - startTime, i);
            }
            lastAddTime = tmpTime;
        }
    }

    private void addAnimImage(float lastTouchX, float lastTouchY, long touchTime, int ind) {
        if (bmpHeart == null) return;
        AnimImage iceImage = new AnimImage(context);

        List<Bitmap> bmpImages = new ArrayList<>();
        int index = random.nextInt(bmpHeart.length);
        bmpImages.add(bmpHeart[index]);

        iceImage.setImages(bmpImages);

        // ind 0 starts 0 to 399 ms after the touch; ind n starts n*400 plus 0 to 499 ms after it,
        // so ind 2 starts between 800 and 1299 ms. The end is one duration after that start, and
        // endTime is raised to cover it.
        long stime = touchTime + random.nextInt(400);
        if (ind > 0) {
            stime = touchTime + ind * 400 + random.nextInt(500);
        }
        long end = stime + duration;
        if (endTime < (startTime + end)) {
            endTime = (startTime + end);
        }
        iceImage.setStartTime(stime);
        iceImage.setEndTime(end);

        // Width is 50 to 99 units.
        float size = random.nextInt(50);
        int w = getIValueFromRelative(50) + getIValueFromRelative(size);
        int h = Math.round(w / iceImage.getWhScale());

        // Random.nextInt throws when its bound is not positive, so getIValueFromRelative(100),
        // (50) and (20) must each be at least 1 here. px spans roughly -50 to 49 units; py, the
        // rise, is the height plus 0 to 49 units.
        int px = random.nextInt(getIValueFromRelative(100)) - getIValueFromRelative(50);
        int py = h + random.nextInt(getIValueFromRelative(50));
        iceImage.setShowWidth(w);
        // Rotation is 0 to 19 either way; 0 can come from both branches.
        int a = random.nextInt(2);
        int rotate;
        if (a == 0) {
            rotate = random.nextInt(20);
        } else {
            rotate = -random.nextInt(20);
        }
        iceImage.setRotate(rotate);

        iceImage.setX(lastTouchX - w / 2 + px);
        // The start y is shifted up by 0 to 19 units.
        iceImage.setY(lastTouchY - h / 2 - random.nextInt(getIValueFromRelative(20)));
        List<ValueAnimator> animators = new ArrayList<>();
        // Peak alpha is 180 to 254, and the fade keyframes reuse it, so each sprite has its own
        // maximum opacity.
        int aa = 180 + random.nextInt(75);
        iceImage.setAlpha(aa);
        // Five even keyframes with decelerating timing: fade in over the first quarter of the
        // fraction, hold, then fade out in the last quarter.
        ObjectAnimator alpha = ObjectAnimator.ofInt(iceImage, "alpha", 0,aa, aa,aa, 0);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(duration);
        animators.add(alpha);

        ObjectAnimator top = ObjectAnimator.ofFloat(iceImage, "y", iceImage.getY(), iceImage.getY() - py);
        top.setInterpolator(new LinearInterpolator());
        top.setDuration(duration);
        animators.add(top);

        iceImage.setAnimators(animators);
        animImages.add(iceImage);
    }



    @Override
    public void onRelease() {
        // Recycling reaches every instance because the array is static; it runs only when
        // delCreateObjectRecord returns true.
        if (delCreateObjectRecord(VDHeartThreeAnimPart.class)) {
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
     * All instances share one hash code, taken from the class-name string.
     */
    @Override
    public int hashCode() {
        return "VDHeartThreeAnimPart".hashCode();
    }
}
