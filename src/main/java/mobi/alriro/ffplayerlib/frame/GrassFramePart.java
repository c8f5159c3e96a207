/*
 * Shows one large copy of a single grass bitmap rotating about the canvas centre. The first touch
 * emits it, and later touches emit another only after more than a full duration has passed. The
 * bitmap is static and shared, loaded in the constructor and recycled in onRelease only when the
 * inherited create-record calls return true. Each image spans duration from its emission time,
 * measured relative to startTime.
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

public class GrassFramePart extends AbsTouchAnimPart{

    private static String path = "frame/grass/01.webp";

    private static Bitmap bmp;

    public GrassFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(GrassFramePart.class)) {
            bmp = BitmapLoader.loadFromAssets(context.getResources(), path);
        }
    }

    private long lastAddTime;

    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long touchTime) {
        if (isFirst){
            addAnimImage(0,0,touchTime - startTime);
            isFirst = false;
            lastAddTime = touchTime;
        }

        if (Math.abs(touchTime - lastAddTime) > duration){
            addAnimImage(0,0,touchTime - startTime);
            lastAddTime = touchTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GrassFramePart.class)) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    private void addAnimImage(float x, float y, long time){
        if (bmp != null) {
            final AnimImage stick = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();
            bmpList.add(bmp);
            stick.setImages(bmpList);
            stick.setStartTime(time);
            stick.setEndTime(time + duration);
            // The image is 1280 relative units wide and is offset on each axis by half its excess
            // over the canvas width and height. This centres a square box of that side on the
            // canvas, overhanging the edges when it is larger.
            int width = getIValueFromRelative(1280.0f);
            stick.setX(-(width - canvasWidth)/2);
            stick.setY(-(width - canvasHeight)/2);

            stick.setShowWidth(width);

            List<ValueAnimator> animatorList = new ArrayList<>();
            ObjectAnimator animator = ObjectAnimator.ofFloat(stick, "rotate", 0, 360f);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            // A repeat count of 1 plays the full turn once more after the first, with each turn
            // lasting duration.
            animator.setRepeatCount(1);
            animatorList.add(animator);

            stick.setAlpha(255);
            stick.setAnimators(animatorList);
            animImages.add(stick);

        }
    }

    private void setAnim(ObjectAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "Grass".hashCode();
    }
}
