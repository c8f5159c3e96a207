/*
 * Spawns music-note images near a touch point that grow, rise with a sideways drift, tilt, and
 * fade in and out. onTouch adds two notes on the first touch, then two more whenever more than a
 * tenth of duration has passed. addAnimImage builds each AnimImage with a random bitmap, timing,
 * position and six animators, appends it to animImages and extends endTime. The five bitmaps sit
 * in static arrays shared by all instances; they are loaded when addCreateObjectRecord returns
 * true and recycled when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class MusicNoteAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[5];

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public MusicNoteAnimPart(Context context, long baseTime) {
        super(context, baseTime);

        // paths is static, so every constructor rewrites the same five entries, 01 to 05, before
        // any loading.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/music_note/0" + (i + 1) + ".webp";
        }

        if (addCreateObjectRecord(MusicNoteAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {

        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // With duration 1000, a new pair is due after a gap above 100. The first-touch branch sets
        // lastAddTime, so this check cannot also fire in that same call.
        if (Math.abs(time - lastAddTime) > duration / 10) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(MusicNoteAnimPart.class)) {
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

    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    private void addAnimImage(final float x, final float y, long startTime1) {
        if (bmps != null) {
            AnimImage img = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();
            int index = random.nextInt(bmps.length);
            bmpList.add(bmps[index]);
            img.setImages(bmpList);

            final List<ValueAnimator> animList = new ArrayList<>();
            final long dur = duration;
            // (int) duration must be at least 4, or nextInt throws. With duration 1000 the start
            // delay is 0..249 and the lifetime et − st is 1500..2499.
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
            int width = getIValueFromRelative(10);
            int height = Math.round(width / img.getWhScale());
            // The spawn box is only relative 10 each way, so notes start close to the touch. The
            // box is still clipped to the canvas, and a collapsed box falls back to a bound of 10.
            float minX = x - getFValueFromRelative(10);
            float maxX = x + getFValueFromRelative(10);
            float minY = y - getFValueFromRelative(10);
            float maxY = y + getFValueFromRelative(10);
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
            if (w < 1) {
                w = 10;
            }
            int h = (int) (maxY - minY);
            if (h < 1) {
                h = 10;
            }
            float startX = minX + random.nextInt(w) - width / 2;
            float startY = minY + random.nextInt(h) - height / 2;
            img.setX(startX);
            img.setY(startY);
            img.setShowWidth(width);

            //缩放动画
            ObjectAnimator anim = ObjectAnimator.ofFloat(img, "xScale", 1f, 5f);
            // Both axes scale from 1 to 5, so a note ends five times its starting width of
            // relative 10.
            setAnim(anim, durTmp);
            animList.add(anim);

            anim = ObjectAnimator.ofFloat(img, "yScale", 1f, 5f);
            setAnim(anim, durTmp);
            animList.add(anim);

            //平移动画
            int degree = random.nextInt(130) + 25;
            // An angle of 25..154 keeps sin positive, so y1 is always negative and every note
            // heads toward smaller y. For example, 90 degrees gives x1 = 0 and y1 = −distance.
            // Only x is mirrored at random.
            int distance = getIValueFromRelative(80) + random.nextInt(getIValueFromRelative(40));
            double x1 = distance * Math.cos(Math.toRadians(degree));
            double y1 = -distance * Math.sin(Math.toRadians(degree));
            double xFlag = random.nextBoolean() ? -1 : 1;
            x1 = x1 * xFlag;
            anim = ObjectAnimator.ofFloat(img, "x", img.getX(), img.getX() + Math.round(x1));
            setAnim(anim, durTmp);
            animList.add(anim);

            anim = ObjectAnimator.ofFloat(img, "y", img.getY(), img.getY() + Math.round(y1));
            setAnim(anim, durTmp);
            animList.add(anim);

            //旋转动画
            if (random.nextBoolean()) {
                anim = ObjectAnimator.ofFloat(img, "rotate", 0, 30);
            } else {
                anim = ObjectAnimator.ofFloat(img, "rotate", 15, 60);
            }
            setAnim(anim, durTmp);
            animList.add(anim);

            // Six keyframes make five equal steps. The note fades in from 10 during the first
            // fifth, stays opaque for three fifths and fades out in the last fifth.
            anim = ObjectAnimator.ofInt(img, "alpha", 10, 255, 255, 255, 255, 10);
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
        return ("CarrotAnimPart").hashCode();
    }
}
