/*
 * Spawns tinted sprites around each touch point, built from two shared bitmaps. Each touch call
 * whose time differs from the previous one adds two AnimImage objects, each with a random red
 * tint, a jittered position and size, and its own alpha, rotation and scale animators. The bitmaps
 * sit in a static array shared by all instances. They are decoded only when addCreateObjectRecord
 * returns true and recycled in onRelease only when delCreateObjectRecord returns true. Each new
 * sprite may push the inherited endTime later, so the part lasts until its last sprite ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayLoveAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "touchanim/tks_day_love/02.webp",
            "touchanim/tks_day_love/03.webp",
    };

    /**
     * Static, so all instances share one set of decoded bitmaps; its length follows paths.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * RRGGBB hex tints; one is picked per sprite and passed to setRGB as 0–1 floats.
     */
    private String[] colors = new String[]{"FF6A6A", "CD3333", "FF3030", "CD2626", "FF0000", };

    public TksDayLoveAnimPart(Context context, long time) {
        super(context, time);

        // Bitmaps are decoded only when the record call returns true; otherwise bmps keeps
        // whatever it already holds.
        if (addCreateObjectRecord(TksDayLoveAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(final float x, final float y, long time) {
        // On the first call lastAddTime is set to this time, so the check below sees a zero gap
        // and skips a second pair; later calls add two sprites for any change in time.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        if (Math.abs(time - lastAddTime) > 0) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int idx = random.nextInt(bmps.length);
        images.add(bmps[idx]);
        animImage.setImages(images);

        int cIndex = random.nextInt(colors.length);
        // Each hex pair parses to 0–255; FF6A6A gives r=255, g=106, b=106, which become about 1.0,
        // 0.416, 0.416 after the division.
        int r = Integer.valueOf(colors[cIndex].substring(0, 2), 16);
        int g = Integer.valueOf(colors[cIndex].substring(2, 4), 16);
        int b = Integer.valueOf(colors[cIndex].substring(4, 6), 16);
        float rf = r / 255.0f;
        float gf = g / 255.0f;
        float bf = b / 255.0f;
        animImage.setRGB(rf, gf, bf);

        // Each sprite lives duration ms; endTime only grows, so it tracks the latest absolute end
        // among all sprites.
        long end = time + duration;
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long animTime = end - time;

        animImage.setStartTime(time);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int w = getIValueFromRelative(60.0f);
        int h = Math.round(w / animImage.getWhScale());

        // Centers the sprite on the touch (w / 2 is integer division), then shifts it by up to 24
        // px either way.
        float xPos = x - w / 2;
        if (random.nextInt(2) == 0) {
            xPos += -random.nextInt(25);
        } else {
            xPos += random.nextInt(25);
        }
        animImage.setX(xPos);

        float yPos = y - h / 2;
        if (random.nextInt(2) == 0) {
            yPos += -random.nextInt(25);
        } else {
            yPos += random.nextInt(25);
        }
        animImage.setY(yPos);

        // The drawn width adds 0–9 px to w, while h above came from the unjittered w.
        animImage.setShowWidth(w + random.nextInt(10));

        List<ValueAnimator> animatorList = new ArrayList<>();
        // animTime equals duration here, so alpha reaches 0 300 ms before the scale animators
        // finish.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 230, 200, 180, 150, 100, 205, 150, 100, 30, 0);
        alphaAnim.setDuration(animTime - 300);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(alphaAnim);

        int start = 0;
        if (random.nextInt(2) == 0) {
            start = -random.nextInt(30);
        } else {
            start = random.nextInt(30);
        }
        // With one value, ObjectAnimator reads the current rotate value as its start and turns to
        // an angle in -29..29; one RESTART repeat makes it play twice, 100 ms in all.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", start);
        rotateAnim.setDuration(50);
        rotateAnim.setRepeatCount(1);
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        animatorList.add(rotateAnim);

        // Both scale tracks span animTime and hold their last value for the final three of six
        // keyframe intervals; yScale runs ahead of xScale throughout.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(animImage, "xScale", 1,  1.6f, 1.1f, 2.1f, 2.1f, 2.1f, 2.1f);
        scaleX.setDuration(animTime);
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(scaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(animImage, "yScale", 1.1f, 1.8f, 1.3f, 2.3f, 2.3f, 2.3f, 2.3f);
        scaleY.setDuration(animTime);
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList.add(scaleY);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Slots are nulled whether or not they held a live bitmap, so a later constructor can
        // refill them.
        if (delCreateObjectRecord(TksDayLoveAnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }

    /**
     * Every instance of this class has the same hash, taken from a fixed string.
     */
    @Override
    public int hashCode() {
        return "TksDayLoveAnimPart".hashCode();
    }
}
