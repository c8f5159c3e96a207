/*
 * Spawns touch-driven sticker sprites of two kinds around the touch point: larger images picked
 * from bmps and small star images picked from bmpstar, each a short-lived AnimImage that fades
 * out. onTouch decides how often each kind is added, and the two add methods put the sprites into
 * animImages, raising endTime so the part lasts until the last sprite ends. The bitmaps live in
 * static arrays shared by every instance. The constructor loads them and onRelease recycles them,
 * each step gated by the create or delete record call.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 星星
 */

public class VDGoldLoveAnimPart extends AbsTouchAnimPart {
    /**
     * Filled by the constructor with the two ".webp" asset paths; it is static, so every instance
     * rewrites the same values.
     */
    private static String[] paths = new String[2];
    private static String[] pathStar = new String[]{
            "touchanim/vd_gold_love/03.png",
            "touchanim/vd_gold_love/04.png",
            "touchanim/vd_gold_love/05.png",
            "touchanim/vd_gold_love/06.png",
    };
    /**
     * Decoded star bitmaps, indexed like pathStar; static, so all instances draw from the same
     * array.
     */
    private static Bitmap[] bmpstar = new Bitmap[pathStar.length];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public VDGoldLoveAnimPart(Context context, long startTime) {
        super(context, startTime);

        // Runs on every construction, before the record check, so paths is filled even when this
        // instance skips loading; for i = 0 it yields "touchanim/vd_gold_love/01.webp".
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/vd_gold_love/0" + (i + 1) + ".webp";
        }

        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance uses whatever the static arrays already hold.
        if (addCreateObjectRecord(VDGoldLoveAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }
        }
    }

    /**
     * Absolute time of the last star burst, kept apart from lastAddTime so the two sprite kinds
     * follow separate intervals.
     */
    long lastAddTime1;

    @Override
    protected void onTouch(float x, float y, long tmpTime) {
        // The first touch spawns one of each kind at once and seeds both timers, so the interval
        // checks below measure from this moment.
        if (isFirst) {
            addAnimImage(x, y, tmpTime - startTime);
            addAnimImage1(x, y, tmpTime - startTime);
            isFirst = false;
            lastAddTime = tmpTime;
            lastAddTime1 = tmpTime;
        }
        // Math.abs makes a backward jump in time count as well. With duration 1000, a burst of six
        // stars fires once more than 20 ms have passed, and a large image once more than 200 ms
        // have passed.
        if (Math.abs(tmpTime - lastAddTime1) > duration / 50) {
            for (int i = 0; i < 6; i++) {
                addAnimImage1(x, y, tmpTime - startTime);
            }
            lastAddTime1 = tmpTime;
        }
        if (Math.abs(tmpTime - lastAddTime) > duration / 5) {
            addAnimImage(x, y, tmpTime - startTime);
            lastAddTime = tmpTime;
        }
    }

    /**
     * Builds one large sprite; touchTime is relative to startTime, while endTime is kept absolute.
     */
    private void addAnimImage(float lastTouchX, float lastTouchY, long touchTime) {
        if (bmps == null) return;
        AnimImage iceImage = new AnimImage(context);

        List<Bitmap> bmpImages = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        bmpImages.add(bmps[index]);

        iceImage.setImages(bmpImages);

        // Each sprite lives one and a half durations: touchTime 200 with duration 1000 gives end
        // 1700, and endTime is raised to at least startTime + 1700.
        long end = touchTime + duration + duration / 2;
        if (endTime < (startTime + end)) {
            endTime = (startTime + end);
        }
        iceImage.setStartTime(touchTime);
        iceImage.setEndTime(end);
        iceImage.setAlpha(0xff);

        // Width is 50 to 149 relative units; height is derived from it by dividing by getWhScale.
        int w = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(100));
        int h = Math.round(w / iceImage.getWhScale());

        // Offsets span -80 to 79 relative units on each axis, then half the size is subtracted so
        // the sprite is centred on the shifted point.
        float offsetX = getIValueFromRelative(random.nextInt(160)) - getIValueFromRelative(80);
        float offsetY = getIValueFromRelative(random.nextInt(160)) - getIValueFromRelative(80);

        float x = lastTouchX + offsetX - w / 2;
        float y = lastTouchY + offsetY - h / 2;

        iceImage.setX(x);
        iceImage.setY(y);
        iceImage.setShowWidth(w);
        List<ValueAnimator> animators = new ArrayList<>();
        // The five keyframes are evenly spaced, so alpha holds at 255 for three quarters of the
        // animated fraction and drops to 0 in the last quarter; the accelerating interpolator
        // pushes that fade later still. The animator spans one duration, shorter than the sprite's
        // lifetime.
        ObjectAnimator alpha = ObjectAnimator.ofInt(iceImage, "alpha", 255, 255,255,255, 0);
        alpha.setDuration(duration);
        alpha.setInterpolator(new AccelerateInterpolator());
        animators.add(alpha);
        // Rotation ranges from -30 to 29.
        int i = random.nextInt(60) - 30;
        iceImage.setRotate(i);
        iceImage.setAnimators(animators);
        animImages.add(iceImage);
    }

    private void addAnimImage1(float lastTouchX, float lastTouchY, long touchTime) {
        if (bmpstar == null) return;
        AnimImage iceImage = new AnimImage(context);

        List<Bitmap> bmpImages = new ArrayList<>();
        int index = random.nextInt(bmpstar.length);
        bmpImages.add(bmpstar[index]);

        iceImage.setImages(bmpImages);

        long end = touchTime + duration + duration / 2;
        if (endTime < (startTime + end)) {
            endTime = (startTime + end);
        }
        iceImage.setStartTime(touchTime);
        iceImage.setEndTime(end);
        iceImage.setAlpha(0xff);

        // Stars are small, 5 to 9 relative units wide, and scatter wider than the large images,
        // -100 to 99 units on each axis; unlike them they get no rotation.
        int w = getIValueFromRelative(5) + getIValueFromRelative(random.nextInt(5));
        int h = Math.round(w / iceImage.getWhScale());

        float offsetX = getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100);
        float offsetY = getIValueFromRelative(random.nextInt(200)) - getIValueFromRelative(100);

        float x = lastTouchX + offsetX - w / 2;
        float y = lastTouchY + offsetY - h / 2;

        iceImage.setX(x);
        iceImage.setY(y);
        iceImage.setShowWidth(w);
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator alpha = ObjectAnimator.ofInt(iceImage, "alpha", 255, 255,255,255, 0);
        alpha.setDuration(duration);
        alpha.setInterpolator(new AccelerateInterpolator());
        animators.add(alpha);

        iceImage.setAnimators(animators);
        animImages.add(iceImage);
    }


    @Override
    public void onRelease() {
        // Recycling reaches every instance because the arrays are static; it runs only when
        // delCreateObjectRecord returns true, and the slots are nulled afterwards.
        if (delCreateObjectRecord(VDGoldLoveAnimPart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (Bitmap bitmap : bmpstar) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmpstar.length; i++) {
                bmpstar[i] = null;
            }
        }
    }

    /**
     * All instances share one hash code, taken from the class-name string.
     */
    @Override
    public int hashCode() {
        return "VDGoldLoveAnimPart".hashCode();
    }
}
