/*
 * Spawns falling shard sprites and small blurred dots on a frame overlay while touch events keep
 * arriving. It uses a static bitmap array whose last slot holds the drawn dot. The constructor
 * redraws the dot and, when addCreateObjectRecord allows, loads three shard images and stores the
 * dot after them. onTouch throttles spawning and calls addAnimImage, which picks a random index:
 * index 0 tumbles sideways and bounces to the bottom, index 3 drifts down while fading in and out,
 * and indices 1 and 2 fall while swaying. onRelease recycles the shared bitmaps when
 * delCreateObjectRecord allows.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 碎裂
 */
public class TksShatterFramePart extends AbsTouchAnimPart {
    private long lastAddTime;
    private boolean isFirst = true;
    private static String[] paths = new String[]{
            "frame/tks_shatter/01.webp",
            "frame/tks_shatter/02.webp",
            "frame/tks_shatter/03.webp",
    };
    /**
     * One slot longer than paths, so the generated dot can sit at the last index, 3, and be picked
     * like any image.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length + 1];

    public TksShatterFramePart(Context context, long duration) {
        super(context, duration);
        drawCircle();
        if (addCreateObjectRecord(TksShatterFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            // The dot is stored at index 3 only when loading happens.
            bmps[paths.length] = bmp;
        }
    }

    private static Bitmap bmp;

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch seeds eight sprites; later touches add three once more than duration /
        // 35 ms have passed, about 114 ms with duration 4000.
        if (isFirst) {
            for (int i = 0; i < 8; i++) {
                addAnimImage(0, 0, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 35l) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(0, 0, time - startTime);
            }
            lastAddTime = time;
        }
    }

    private void addAnimImage(int x, int y, long time) {
        // Returns when the dot bitmap has been released, even if the pick would have been a shard.
        if (bmps == null || bmp == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int bmpId = random.nextInt(bmps.length);
        if (bmps[bmpId] == null || bmps[bmpId].isRecycled()) return;
        images.add(bmps[bmpId]);
        image.setImages(images);
        // Random start delay of 0 to 999 ms, which is logged; the lifetime is duration from there.
        long timec = time + random.nextInt(1000);
        Log.i("gogo", String.valueOf(timec));
        image.setStartTime(timec);
        image.setEndTime(timec + duration + 0);


        int imgViewWidth = getIValueFromRelative(1080);
        int imgWidt = getIValueFromRelative(50) * 1 + getIValueFromRelative(random.nextInt(10));
        image.setShowWidth(imgWidt);
        float x1 = random.nextInt(imgViewWidth) - imgWidt / 2.0f;
        image.setX(x1);
        List<ValueAnimator> animators = new ArrayList<>();
        // Random initial tilt of -99 to 99 degrees; index 0 repeats it as its first rotate
        // keyframes, and the sway branch rotates starting from it.
        int angle = random.nextInt(2) == 0 ? -random.nextInt(100) : +random.nextInt(100);
        image.setRotate(angle);
        if (bmpId == 0) {
            // Sideways throw of 300 relative units plus 0 to 249 more, with a random sign; the x
            // keyframes fall at 0, 25, 50, 75 and 100 percent, so the shard holds still for a
            // quarter, slides by -x2 in the second quarter, then stays.
            float x2 = random.nextInt(2) == 0 ? -getIValueFromRelative(300) - getIValueFromRelative(random.nextInt(250)) : getIValueFromRelative(300) + getIValueFromRelative(random.nextInt(250));
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(image, "x", x1, x1, x1 - x2, x1 - x2, x1 - x2);
            // duration - duration / 2 rounds the half up, for example 4001 gives 2001, so these
            // animators finish about halfway through the sprite's lifetime.
            objectAnimator.setDuration(duration - duration / 2);
            animators.add(objectAnimator);

            // Bounces from 100 px above the top down to canvasHeight minus the sprite width plus
            // 10 relative units.
            objectAnimator = ObjectAnimator.ofFloat(image, "y", -100, canvasHeight - imgWidt + getIValueFromRelative(10));
            objectAnimator.setDuration(duration - duration / 2);
            objectAnimator.setInterpolator(new BounceInterpolator());
            animators.add(objectAnimator);

            // Alpha drops to 200 by the quarter keyframe and to 0 by the middle one, then stays
            // invisible.
            objectAnimator = ObjectAnimator.ofInt(image, "alpha", 255, 200, 0, 0, 0);
            objectAnimator.setDuration(duration-duration/2);
            animators.add(objectAnimator);


            // Final spin of 300 to 459 degrees in either direction, reached at the same keyframe
            // as the sideways slide.
            int angle_final = random.nextInt(2) == 0 ? 300 + random.nextInt(160) : -300 - random.nextInt(160);

            objectAnimator = ObjectAnimator.ofFloat(image, "rotate", angle, angle, angle_final, angle_final, angle_final);
            objectAnimator.setDuration(duration-duration/2);
            animators.add(objectAnimator);

            // Scales both axes together to 0.8 or 1.2 by the midpoint and holds.
            float scale = random.nextInt(2) == 0 ? 0.8f : 1.2f;
            objectAnimator = ObjectAnimator.ofFloat(image, "xScale", 1.0f, scale, scale);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(image, "yScale", 1.0f, scale, scale);
            objectAnimator.setDuration(duration-duration/2);
            objectAnimator2.setDuration(duration-duration/2);
            animators.add(objectAnimator);
            animators.add(objectAnimator2);
        } else if (bmpId == 3) {
            // The dot starts at a raw 0 to 67 px, not a relative value, and falls linearly to
            // canvasHeight.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(image, "y", random.nextInt(68), canvasHeight);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new LinearInterpolator());
            animators.add(objectAnimator);

            // Six evenly spaced keyframes: the dot fades in to 200, peaks at 255 at 60 percent,
            // then fades out to 0.
            objectAnimator = ObjectAnimator.ofInt(image, "alpha", 0, 200, 200, 255, 200, 0);
            objectAnimator.setDuration(duration);
            animators.add(objectAnimator);

        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(image, "y", -100f, canvasHeight);
            objectAnimator.setDuration(duration);
            animators.add(objectAnimator);


            objectAnimator = ObjectAnimator.ofInt(image, "alpha", 255, 255, 255, 255, 255, 0);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.setRepeatCount(0);
            animators.add(objectAnimator);

            float alias = x1 + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(80)) : getIValueFromRelative(random.nextInt(80)));
            // Swings x between x1 + d and x1 - d, with d up to 79 relative units, three times
            // under CycleInterpolator(3), and ends at x1.
            objectAnimator = ObjectAnimator.ofFloat(image, "x", alias);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new CycleInterpolator(3));
            animators.add(objectAnimator);


            int i = 50;
            float x2 = random.nextInt(2) == 0 ? -getIValueFromRelative(i) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(i) + getIValueFromRelative(random.nextInt(300));
            // Rotates from the initial tilt toward a target of 50 to 349 relative units, with a
            // random sign.
            objectAnimator = ObjectAnimator.ofFloat(image, "rotate", x2);
            objectAnimator.setDuration(duration);
            animators.add(objectAnimator);
        }

        image.setAlpha(255);
        image.setAnimators(animators);

        animImages.add(image);
    }

    @Override
    public void onRelease() {
        // Recycling the array also recycles the dot at index 3 whenever it was stored there.
        if (delCreateObjectRecord(TksShatterFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    public void drawCircle() {
        // The same 70 by 70 circle as a plain dot, with a 1 px normal blur mask softening its
        // edge.
        bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);//创建一个空白的Bitmap
        Canvas canvas = new Canvas(bmp);//初始化画布绘制的图像到bitmap上
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(1f, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(40, 40, 15, paint);//画圆
    }

    private void setAnim(ObjectAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "TksShatterFramePart".hashCode();
    }
}
