/*
 * Sends ghost images along randomly placed paths across the canvas. onTouch emits two images on
 * the first touch and two more whenever over a quarter of duration has passed. addAnimImage picks
 * one of six bitmaps, builds a path whose shape depends on the bitmap index, and moves the image
 * along it with a PathMeasure-driven animator plus an alpha fade. Path coordinates are written in
 * 1080-unit reference space and scaled to the canvas by the getF*FromRelative helpers. The static
 * bitmaps are shared and are loaded and recycled only when the inherited create-record calls
 * return true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class HWGhostFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/wh_ghost/001.webp",
            "frame/wh_ghost/002.webp",
            "frame/wh_ghost/003.webp",
            "frame/wh_ghost/004.webp",
            "frame/wh_ghost/005.webp",
            "frame/wh_ghost/006.webp"
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public HWGhostFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(HWGhostFramePart.class)){
            for (int i = 0; i < paths.length; i++){
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private long lastAddTime;

    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long touchTime) {
        if (isFirst){
            for (int i = 0; i < 2; i++){
                addAnimImage(touchTime - startTime);
            }
            isFirst = false;
            lastAddTime = touchTime;
        }

        if (Math.abs(touchTime - lastAddTime) > duration / 4){
            for (int i = 0; i < 2; i++){
                addAnimImage(touchTime - startTime);
            }
            lastAddTime = touchTime;
        }
    }

    /**
     * Scales a 1080-unit reference value to canvas pixels horizontally; for example, 900 on a
     * 720-wide canvas gives 600.
     */
    public float getFWidthFromRelative(float f) {
        return f / 1080f * this.canvasWidth;
    }

    /**
     * Uses the same 1080 reference against canvasHeight, so 540 maps to half the canvas height.
     */
    public float getFHeightFromRelative(float f) {
        return  f / 1080f * this.canvasHeight;
    }

    /**
     * Integer width conversion, rounded to the nearest pixel.
     */
    public int getIWidthFromRelative(float f) {
        return  Math.round(f / 1080f * this.canvasWidth);
    }

    /**
     * Height conversion, returned without rounding.
     */
    public float getIHeightFromRelative(float f) {
        return f / 1080f * this.canvasHeight;
    }

    @Override
    public void onRelease() {
        // Slots are nulled after recycling, so addAnimImage's per-slot check returns early for
        // them.
        if (delCreateObjectRecord(HWGhostFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }

    }

    /**
     * Adds at most one image, and returns without adding anything if the randomly chosen bitmap
     * slot is null or recycled.
     */
    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long time){
        if (bmps != null) {
            final AnimImage stick = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();
            int index = random.nextInt(bmps.length);
            if (bmps[index] == null || bmps[index].isRecycled()){
                return;
            }
            Bitmap bmp = bmps[index];
            bmpList.add(bmp);
            stick.setImages(bmpList);
            // The cast binds before the division, so the delay is below (int) duration / 2;
            // duration must be at least 2 for nextInt's bound to be positive.
            long start = time + random.nextInt((int) duration / 2);
            stick.setStartTime(start);
            stick.setEndTime(start + duration);
            int long_time = (int) (duration);

            List<ValueAnimator> animatorList = new ArrayList<>();
            ObjectAnimator anim3 = null;
            // The display width is 2.5 times the bitmap's pixel width, independent of canvas size.
            float width_fx = Math.round(bmpList.get(0).getWidth() * 2.5f);
            float start_fx = 0;
            float start_fy = 0;
            Path anim_path = new Path();
            // Ghost 0 starts right of centre and low down (x 900–1179, y 540–1039 units) and
            // curves to a point 1100 units left and 600 up.
            if (index == 0){
                float x = random.nextInt(280) + 900;
                float y = random.nextInt(500) + 540;
                start_fx = getFWidthFromRelative(x);
                start_fy = getFHeightFromRelative(y);
                float fx = getFWidthFromRelative(x - 1100.0f);
                float fy = getFHeightFromRelative(y - 600.0f);
                anim_path.moveTo(start_fx, start_fy);
                anim_path.quadTo(fx + getFWidthFromRelative(100.0f), start_fy + getFHeightFromRelative(140.0f), fx, fy);
            }else if (index == 1){
                // Ghost 1 starts off the left edge and curves to a point 1280 units right and 700
                // up.
                float x = random.nextInt(100) - 300;
                float y = random.nextInt(380) + 700;
                start_fx = getFWidthFromRelative(x);
                start_fy = getFHeightFromRelative(y);
                float fx = getFWidthFromRelative(x + 1280.0f);
                float fy = getFHeightFromRelative(y - 700.0f);
                anim_path.moveTo(start_fx, start_fy);
                anim_path.quadTo(fx - getFWidthFromRelative(300.0f), start_fy - getFHeightFromRelative(140.0f), fx, fy);
            }else if (index == 2){
                // Ghost 2 starts near the left edge (x -99 to 100) and rises 1100 units while
                // moving 680 right, with the control point sharing the end x.
                float x = 100 - random.nextInt(200);
                float y = random.nextInt(200) + 800;
                start_fx = getFWidthFromRelative(x);
                start_fy = getFHeightFromRelative(y);
                float fx = getFWidthFromRelative(x + 680.0f);
                float fy = getFHeightFromRelative(y - 1100.0f);
                anim_path.moveTo(start_fx, start_fy);
                anim_path.quadTo(fx, start_fy - getFHeightFromRelative(500.0f), fx, fy);
            }else if (index == 3){
                // Ghost 3 starts off the left edge and ends at a random point right of centre, at
                // or above the top edge.
                float x = random.nextInt(100) - 300;
                float y = random.nextInt(380) + 500;
                float fx = random.nextInt(400) + 700;
                float fy = -random.nextInt(200);
                start_fx = getFWidthFromRelative(x);
                start_fy = getFHeightFromRelative(y);
                float end_x = getFWidthFromRelative(fx);
                float end_y = getFHeightFromRelative(fy);
                anim_path.moveTo(start_fx, start_fy);
                anim_path.quadTo(end_x - getFWidthFromRelative(200.0f), start_fy - getFHeightFromRelative(280.0f), end_x, end_y);
            }else if (index == 4){
                // Ghost 4 moves straight up along a fixed x; the end_x value of -300 to -399 units
                // is scaled by height and used as the end y.
                float fx = random.nextInt(930) + 150;
                float fy = random.nextInt(380) + 900;
                float end_x = -300 - random.nextInt(100);
                start_fx = getFWidthFromRelative(fx);
                start_fy = getFHeightFromRelative(fy);
                float end_y = getFHeightFromRelative(end_x);
                anim_path.moveTo(start_fx, start_fy);
                anim_path.lineTo(getFWidthFromRelative(fx), end_y);
            }else if (index == 5){
                // Ghost 5 follows a 190-degree arc starting at 60 degrees, inside a rectangle
                // shrunk on every side by a random 0–49 amount converted by getFValueFromRelative.
                // start_fx and start_fy stay 0 here, so this ghost's first real position comes
                // from the path animator's updates.
                float r = random.nextInt(50);
                r = getFValueFromRelative(r);
                float left = getFWidthFromRelative(-50.0f);
                float top = getFHeightFromRelative(-80.0f);
                float right = getFWidthFromRelative(900.0f);
                float bottom = getFHeightFromRelative(800.0f);
                anim_path.addArc(new RectF(left + r, top + r, right - r, bottom - r), 60.0f, 190.0f);
            }

            // For the other indices, the initial position equals the path start, matching the
            // animator's first value.
            stick.setShowWidth(Math.round(width_fx));
            stick.setX(start_fx);
            stick.setY(start_fy);

            ValueAnimator anim2;
            final PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(anim_path, false);
            // Animates the distance along the open path from 0 to its length. On each update
            // PathMeasure supplies the point at that distance and the image moves there, with the
            // AccelerateDecelerate easing from setAnim.
            anim2 = ValueAnimator.ofFloat(0.0f, pathMeasure.getLength());
            setAnim(anim2, long_time);
            anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float[] pos = new float[2];
                    pathMeasure.getPosTan(value, pos, null);
                    stick.setX(pos[0]);
                    stick.setY(pos[1]);
                }
            });
            animatorList.add(anim2);


            // Seven equal keyframes fade the image in over the first sixth and out over the last
            // sixth. The linear interpolator must be set after setAnim, which would otherwise
            // leave AccelerateDecelerate in place.
            anim3 = ObjectAnimator.ofInt(stick, "alpha", 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0);
            setAnim(anim3, long_time);
            anim3.setInterpolator(new LinearInterpolator());
            animatorList.add(anim3);
            stick.setAlpha(255);

            stick.setAnimators(animatorList);
            animImages.add(stick);

        }
    }

    private void setAnim(ValueAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "HWGhostFramePart".hashCode();
    }
}
