/*
 * Spawns falling frame decorations in batches while the user touches. Each batch adds six images
 * drawn from the first six bitmaps and twelve drawn from the last three, each moving down from a
 * negative y and fading out near its end. The bitmaps sit in a static array shared by every
 * instance; it is filled when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord does. onTouch decides when a batch is due, and addAnimImage builds one
 * AnimImage with its timing, position and animators, then appends it to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class EggFramePart extends AbsTouchAnimPart {
    private static String[] paths = {
            "frame/egg/01.webp",
            "frame/egg/02.webp",
            "frame/egg/03.webp",
            "frame/egg/04.webp",
            "frame/egg/05.webp",
            "frame/egg/06.webp",
            "frame/gold_heart/010.webp",
            "frame/gold_heart/012.webp",
            "frame/gold_heart/013.webp"
    };
    /**
     * Static and indexed like paths, so all instances read the same loaded bitmaps.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private boolean isFirst = true;
    private long lastAddTime;
    /**
     * Chooses the horizontal quarter for the next image and advances 0, 1, 2, 3, then back to 0 on
     * each call, carrying over from one batch to the next.
     */
    private int flag;
    public EggFramePart(Context context,long timeOffset) {
        super(context,timeOffset);

        if (addCreateObjectRecord(EggFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long timeOffset) {

        // The first touch always adds a batch and sets lastAddTime to timeOffset, so the gap test
        // below sees zero on the same call and does not add a second batch.
        if (isFirst) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(timeOffset - startTime,0);
            }
            for (int i = 0; i < 12; i++) {
                addAnimImage(timeOffset - startTime,1);
            }
            isFirst = false;
            lastAddTime = timeOffset;
        }
        // Later touches add a batch only when more than half a duration has passed since the last
        // one, measured in either direction, so seeking backward also counts; with a duration of
        // 2000, touches must be over 1000 apart.
        if (Math.abs(timeOffset - lastAddTime) > duration  / 2) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(timeOffset - startTime,0);
            }
            for (int i = 0; i < 12; i++) {
                addAnimImage(timeOffset - startTime,1);
            }
            lastAddTime = timeOffset;
        }

    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(EggFramePart.class)){
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i] = null;
            }
        }
    }

    /**
     * i selects the group: 0 picks one of bitmaps 0 to 5, and any other value picks one of bitmaps
     * 6 to 8; timeOffset is already relative to startTime.
     */
    private void addAnimImage(long timeOffset,int i) {
        if (bmps == null) {
            return;
        }
        AnimImage layImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index = 0;
        if(i == 0){
            index = random.nextInt(6);
        }else{
            index = random.nextInt(3) + 6;
        }
        list.add(bmps[index]);
        layImage.setImages(list);
        // A random delay in [0, duration/2) staggers the batch; with duration 2000, an image
        // starts 0 to 999 after timeOffset and ends exactly one duration later. nextInt needs a
        // positive bound, so duration must be at least 2.
        long delay = random.nextInt((int) duration / 2);
        long sTime = delay + timeOffset;
        long eTime = sTime + duration;
        layImage.setStartTime(sTime);
        layImage.setEndTime(eTime);



        int width = getIValueFromRelative(1080);

        // Passed to setShowWidth below; group 0 gets relative 100 plus up to relative 20, and
        // group 1 gets relative 10 plus up to relative 10; both nextInt bounds must be positive.
        int showHeight = 0;
        if(i == 0) {
            showHeight = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(20));
        }else{
            showHeight = getIValueFromRelative(10) + random.nextInt(getIValueFromRelative(10));
        }
        // Quarters are visited in the order first, third, second, fourth, and subtracting half the
        // size centres the image on the chosen x. With width 1080, flag 1 gives x from 540 to 809
        // minus half the size.
        if (flag == 0) {
            int x = random.nextInt(width / 4) - showHeight / 2;
            layImage.setX(x);
            flag = 1;
        } else if (flag == 1) {
            int x = width / 2 + random.nextInt(width / 4) - showHeight / 2;
            layImage.setX(x);
            flag = 2;
        } else if (flag == 2) {
            int x = width / 4 + random.nextInt(width / 4) - showHeight / 2;
            layImage.setX(x);
            flag = 3;
        } else if (flag == 3) {
            int x = 3 * width / 4 + random.nextInt(width / 4) - showHeight / 2;
            layImage.setX(x);
            flag = 0;
        }

        layImage.setShowWidth(showHeight);

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator animatorH = ObjectAnimator.ofFloat(layImage, "y", -getIValueFromRelative(300), getIValueFromRelative(600));
        setAnim(animatorH, duration);
        animators.add(animatorH);
        // Alpha stays 255 over the first four of five keyframe intervals and falls to 0 in the
        // last. The decelerate curve 1-(1-t)^2 reaches 0.8 at about t = 0.55, so the fade begins
        // at roughly 55% of the duration.
        ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(layImage, "alpha", 255,255, 255, 255, 255, 0);
        animatorAlpha.setDuration(duration);
        animatorAlpha.setInterpolator(new DecelerateInterpolator());
        animatorAlpha.setRepeatCount(0);
        animators.add(animatorAlpha);
        layImage.setAlpha(255);
        layImage.setAnimators(animators);
        animImages.add(layImage);
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }


    @Override
    public int hashCode() {
        // Every EggFramePart returns the same hash code, whatever its state.
        return "EggFramePart".hashCode();
    }

}
