/*
 * Drops cookie images centred on the touch that flicker in brightness and turn while they live.
 * onTouch adds one on the first touch, then one more whenever more than a fifteenth of duration
 * has passed. addAnimImage takes the four bitmaps in a fixed rotating order, attaches a brightness
 * animator and a rotation animator, appends the image to animImages and extends endTime. The
 * bitmaps sit in static arrays shared by all instances; they are loaded when addCreateObjectRecord
 * returns true and recycled when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class NyCookiesAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[4];

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public NyCookiesAnimPart(Context context, long baseTime) {
        super(context, baseTime);

        // paths is static, so each constructor rewrites the same four entries, 01 to 04.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/ny_cookies/0" + (i + 1) + ".webp";
        }

        if (addCreateObjectRecord(NyCookiesAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {

        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // With duration 1500, a cookie is added after a gap above 100. The first-touch branch sets
        // lastAddTime, so this check cannot also fire in that same call.
        if (Math.abs(time - lastAddTime) > duration / 15) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }

    }

    /**
     * Per-instance cursor into bmps. It starts at 0, so each new instance begins the cycle with
     * the first cookie.
     */
    int index;

    private void addAnimImage(final float x, final float y, long startTime1) {
        if (bmps != null) {
            AnimImage img = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();

            // The cursor steps 0→1→2→3→0, so consecutive cookies never share an image.
            if (index == 0) {
                bmpList.add(bmps[0]);
                index = 1;
            } else if (index == 1) {
                bmpList.add(bmps[1]);
                index = 2;
            } else if (index == 2) {
                bmpList.add(bmps[2]);
                index = 3;
            } else if (index == 3) {
                bmpList.add(bmps[3]);
                index = 0;
            }

            img.setImages(bmpList);

            final List<ValueAnimator> animList = new ArrayList<>();
            final long dur = duration;
            // There is no random delay, so each cookie lives exactly one duration.
            long st = startTime1;
            long et = st + dur;
            if (endTime < this.startTime + et) {
                endTime = this.startTime + et;
            }

            img.setStartTime(st);
            img.setEndTime(et);
            img.setAlpha(255);
            // Width is relative 85 plus relative 0..38, and the image is centred on the touch
            // point.
            int width = getIValueFromRelative(85) + getIValueFromRelative(random.nextInt(39));
            int height = Math.round(width / img.getWhScale());
            float startX = x - width / 2;
            float startY = y - height / 2;
            img.setX(startX);
            img.setY(startY);
            img.setShowWidth(width);
            // Brightness runs through eleven keyframes in half a duration, then reverses,
            // repeating without end.
            ObjectAnimator anim = ObjectAnimator.ofInt(img, "brightness", 66, 49, 55, 63, 50, 60, 51, 59, 49, 66, 49);
            anim.setDuration(dur / 2);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            animList.add(anim);

            int degree;
            // The total turn is 60..109 degrees in either direction, applied over the lifetime
            // with the default interpolator.
            if (random.nextInt(2) == 0) {
                degree = -60 - random.nextInt(50);
            } else {
                degree = 60 + random.nextInt(50);
            }
            anim = ObjectAnimator.ofFloat(img, "rotate", 0, degree);
            anim.setDuration(dur);
            animList.add(anim);

            img.setAnimators(animList);
            animImages.add(img);
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(NyCookiesAnimPart.class)) {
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
     * The hash comes from a fixed string, so every instance hashes equal.
     */
    @Override
    public int hashCode() {
        return ("NyCookiesAnimPart").hashCode();
    }
}
