/*
 * Spawns bursts of coloured mouth images around a touch point that shrink, drift outward and fade.
 * onTouch decides when a burst is due and calls addAnimImage four times. Each call builds an
 * AnimImage with its own random bitmap, timing, start point and animators, appends it to
 * animImages and pushes endTime out so the part lasts until its last image ends. The six bitmaps
 * live in static arrays shared by every instance; they are loaded only when addCreateObjectRecord
 * returns true and recycled only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MouthColorAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "touchanim/mouth_color/201.webp",
            "touchanim/mouth_color/202.webp",
            "touchanim/mouth_color/203.webp",
            "touchanim/mouth_color/204.webp",
            "touchanim/mouth_color/205.webp",
            "touchanim/mouth_color/206.webp",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public MouthColorAnimPart(Context context, long baseTime) {
        super(context, baseTime);

        if (addCreateObjectRecord(MouthColorAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {

        // The first touch always gets a burst. Because lastAddTime is set to time here, the check
        // below sees zero elapsed time and adds no second burst in the same call.
        if (isFirst) {
            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // After that, four more images come only once more than a quarter of duration has passed.
        // With duration 1000 that needs a gap above 250. The absolute value lets a time earlier
        // than lastAddTime trigger too.
        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(MouthColorAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                // The null check skips slots that were never loaded or have already been cleared.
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
     * Every animator runs once, at constant speed, across the whole lifetime it is given.
     */
    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * startTime1 is relative to this part's startTime, so st and et are in that relative frame.
     * endTime is absolute, which is why this.startTime is added back before the comparison.
     */
    private void addAnimImage(final float x, final float y, long startTime1) {
        if (bmps != null) {
            AnimImage img = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();
            int index = random.nextInt(bmps.length);
            bmpList.add(bmps[index]);
            img.setImages(bmpList);

            final List<ValueAnimator> animList = new ArrayList<>();
            final long dur = duration;
            // (int) duration must be at least 4, or nextInt gets a zero bound and throws. With
            // duration 1000, the start delay is 0..249 and et − st is 1000 + 0..999 + 500, a
            // lifetime of 1500..2499.
            long intervalTime = random.nextInt((int)dur / 4);
            long st = startTime1 + intervalTime;
            long et = st + dur + random.nextInt((int)dur) + dur / 2;
            if (endTime < this.startTime + et) {
                endTime = this.startTime + et;
            }
            long durTmp = et - st;

            img.setStartTime(st);
            img.setEndTime(et);
            img.setAlpha(255);
            int width = getIValueFromRelative(180);
            int height = Math.round(width / img.getWhScale());
            float minX = x - getFValueFromRelative(60);
            float maxX = x + getFValueFromRelative(60);
            float minY = y - getFValueFromRelative(60);
            float maxY = y + getFValueFromRelative(60);
            // The spawn box reaches 60 relative units each way from the touch and is clipped to
            // the canvas.
            if (minX < 0) {
                minX = 0;
            }
            if (maxX > canvasWidth) {
                maxX = canvasWidth;
            }
            if (minY < 0) {
                minY = 0;
            }
            if (maxY > canvasHeight) {
                maxY = canvasHeight;
            }
            int w = (int) (maxX - minX);
            // If clipping collapses the box, for example for a touch outside the canvas, a bound
            // of 10 keeps nextInt's argument positive.
            if (w < 1) {
                w = 10;
            }
            int h = (int) (maxY - minY);
            if (h < 1) {
                h = 10;
            }
            // Subtracting half the width and height centres the image on the random point.
            float startX = minX + random.nextInt(w) - width / 2;
            float startY = minY + random.nextInt(h) - height / 2;
            img.setX(startX);
            img.setY(startY);
            img.setShowWidth(width);
            // The shown width shrinks from relative 180 to relative 80 over the lifetime.
            ObjectAnimator anim = ObjectAnimator.ofFloat(img, "showWidth", width, getIValueFromRelative(80));
            setAnim(anim, durTmp);
            animList.add(anim);

            // The angle is 0..179 degrees. The random signs below mirror the offset into all four
            // quadrants.
            int degree = random.nextInt(180);
            // The offset length is relative 120 plus 0 up to one less than relative 60.
            int distance = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(60));
            double x1 = distance * Math.cos(Math.toRadians(degree));
            double y1 = distance * Math.sin(Math.toRadians(degree));
            double xFlag = random.nextInt(2) == 0 ? -1 : 1;
            double yFlag = random.nextInt(2) == 0 ? -1 : 1;
            x1 = x1 * xFlag;
            y1 = y1 * yFlag;
            anim = ObjectAnimator.ofFloat(img, "x", img.getX(), img.getX() + Math.round(x1));
            setAnim(anim, durTmp);
            animList.add(anim);
            anim = ObjectAnimator.ofFloat(img, "y", img.getY(), img.getY() + Math.round(y1));
            setAnim(anim, durTmp);
            animList.add(anim);

            // Five keyframes give four equal steps. Alpha stays at 220 or above for three quarters
            // of the lifetime, then falls to 10 in the last quarter.
            anim = ObjectAnimator.ofInt(img, "alpha", 255, 240, 230, 220, 10);
            setAnim(anim, durTmp);
            animList.add(anim);

            img.setAnimators(animList);
            animImages.add(img);
        }
    }

    /**
     * The hash comes from a fixed string, so every instance hashes equal.
     */
    @Override
    public int hashCode() {
        return ("MouthColorAnimPart").hashCode();
    }
}
