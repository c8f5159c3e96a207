/*
 * Places twinkling star sprites along a touch path, each slowly turning while its brightness
 * flickers. onTouch spawns at most one star per duration / 10 ms, and addAnimImage builds it. The
 * five static star bitmaps are loaded and recycled according to the create and delete records.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDStarAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[5];
    private static Bitmap[] bmps = new Bitmap[paths.length];


    public CDStarAnimPart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i < paths.length; i++) {
            // This produces names 01 to 05 in the shared static array.
            paths[i] = "touchanim/cd_star/0" + (i + 1) + ".webp";
        }
        if (addCreateObjectRecord(CDStarAnimPart.class)) {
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
        // With duration 3000, a new star appears after more than 300 ms, so the trail is sparse
        // compared with the other parts.
        if (Math.abs(time - lastAddTime) > duration / 10) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y, long start) {
        if (bmps != null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> bmplists = new ArrayList<Bitmap>();
            int index = random.nextInt(bmps.length);
            bmplists.add(bmps[index]);
            animImage.setImages(bmplists);
            // Each star lives 1.5 × duration and pushes endTime out to cover it.
            long imagEndTime = start + duration + duration / 2;
            if (endTime < startTime + imagEndTime) {
                endTime = startTime + imagEndTime;
            }
            long imageDuration = imagEndTime - start;
            animImage.setStartTime(start);
            animImage.setEndTime(imagEndTime);
            animImage.setAlpha(250);
            int morentu = getIValueFromRelative(95f);
            // Width is 95 relative units plus 0 to 38 more, so stars only ever grow from the base
            // size.
            int yushu = getIValueFromRelative(random.nextInt(39));
            int width = morentu + yushu;
            float wh = animImage.getWhScale();
            int height = Math.round(width / wh);

            float startX = x - width / 2 ;
            float startY = y - height / 2 ;
            animImage.setX(startX);
            animImage.setY(startY);
            animImage.setShowWidth(width);
            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

            // The brightness keyframes run over duration / 2 and then reverse endlessly, giving an
            // uneven flicker for the whole lifetime.
            ObjectAnimator ai1 = ObjectAnimator.ofInt(animImage, "brightness", 56, 39, 45, 53, 40, 50, 41, 49, 39, 56, 39);
            ai1.setDuration(duration/2);
            ai1.setRepeatCount(ValueAnimator.INFINITE);
            ai1.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(ai1);

            // The star turns 60 to 109 degrees in a random direction over one duration, and it
            // keeps that angle for the remaining half duration.
            ObjectAnimator rotateAni = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextInt(2) == 0 ? -60 - random.nextInt(50) : 60+random.nextInt(50));
            rotateAni.setDuration(duration);
            animators.add(rotateAni);

            animImage.setAnimators(animators);

            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }



    @Override
    public void onRelease() {
        // The shared star bitmaps are recycled and cleared only when the delete record allows it.
        if (delCreateObjectRecord(CDStarAnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                Bitmap bitmap = bmps[i];
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    @Override
    public int hashCode() {
        return "CDStarAnimPart".hashCode();
    }
}
