/*
 * Spawns blue heart sprites that fade in, float upward, grow and fade out around the touch point.
 * onTouch adds one sprite on the first touch, then another whenever more than 300 ms have passed
 * since the previous one. addAnimImage builds each AnimImage with its animators, adds it to
 * animImages and raises endTime to cover it. The four heart bitmaps sit in a static array shared
 * by every instance; the constructor loads them and onRelease recycles them, each only when its
 * record call returns true.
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

/**
 * 纯蓝色心形
 */

public class VDHeartBlueAnimPart extends AbsTouchAnimPart {
    private static String[] pathHeart = new String[]{
            "touchanim/vd_heart_blue/01.webp",
            "touchanim/vd_heart_blue/02.webp",
            "touchanim/vd_heart_blue/03.webp",
            "touchanim/vd_heart_blue/04.webp",
    };
    /**
     * Indexed like pathHeart; static, so all instances share the decoded bitmaps.
     */
    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];
    public VDHeartBlueAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(VDHeartBlueAnimPart.class)) {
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
        // The gap is a fixed 300 ms, not tied to duration; Math.abs lets a backward time jump
        // trigger a sprite too.
        if (Math.abs(tmpTime - lastAddTime) > 300) {
            addAnimImage(x, y, tmpTime - startTime);
            lastAddTime = tmpTime;
        }
    }

    private void addAnimImage(float lastTouchX, float lastTouchY, long touchTime) {
        if (bmpHeart == null) return;
        AnimImage iceImage = new AnimImage(context);

        List<Bitmap> bmpImages = new ArrayList<>();
        int index = random.nextInt(bmpHeart.length);
        bmpImages.add(bmpHeart[index]);
        iceImage.setImages(bmpImages);

        // A sprite lives exactly one duration from its relative touch time; endTime stores the
        // absolute end, startTime plus end.
        long end = touchTime + duration;
        if (endTime < (startTime + end)) {
            endTime = (startTime + end);
        }
        iceImage.setStartTime(touchTime);
        iceImage.setEndTime(end);
        iceImage.setAlpha(0xff);

        int w;
        // The fourth heart is drawn at its bitmap width; the others are drawn at 1.2 times it plus
        // 0 to 19 units of jitter, all passed through getIValueFromRelative.
        if (index == 3) {
            w = getIValueFromRelative(bmpHeart[index].getWidth() * 1f);
        } else {
            w = getIValueFromRelative(bmpHeart[index].getWidth() * 1.2f) + getIValueFromRelative(random.nextInt(20));
        }
        int h = Math.round(w / iceImage.getWhScale());

        iceImage.setShowWidth(w);

        // Horizontal jitter is -100 to 99 units; vertically the sprite only moves up, by 0 to 99
        // units, from its centred position.
        iceImage.setX(lastTouchX - w / 2 + getIValueFromRelative(random.nextInt(200) - 100));
        iceImage.setY(lastTouchY - h / 2 - getIValueFromRelative(random.nextInt(100)));
        List<ValueAnimator> animators = new ArrayList<>();
        iceImage.setRotate(random.nextInt(60) - 30);
        // Nine evenly spaced keyframes: alpha climbs to 255 over the first eighth, holds, and
        // falls to 0 over the last eighth.
        ObjectAnimator alpha = ObjectAnimator.ofInt(iceImage, "alpha", 0, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setDuration(duration);
        animators.add(alpha);

        // The target is 200 to 349 units above the start y, which is read back from the sprite
        // after setY.
        float toY = iceImage.getY() - getIValueFromRelative(random.nextInt(150) + 200);

        ObjectAnimator translationY = ObjectAnimator.ofFloat(iceImage, "y", iceImage.getY(), toY);
        translationY.setInterpolator(new AccelerateInterpolator());
        translationY.setDuration(duration);
        animators.add(translationY);

        // Both axes scale together from 1 to 1.3, so the heart grows without distortion.
        ObjectAnimator xScale = ObjectAnimator.ofFloat(iceImage, "xScale", 1f, 1.3f);
        xScale.setInterpolator(new LinearInterpolator());
        xScale.setDuration(duration);
        animators.add(xScale);

        ObjectAnimator yScale = ObjectAnimator.ofFloat(iceImage, "yScale", 1f, 1.3f);
        yScale.setInterpolator(new LinearInterpolator());
        yScale.setDuration(duration);
        animators.add(yScale);

        iceImage.setAnimators(animators);
        animImages.add(iceImage);
    }



    @Override
    public void onRelease() {
        // Recycling reaches every instance because the array is static; it runs only when
        // delCreateObjectRecord returns true.
        if (delCreateObjectRecord(VDHeartBlueAnimPart.class)) {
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

    @Override
    public int hashCode() {
        return "VDHeartBlueAnimPart".hashCode();
    }
}
