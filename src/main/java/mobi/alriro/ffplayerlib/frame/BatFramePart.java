/*
 * Spawns two-frame bat sprites that rise from the bottom of the canvas to above its top while
 * touch events arrive. onTouch adds one on its first call and then one per gap of more than
 * duration/20. addAnimImage gives each bat a random width and an x inside one of four
 * quarter-width bands taken in turn. It then attaches linear y and width animators lasting
 * duration, plus an endlessly repeating frame-index animator. The two bitmaps are static: they
 * load when addCreateObjectRecord returns true and are recycled in onRelease when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

public class BatFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "frame/bat/bat_01.png",
            "frame/bat/bat_02.png",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public BatFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(BatFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadFromAssets(context.getResources(), paths[i]);
            }
        }
    }

    private long lastAddTime;
    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long currentTime) {
        if (isFirst) {
            addAnimImage(0, 0, currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;

        }
        // For example, duration 6000 allows a new bat only after more than 300 ms.
        if (Math.abs(currentTime - lastAddTime)
                > (duration / 20)) {
            addAnimImage(0, 0, currentTime - startTime);
            lastAddTime = currentTime;
        }
    }


    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BatFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    /**
     * Rotates 0 to 3 to choose the quarter band for the next bat's x: first, third, second, then
     * fourth quarter.
     */
    private int flag = 0;
    private void addAnimImage(float cx, float cy, long currentTime) {

        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpsList = new ArrayList<>();
        // Every bat carries both frames, and bmpIndex selects which one shows.
        for (int i = 0; i < bmps.length; i++) {
            bmpsList.add(bmps[i]);
        }
        animImage.setImages(bmpsList);

        // The start is delayed by 0 to 199 ms, and the lifetime is exactly duration.
        long sTime=currentTime + random.nextInt(200);
        long eTime=sTime+duration;
        long pAnimDuration=eTime-sTime;
        animImage.setStartTime(sTime);
        animImage.setEndTime(eTime);

        int mW = (int) canvasWidth;
        // Width is a relative 150 plus 0 up to just under a relative 20. random.nextInt needs
        // randomSize above zero.
        int randomSize = getIValueFromRelative(20);
        int randomStartW = getIValueFromRelative(150);
        int showWidth = random.nextInt(randomSize) + randomStartW;
        if (flag == 0) {
            // Subtracting half the width centres the bat on the random point, so in the first band
            // it can start partly off the left edge. mW / 4 must be positive, so canvasWidth must
            // be at least 4.
            animImage.setX(random.nextInt(mW / 4) - showWidth / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(mW / 2 + random.nextInt(mW / 4) - showWidth / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(mW / 4 + random.nextInt(mW / 4) - showWidth / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(mW * 3 / 4 + random.nextInt(mW / 4) - showWidth / 2);
            flag = 0;
        }

        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator xva=ObjectAnimator.ofFloat(animImage, "showWidth",showWidth,showWidth- getIValueFromRelative(20));
        setAnim(xva,pAnimDuration);
        animators.add(xva);

        // y runs from canvasHeight to a relative -300, so the bat starts at the bottom edge and
        // ends above the top.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, -getIValueFromRelative(300));
        setAnim(anim,pAnimDuration);
        animators.add(anim);

        // The frame index runs 0 to 2 in 400 ms and restarts forever, unlike the single-run motion
        // animators, so the flapping lasts the bat's whole life.
        ObjectAnimator xva2 = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 2);
        xva2.setDuration(400);
        xva2.setInterpolator(new LinearInterpolator());
        xva2.setRepeatCount(ValueAnimator.INFINITE);
        xva2.setRepeatMode(ValueAnimator.RESTART);
        animators.add(xva2);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);

        animImages.add(animImage);


    }

    private void setAnim(ObjectAnimator animator, long pAnimDuration) {
        animator.setDuration(pAnimDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "bat".hashCode();
    }
}
