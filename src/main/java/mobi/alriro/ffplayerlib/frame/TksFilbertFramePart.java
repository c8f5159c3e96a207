/*
 * Makes images drop from above the top of the canvas down to its bottom edge while they sway
 * sideways and spin. Each image is picked at random from three shared assets. The first touch adds
 * six images; after that, two more come whenever the touch time moves more than duration/10 from
 * the last batch. Each image starts up to 299 ms after its touch and lives for duration ms. The
 * static bitmaps are loaded when addCreateObjectRecord returns true, and are recycled and nulled
 * in onRelease when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksFilbertFramePart extends AbsTouchAnimPart {

    private static String[] paths  = {"frame/tks_filbert/01.webp","frame/tks_filbert/02.webp","frame/tks_filbert/03.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    private boolean isFirst = true;
    private long lastAddTime;
    public TksFilbertFramePart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(TksFilbertFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }

        }

    }

    @Override
    protected void onTouch(float x, float y, long touchTime) {
        // Runs once per instance. Setting lastAddTime here keeps the check below from adding a
        // second batch on the same touch.
        if(isFirst){
            for (int i = 0; i < 6; i++) {
                addAnimImage(0,0,touchTime - startTime);
            }
            isFirst = false;
            lastAddTime = touchTime;
        }
        // With duration 5000, two images are added each time the touch time moves more than 500
        // ms, forward or backward.
        if (Math.abs(touchTime - lastAddTime) > duration / 10) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(0,0,touchTime - startTime);
            }
            lastAddTime = touchTime;
        }
    }

    private void addAnimImage(int xc, int yy, long touchTime){

        if (bmps == null) {
            return;
        }

        AnimImage ai = new AnimImage(context);
        List<Bitmap> ims = new ArrayList<>();

        // A null or recycled slot ends the call without adding an image, so a batch can come out
        // smaller.
        int length = random.nextInt(bmps.length);
        if (bmps[length]!=null && !bmps[length].isRecycled()) {
            ims.add(bmps[length]);
        }else{
            return;
        }

        ai.setImages(ims);
        long sTime = touchTime + random.nextInt(300);
        ai.setStartTime(sTime);
        ai.setEndTime(sTime + duration);
        int w = getIValueFromRelative(1080);
        int rw = getIValueFromRelative(55) + getIValueFromRelative(random.nextInt(10));
        ai.setShowWidth(rw);
        // The image is centred on a random point in [0, w), which lets it stick out past either
        // side.
        float randomX = random.nextInt(w) - rw/2f;
        ai.setX(randomX);

        List<ValueAnimator> animators = new ArrayList<>();

        int rp;
        // Initial tilt: half the time -30 to -69 degrees, otherwise 0 to 9 degrees.
        if(random.nextInt(2) == 0){
            rp = -30 - random.nextInt(40) ;
        }else{
            rp = random.nextInt(10) ;
        }


        ai.setRotate(rp);
        // Starts 100 units above the top edge and ends at the bottom edge. No interpolator is set,
        // so ValueAnimator's default accelerate-decelerate curve applies.
        float firstY = -100;
        float lastY = canvasHeight;

        ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(ai, "y", firstY, lastY);
        objectAnimatory.setDuration( duration);
        animators.add(objectAnimatory);

        // Six even keyframes keep the image opaque until 80% of the interpolated progress, then
        // fade it out. DecelerateInterpolator reaches that point sooner in clock time.
        ObjectAnimator objectAnimator0 = ObjectAnimator.ofInt(ai, "alpha", 255, 255, 255, 255, 255, 0);
        setAnim(objectAnimator0, duration);
        objectAnimator0.setInterpolator(new DecelerateInterpolator());
        objectAnimator0.setRepeatCount(0);
        animators.add(objectAnimator0);

        int xxop;
        if(random.nextInt(2) == 0){
            xxop = -getIValueFromRelative(random.nextInt(80));
        }else{
            xxop = getIValueFromRelative(random.nextInt(80));
        }

        // Given a single value, the animator starts from the current x. CycleInterpolator(3)
        // swings x three times toward +xxop and -xxop around randomX, ending back at randomX.
        ObjectAnimator _objectAnimatory2 = ObjectAnimator.ofFloat(ai, "x",
                xxop + randomX);

        _objectAnimatory2.setDuration(duration);
        _objectAnimatory2.setInterpolator(new CycleInterpolator(3));
        animators.add(_objectAnimatory2);

        // The spin target combines a magnitude built from 50 plus a random 0–299, both passed
        // through getIValueFromRelative, with a random sign.
        if(random.nextInt(2)==0){
            xxop = -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(300)) ;
        }else{
            xxop = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(300));
        }
        // Given a single value, the spin starts from the current rotate, which is the tilt rp set
        // above.
        ObjectAnimator objectAnimatory3 = ObjectAnimator.ofFloat(ai, "rotate",
                xxop);
        objectAnimatory3.setDuration(duration);
        animators.add(objectAnimatory3);

        ai.setAlpha(255);

        ai.setAnimators(animators);

        animImages.add(ai);

    }

    @Override
    public void onRelease() {

        // Recycles the shared bitmaps, then nulls the slots so the next instance reloads them.
        if (delCreateObjectRecord(TksFilbertFramePart.class)) {
            for (Bitmap bp:bmps) {
                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }

    }

    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash code.
        return "TksFilbertFramePart".hashCode();
    }
}
