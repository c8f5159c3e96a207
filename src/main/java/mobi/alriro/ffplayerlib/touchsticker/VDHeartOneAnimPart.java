/*
 * Streams single-heart sprites that fade in, rise a long way and fade out near the touch point.
 * onTouch adds one on the first touch, then another whenever more than a ninth of duration has
 * passed. addAnimImage builds each sprite, adds it to animImages and extends endTime. The single
 * bitmap is kept in a static array shared by all instances; the constructor loads it and onRelease
 * recycles it, each only when its record call returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartOneAnimPart extends AbsTouchAnimPart {
    private static String[] pathHeart = new String[]{
            "touchanim/vd_heart_one/1.webp",
    };
    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];
    public VDHeartOneAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(VDHeartOneAnimPart.class)) {
            for (int i = 0; i < pathHeart.length; i++) {
                bmpHeart[i] = getImageFromAssets(pathHeart[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long tmpTime) {
        if (isFirst) {
            addAnimImage(x, y, tmpTime - startTime);
            isFirst = false;
            lastAddTime = tmpTime;
        }
        // With duration 900, a new heart appears once more than 100 ms have passed; Math.abs also
        // counts a backward jump.
        if (Math.abs(tmpTime - lastAddTime) > duration / 9) {
            addAnimImage(x, y, tmpTime - startTime);
            lastAddTime = tmpTime;
        }
    }

    private void addAnimImage(float lastTouchX, float lastTouchY, long touchTime) {
        if (bmpHeart == null) return;
        AnimImage iceImage = new AnimImage(context);

        List<Bitmap> bmpImages = new ArrayList<>();
        // With one path, nextInt(1) always gives 0.
        int index = random.nextInt(bmpHeart.length);
        bmpImages.add(bmpHeart[index]);

        iceImage.setImages(bmpImages);

        long end = touchTime + duration;
        if (endTime < (startTime + end)) {
            endTime = (startTime + end);
        }
        iceImage.setStartTime(touchTime);
        iceImage.setEndTime(end);
        // Starting at 0 matches the first alpha keyframe below.
        iceImage.setAlpha(0);

        // Width ranges from 39 to 227 units.
        int w = getIValueFromRelative(39) + getIValueFromRelative(random.nextInt(189));
        int h = Math.round(w / iceImage.getWhScale());
        iceImage.setShowWidth(w);

        // Offsets are 0 to 99 units, only to the right of and below the centred position.
        iceImage.setX(lastTouchX - w / 2 + getIValueFromRelative(random.nextInt(100)));
        iceImage.setY(lastTouchY - h / 2 + getIValueFromRelative(random.nextInt(100)));

        List<ValueAnimator> animators = new ArrayList<>();
        // Every heart rises 640 units at constant speed over one duration.
        ObjectAnimator ani = ObjectAnimator.ofFloat(iceImage, "y", iceImage.getY(), iceImage.getY() - getIValueFromRelative(640));
        ani.setDuration(duration);
        ani.setInterpolator(new LinearInterpolator());
        animators.add(ani);

        // Nine even keyframes: fade in over the first eighth, full opacity, then fade out over the
        // last eighth.
        ObjectAnimator ani2 = ObjectAnimator.ofInt(iceImage, "alpha", 0, 0xff, 0xff,0xff,0xff,0xff,0xff,0xff, 0);
        ani2.setInterpolator(new LinearInterpolator());
        ani2.setDuration(duration);
        animators.add(ani2);

        iceImage.setAnimators(animators);
        animImages.add(iceImage);
    }

    @Override
    public void onRelease() {
        // Recycles the shared static bitmap only when delCreateObjectRecord returns true, then
        // clears the slot.
        if (delCreateObjectRecord(VDHeartOneAnimPart.class)) {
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
     * Every instance gets the same hash, taken from the class-name string.
     */
    @Override
    public int hashCode() {
        return "VDHeartOneAnimPart".hashCode();
    }
}
