/*
 * Builds a Mother's Day style frame overlay: bitmaps loaded from assets are placed on the canvas
 * as timed AnimImage sprites, which are queued at the head of animImages. The four bitmap groups
 * are static, so every instance shares them; they are loaded in the constructor and recycled in
 * onRelease, each step guarded by the superclass's create/delete records. The animation is driven
 * by onTouch. The first call seeds hearts, a cloud, balloons and four fixed love images, and later
 * calls add clouds, hearts and balloons on timers. The flag fields rotate spawn positions across
 * the canvas so that successive sprites spread out instead of clustering.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

public class MOMLoveFramePart extends AbsTouchAnimPart {

    private static String lovePaths[] = {
            "frame/mom_love/01.webp",
            "frame/mom_love/02.webp",
            "frame/mom_love/03.webp",
            "frame/mom_love/04.webp",
    };

    private static String balloonPaths[] = {
            "frame/mom_love/05.webp",
            "frame/mom_love/06.webp",
            "frame/mom_love/07.webp",
    };

    private static String cloudPaths[] = {
            "frame/mom_love/08.png",
            "frame/mom_love/09.png"
    };

    private static String heartPaths[] = {
            "frame/mom_love/10.png",
            "frame/mom_love/11.webp"
    };

    /**
     * Static slots parallel to the path arrays, so index i of each bitmap array holds the decoded
     * image for path i of the matching path array.
     */
    private static Bitmap loveBmps[] = new Bitmap[lovePaths.length];
    private static Bitmap balloonBmps[] = new Bitmap[balloonPaths.length];
    private static Bitmap cloudBmps[] = new Bitmap[cloudPaths.length];
    private static Bitmap heartBmps[] = new Bitmap[heartPaths.length];

    /**
     * Time of the last heart-and-balloon batch, compared against duration/4 in onTouch.
     */
    private long lastAddTime;
    /**
     * Time of the last cloud spawn, compared against duration/2 in onTouch.
     */
    private long lastAddTime2;

    /**
     * Each flag cycles 0→1→2→3→0 to pick the next spawn slot. The cloud and balloon methods each
     * step the other's flag.
     */
    private int loveFlag = 0;
    private int balloonFlag = 0;
    private int cloudFlag = 0;
    private int heartFlag = 0;


    /**
     * True until onTouch runs its one-time seeding, which also sets both timers.
     */
    private boolean isFirst = true;


    public MOMLoveFramePart(Context context, long startTime) {
        super(context, startTime);
        animImages = new LinkedList<>();
        // Bitmaps load only when addCreateObjectRecord returns true. Otherwise this instance
        // relies on the static arrays already being filled.
        if (addCreateObjectRecord(MOMLoveFramePart.class)) {
            for (int i = 0; i < heartPaths.length; i++) {
                heartBmps[i] = getImageFromAssets(heartPaths[i]);
            }
            for (int i = 0; i < lovePaths.length; i++) {
                loveBmps[i] = getImageFromAssets(lovePaths[i]);
            }
            for (int i = 0; i < balloonPaths.length; i++) {
                balloonBmps[i] = getImageFromAssets(balloonPaths[i]);
            }

            for (int i = 0; i < cloudPaths.length; i++) {
                cloudBmps[i] = getImageFromAssets(cloudPaths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {

        // Both timers are set to the same time during seeding, so with a non-negative duration the
        // interval checks below do not fire again on that same call.
        if (isFirst) {
            for (int i = 0; i < 4; i++) {
                // Every spawn time is passed relative to startTime, the part's own timeline.
                addHeartnAnimImage(0, 0, time - startTime);
            }
            addCloudAnimImage(0, 0, time - startTime);
            for (int i = 0; i < 2; i++) {
                addBalloonAnimImage(0, 0, time - startTime);
            }
            for (int i = 0; i < 4; i++) {
                addLoveAnimImage(0, 0, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
            lastAddTime2 = time;
        }

        // Math.abs means a jump backwards in time, such as a seek, also triggers a spawn. Example:
        // with duration 4000, a cloud is added once more than 2000 ms have passed since the last
        // one.
        if(Math.abs(time - lastAddTime2) > duration/2){
            addCloudAnimImage(0,0, time - startTime);
            lastAddTime2 = time;
        }


        // With duration 4000, four hearts and one balloon are added each time more than 1000 ms
        // pass.
        if (Math.abs(time - lastAddTime) > duration/4) {
            for (int i = 0; i < 4; i++) {
                addHeartnAnimImage(0, 0, time - startTime);
            }
            addBalloonAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }

    }

    @Override
    public void onRelease() {
        // The static bitmaps are recycled only when delCreateObjectRecord returns true, because
        // every instance shares them. The null and isRecycled checks keep a slot from being
        // recycled twice.
        if (delCreateObjectRecord(MOMLoveFramePart.class)) {
            for (Bitmap bmp : loveBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Nulling the slots lets a later constructor reload fresh bitmaps into the same
            // arrays.
            for (int i = 0; i < loveBmps.length; i++) {
                loveBmps[i] = null;
            }


            for (Bitmap bmp : balloonBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < balloonBmps.length; i++) {
                balloonBmps[i] = null;
            }

            for (Bitmap bmp : cloudBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < cloudBmps.length; i++) {
                cloudBmps[i] = null;
            }

            for (Bitmap bmp : heartBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < heartBmps.length; i++) {
                heartBmps[i] = null;
            }
        }
    }

    /**
     * Places one of four fixed love images. Each takes the bitmap whose index equals the current
     * loveFlag, so after four calls every love bitmap sits in its own slot. Each image starts at a
     * random offset within the first quarter of duration. It never ends, pulses in scale and fades
     * in over 300 ms.
     */
    private void addLoveAnimImage(float x, float y, long time) {
        if (loveBmps != null) {
            AnimImage animImage = new AnimImage(this.context);
            List<Bitmap> lis = new ArrayList<>();
            lis.add(loveBmps[loveFlag]);
            animImage.setImages(lis);
            // The cast binds before the division, so the bound is (int)duration/4. duration must
            // be at least 4 ms, since Random.nextInt throws on a non-positive bound.
            animImage.setStartTime(time + random.nextInt((int) duration/4));
            // Long.MAX_VALUE keeps the love images on screen for the whole playback.
            animImage.setEndTime(Long.MAX_VALUE);
            int rx = (int) canvasWidth;
            // The 20-pixel floor keeps rx/4 at least 5, so the nextInt(rx/4) calls in the other
            // spawn methods get a positive bound.
            if (rx < 20) {
                rx = 20;
            }
            int showWidth = getIValueFromRelative(110);
            animImage.setShowWidth((showWidth));
            if (loveFlag == 0) {
                // Slot centers fall at rx/8, 3rx/8, 5rx/8 and 7rx/8. With a 1080-wide canvas that
                // is 135, 405, 675 and 945, and each center is shifted left by half the width. The
                // Y offsets of −60, +60, −70 and 0 relative units stagger the row.
                animImage.setX((float) (rx / 8 - showWidth / 2));
                animImage.setY(canvasHeight / 2.f- showWidth/2 -getIValueFromRelative(60));
                loveFlag = 1;
            } else if (loveFlag == 1) {
                animImage.setX((float) (rx / 8 +rx/4 - showWidth / 2));
                animImage.setY(canvasHeight / 2.f- showWidth/2 +getIValueFromRelative(60));
                loveFlag = 2;
            }else if (loveFlag == 2) {
                animImage.setX((float) (rx / 8 +rx/2 - showWidth / 2));
                animImage.setY(canvasHeight / 2.f- showWidth/2 -getIValueFromRelative(70));
                loveFlag = 3;
            } else if (loveFlag == 3) {
                animImage.setX((float) (rx / 8 +rx*3/4 - showWidth / 2));
                animImage.setY(canvasHeight / 2.f- showWidth/2);
                loveFlag = 0;
            }

            List<ValueAnimator> animators = new ArrayList<>();
            // The scale runs from 1.0 to 1.2 and back every second, repeating forever, which gives
            // a heartbeat pulse.
            ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "xScale", 1.f, 1.2f);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animators.add(animator);

            animator = ObjectAnimator.ofFloat(animImage, "yScale", 1.f, 1.2f);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animators.add(animator);

            animator = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
            setAnim(animator, 300);
            animators.add(animator);
            // Alpha starts at 0 so that the image stays invisible until the fade-in animator
            // drives it.
            animImage.setAlpha(0);

            animImage.setAnimators(animators);
            if (animImages instanceof LinkedList) {
                ((LinkedList) animImages).addFirst(animImage);
            }
        }
    }

    /**
     * Spawns a random balloon that drifts up by half the canvas height over duration ms, after a
     * random delay within the first quarter of duration.
     */
    private void addBalloonAnimImage(float x, float y, long time) {

        if (balloonBmps != null) {
            AnimImage animImage = new AnimImage(this.context);
            List<Bitmap> lis = new ArrayList<>();
            lis.add(balloonBmps[random.nextInt(balloonBmps.length)]);
            animImage.setImages(lis);
            int dur = (int) duration;
            long start = time + random.nextInt((int) duration/4);
            animImage.setStartTime(start);
            animImage.setEndTime(start + dur);
            int rx = (int) canvasWidth;
            if (rx < 20) {
                rx = 20;
            }
            int showWidth = getIValueFromRelative(50 + random.nextInt(20));
            animImage.setShowWidth((showWidth));
            int rx1 = 0;
            // The quarters are visited in the order [0,rx/4), [rx/2,3rx/4), [rx/4,rx/2) and
            // [3rx/4,rx). Each x is centered on a random point in its quarter.
            if (cloudFlag == 0) {
                rx1 = random.nextInt(rx/4) - showWidth/2;
                cloudFlag = 1;
            } else if (cloudFlag == 1) {
                rx1 = rx/2 + random.nextInt(rx/4) - showWidth / 2;
                cloudFlag = 2;
            }else if (cloudFlag == 2) {
                rx1 = rx/4 + random.nextInt(rx/4) - showWidth / 2;
                cloudFlag = 3;
            } else if (cloudFlag == 3) {
                rx1 = rx*3/4 + random.nextInt(rx/4) - showWidth / 2;
                cloudFlag = 0;
            }
            // With a canvas 1920 high, ry is 1440, so y1 falls in [−showWidth, 1440−showWidth) and
            // the balloon rises 960 pixels.
            int ry = (int) (canvasHeight*3/4.f);
            float y1 = random.nextInt(ry) - showWidth;
            animImage.setX((float) rx1);
            animImage.setY(y1);

            List<ValueAnimator> animators = new ArrayList<>();
            ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", y1, y1 - canvasHeight/2.f);
            setAnim(animator, dur);
            animators.add(animator);

            // fade in, hold, fade out
            ObjectAnimator animator1 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
            setAnim(animator1, 300);
            ObjectAnimator animator2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
            // The hold lasts dur−600, so duration must be at least 600 ms.
            // ValueAnimator.setDuration throws on a negative value.
            setAnim(animator2, dur - 600);
            ObjectAnimator animator3 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
            setAnim(animator3, 300);
            animators.add(new LinearPlayAnimator(animator1, animator2, animator3));
            animImage.setAlpha(0);

            animImage.setAnimators(animators);
            if (animImages instanceof LinkedList) {
                ((LinkedList) animImages).addFirst(animImage);
            }
        }
    }


    /**
     * Spawns a cloud that lives for twice duration. It slides left by 1080 relative units and
     * shrinks by 20 units in width as it goes.
     */
    private void addCloudAnimImage(float x, float y, long time) {
        if (cloudBmps != null) {
            AnimImage animImage = new AnimImage(this.context);
            List<Bitmap> lis = new ArrayList<>();
            lis.add(cloudBmps[random.nextInt(cloudBmps.length)]);
            animImage.setImages(lis);
            int dur = (int) (duration * 2);
            long start = time + random.nextInt((int) duration/4);
            animImage.setStartTime(start);
            animImage.setEndTime(start + dur);
            // Here rx is half the canvas height. The quarter rotation below therefore picks a
            // vertical band within the top half of the canvas.
            int rx = (int) canvasHeight/2;
            if (rx < 20) {
                rx = 20;
            }
            int showWidth = getIValueFromRelative(150 + random.nextInt(10));
            animImage.setShowWidth((showWidth));

            if (balloonFlag == 0) {
                animImage.setY((float) (random.nextInt(rx/4) - showWidth/2));
                balloonFlag = 1;
            } else if (balloonFlag == 1) {
                animImage.setY((float) (rx/2 + random.nextInt(rx/4) - showWidth/2));
                balloonFlag = 2;
            }else if (balloonFlag == 2) {
                animImage.setY((float) (rx/4 + random.nextInt(rx/4) - showWidth/2));
                balloonFlag = 3;
            } else if (balloonFlag == 3) {
                animImage.setY((float) (rx*3/4 + random.nextInt(rx/4) - showWidth/2));
                balloonFlag = 0;
            }

            // The starting x lies between half the canvas height and the full canvas height, plus
            // showWidth. With a height of 1920 it falls in [960+w, 1920+w).
            float rx1 = canvasHeight/2.f+ random.nextInt((int) canvasHeight/2) + showWidth;
            List<ValueAnimator> animators = new ArrayList<>();
            ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, showWidth - getIValueFromRelative(20));
            setAnim(animator, dur);
            animators.add(animator);
            animator = ObjectAnimator.ofFloat(animImage, "x", rx1, rx1 - getIValueFromRelative(1080));
            setAnim(animator, dur);
            animators.add(animator);

            // fade in to a random alpha, hold, fade out
            int value = 30 + random.nextInt(230);
            animator = ObjectAnimator.ofInt(animImage, "alpha", 0, value);
            setAnim(animator, 300);
            ObjectAnimator animator2 = ObjectAnimator.ofInt(animImage, "alpha", value, value);
            setAnim(animator2, dur - 600);
            ObjectAnimator animator3 = ObjectAnimator.ofInt(animImage, "alpha", value, 0);
            setAnim(animator3, 300);
            animators.add(new LinearPlayAnimator(animator,animator2,animator3));
            animImage.setAlpha(0);

            animImage.setAnimators(animators);

            if (animImages instanceof LinkedList) {
                ((LinkedList) animImages).addFirst(animImage);
            }

        }
    }


    /**
     * Spawns a small heart that rises 500 relative units while fading linearly from opaque to
     * transparent over its duration-ms life.
     */
    private void addHeartnAnimImage(float x, float y, long time) {
        if (balloonBmps != null) {
            AnimImage animImage = new AnimImage(this.context);
            List<Bitmap> lis = new ArrayList<>();
            lis.add(heartBmps[random.nextInt(heartBmps.length)]);
            animImage.setImages(lis);
            int dur = (int) duration;
            long start = time + random.nextInt((int) duration/4);
            animImage.setStartTime(start);
            animImage.setEndTime(start + dur);
            int rx = (int) canvasWidth;
            if (rx < 20) {
                rx = 20;
            }
            int showWidth = getIValueFromRelative(30 + random.nextInt(10));
            animImage.setShowWidth((showWidth));
            int rx1 = 0;
            // This uses the same quarter rotation as the balloons but with its own flag, so the
            // heart positions cycle independently.
            if (heartFlag == 0) {
                rx1 = random.nextInt(rx/4) - showWidth/2;
                heartFlag = 1;
            } else if (heartFlag == 1) {
                rx1 = rx/2 + random.nextInt(rx/4) - showWidth / 2;
                heartFlag = 2;
            }else if (heartFlag == 2) {
                rx1 = rx/4 + random.nextInt(rx/4) - showWidth / 2;
                heartFlag = 3;
            } else if (heartFlag == 3) {
                rx1 = rx*3/4 + random.nextInt(rx/4) - showWidth / 2;
                heartFlag = 0;
            }
            int ry = (int) (canvasHeight/5.f);
            // Hearts start at or below the bottom fifth. With a height of 1920, ry is 384 and y1
            // falls in [1536+w, 1920+w).
            float y1 = 4*canvasHeight/5.f + random.nextInt(ry) + showWidth;

            animImage.setX((float) rx1);
            animImage.setY(y1);

            List<ValueAnimator> animators = new ArrayList<>();
            ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", y1, y1 - getFValueFromRelative(500));
            setAnim(animator, dur);
            animators.add(animator);

            animator = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
            setAnim(animator, dur);
            animators.add(animator);
            animImage.setAlpha(0);

            animImage.setAnimators(animators);
            if (animImages instanceof LinkedList) {
                ((LinkedList) animImages).addFirst(animImage);
            }
        }

    }

    /**
     * This is the shared setup for every one-shot animator here: the given length, linear timing
     * and no repeats.
     */
    private void setAnim(ValueAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // The hash comes from a fixed string, so all instances report the same hash code.
        return "MOMLoveFramePart".hashCode();
    }
}
