/*
 * Spawns gift images along a touch path that drift sideways, move down the y axis, spin and fade
 * out. onTouch limits how often images are spawned, and addStarAnim builds each AnimImage with its
 * own timing and animators and appends it to the inherited animImages list. The bitmaps sit in a
 * static array shared by every instance. The constructor loads them only when
 * addCreateObjectRecord returns true for this class, and onRelease recycles them only when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class GiftAnimPart extends AbsTouchAnimPart {

    /**
     * The image is picked uniformly by index, so 301.png, which is listed twice, comes up with a
     * 2-in-10 chance, while each other image has 1 in 10.
     */
    private static String[] paths = {
            "touchanim/gift/301.png",
            "touchanim/gift/302.png",
            "touchanim/gift/303.png",
            "touchanim/gift/304.png",
            "touchanim/gift/305.png",
            "touchanim/gift/306.png",
            "touchanim/gift/307.png",
            "touchanim/gift/308.png",
            "touchanim/gift/301.png",
            "touchanim/gift/309.png",
    };

    /**
     * Static, so the loaded bitmaps are shared across instances; after onRelease clears them every
     * slot is null.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private PointF lastPoint;

    public GiftAnimPart(Context context, long time) {
        super(context, time);
        if (addCreateObjectRecord(GiftAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadAssetBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch always spawns one image and starts the throttle clock from that moment.
        if (isFirst) {
            addStarAnim(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Spawns again only after at least 60 time units since the last spawn; Math.abs also lets
        // a backward jump of 60 or more trigger a spawn.
        if (Math.abs(time - lastAddTime) >= (60)) {
            addStarAnim(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GiftAnimPart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            // Nulls every slot after recycling, so no recycled bitmap stays reachable through the
            // shared array.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    /**
     * time is relative to startTime, and the image's start and end times are stored in that same
     * relative frame.
     */
    private void addStarAnim(float x, float y, long time) {
        if (bmps == null) return;
        AnimImage ai = new AnimImage(context);

        int strIndex = random.nextInt(bmps.length);
        int sizeIndex = random.nextInt(4);
        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bmps[strIndex]);

        ai.setImages(images);
        long animStart = 0;
        long animStop = 0;
        animStart = time + random.nextInt(100);
        // Lifetime is duration plus a random 0..2*duration-1, after a 0..99 delay; with duration
        // 1000 and time 500 the image starts at 500..599 and lasts 1000..2999.
        animStop = random.nextInt((int) duration * 2) + duration + animStart;
        // endTime is absolute, so the relative stop is shifted by startTime; endTime only ever
        // grows, to cover the longest-lived image.
        if (endTime < animStop + startTime) {
            endTime = animStop + startTime;
        }
        long leftTime = animStop - animStart;

        ai.setStartTime(animStart);
        ai.setEndTime(animStop);
        ai.setAlpha(255);

        int showWidth = getIValueFromRelative(220);

        // sizeIndex 0..3 maps to widths of 180, 160, 170 or 150 relative units.
        if (sizeIndex == 0) {
            showWidth = getIValueFromRelative(180);
        } else if (sizeIndex == 1) {
            showWidth = getIValueFromRelative(160);
        } else if (sizeIndex == 2) {
            showWidth = getIValueFromRelative(170);
        } else if (sizeIndex == 3) {
            showWidth = getIValueFromRelative(150);
        }
        // Height follows the image aspect via getWhScale, and both sizes are halved to centre the
        // image on the touch point.
        int showHeight = Math.round(showWidth / ai.getWhScale());

        ai.setX(x - showWidth / 2);
        ai.setY(y - showHeight / 2);

        ai.setShowWidth(showWidth);
        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();


        // Horizontal drift is 0..399 relative units, sent left or right with equal odds, and it
        // decelerates toward the end.
        double rx = random.nextInt(getIValueFromRelative(400));
        double temy = getIValueFromRelative(800);

        double temx = rx * (random.nextInt(2) == 0 ? -1 : 1);
        ObjectAnimator ax = ObjectAnimator.ofFloat(ai, "x", new float[]{ai.getX(), Math.round(temx) + ai.getX()});
        ax.setDuration(leftTime);
        ax.setInterpolator(new DecelerateInterpolator());
        ax.setRepeatCount(0);
        anims.add(ax);

        // y increases by 800 relative units at a constant rate over the whole lifetime.
        ObjectAnimator ay = ObjectAnimator.ofFloat(ai, "y", new float[]{ai.getY(), ai.getY() + Math.round(temy)});
        ay.setDuration(leftTime);
        ay.setInterpolator(new LinearInterpolator());
        ay.setRepeatCount(0);
        anims.add(ay);

        // Width grows from a quarter of full size (integer division) through 2/3 and 4/5 to full
        // size.
        ObjectAnimator aw = ObjectAnimator.ofFloat(ai, "showWidth", new float[]{showWidth / 4, showWidth * 2 / 3f, showWidth * 4 / 5f, showWidth});
        aw.setDuration(leftTime);
        aw.setInterpolator(new DecelerateInterpolator());
        aw.setRepeatCount(0);
        anims.add(aw);

        ObjectAnimator ar;
        if (random.nextInt(2) == 0) {
            ar = ObjectAnimator.ofFloat(ai, "rotate", new float[]{0, 360});
        } else {
            ar = ObjectAnimator.ofFloat(ai, "rotate", new float[]{360, 0});

        }
        // One turn takes twice the lifetime plus 0..199, and the turn restarts endlessly, so an
        // image never completes more than half a turn before it ends.
        ar.setDuration(2 * (leftTime) + random.nextInt(Math.round(200)));
        ar.setInterpolator(new LinearInterpolator());

        ar.setRepeatCount(ValueAnimator.INFINITE);
        ar.setRepeatMode(ValueAnimator.RESTART);
        anims.add(ar);

        // Alpha stays near opaque for most of the life, then falls through 240 and 200 to 0.
        ObjectAnimator anim = ObjectAnimator.ofInt(ai, "alpha", new int[]{255, 250, 255, 250, 255, 240, 200, 0});
        anim.setDuration(leftTime);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        anims.add(anim);
        ai.setAnimators(anims);
        animImages.add(ai);
    }

    @Override
    public int hashCode() {
        return "gift".hashCode();
    }
}
