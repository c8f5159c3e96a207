/*
 * Spawns falling leaf sprites and small tinted dots on a frame overlay while touch events keep
 * arriving, and gives each sprite its own list of property animators. The constructor redraws the
 * shared dot bitmap and, when addCreateObjectRecord allows, loads five leaf images into a static
 * array that every instance reads. onTouch throttles spawning by elapsed time and calls the two
 * builders. Each builder picks a bitmap, a random start delay, a width and an x position, attaches
 * animators and appends the sprite to animImages. onRelease recycles the static bitmaps when
 * delCreateObjectRecord allows, after which the builders skip null or recycled entries.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 树叶
 */
public class TksLeavesFramePart extends AbsTouchAnimPart {
    /**
     * Wall-clock time of the last spawn batch, compared in onTouch against duration / 20 to
     * throttle spawning.
     */
    private long lastAddTime;
    /**
     * Asset order fixes the indices that addAnimImage tests: 2 and 3 pulse in scale, and the rest
     * sway sideways.
     */
    private static String[] paths = new String[]{
            "frame/tks_leaves/01.webp",
            "frame/tks_leaves/02.webp",
            "frame/tks_leaves/03.webp",
            "frame/tks_leaves/04.webp",
            "frame/tks_leaves/05.webp",
    };
    /**
     * Static, so every instance shares it; it is filled in the constructor and nulled in
     * onRelease, so entries may be null or recycled when read.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public TksLeavesFramePart(Context context, long duration) {
        super(context, duration);
        // Runs on every construction and replaces the static dot bitmap before any spawn uses it.
        drawCircle();
        // Images load only when the record call returns true; otherwise this instance uses
        // whatever the static array already holds.
        if (addCreateObjectRecord(TksLeavesFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Six-digit hex tints for the dots; addAnimImage1 slices each into three two-digit channels,
     * so every entry must keep exactly six hex digits.
     */
    private String[] colors = {"F2BE00", "BA9843"};
    private static Bitmap bmp;
    private boolean isFirst = true;

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch seeds seven sprites at once, six leaves and one dot, and sets
        // lastAddTime so the check below does not fire in the same call.
        if (isFirst) {
            for (int i = 0; i < 6; i++) {
                addAnimImage(0, 0, time - startTime);
            }
            addAnimImage1(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Later batches of two leaves and one dot need more than duration / 20 ms since the last
        // batch; with duration 4000 the gap is 200, so a touch 150 ms after the last batch adds
        // nothing.
        if (Math.abs(time - lastAddTime) > duration / 20l) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(0, 0, time - startTime);
            }
            addAnimImage1(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    /**
     * Builds one falling dot from the shared circle bitmap; x and y are ignored and position comes
     * from random values.
     */
    private void addAnimImage1(int x, int y, long time) {
        if (bmp == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        image.setImages(images);
        // Start is delayed a random 0 to 299 ms past the touch offset, and the sprite lives
        // exactly duration from there.
        long timec = time + random.nextInt(300);
        image.setStartTime(timec);
        image.setEndTime(timec + duration + 0);

        int colorIndex = random.nextInt(colors.length);
        // Each hex pair is parsed base 16 and divided by 255 into a 0 to 1 channel; for example
        // "FF" gives 255 and 1.0, and "80" gives 128 and about 0.502.
        image.setRGB(Integer.valueOf(colors[colorIndex].substring(0, 2), 16) / 255.0f, Integer.valueOf(colors[colorIndex].substring(2, 4), 16) / 255.0f, Integer.valueOf(colors[colorIndex].substring(4, 6), 16) / 255.0f);

        int imgViewWidth = getIValueFromRelative(1080);
        int imgWidt = getIValueFromRelative(35) * 1 + getIValueFromRelative(random.nextInt(10));
        image.setShowWidth(imgWidt);
        // Centers the sprite on a random point across the relative 1080 width, so up to half of it
        // can hang off either side; Random.nextInt needs imgViewWidth to be positive.
        float x1 = random.nextInt(imgViewWidth) - imgWidt / 2.0f;
        image.setX(x1);
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(image, "y", -100f, canvasHeight);
        objectAnimator.setDuration(duration);
        animators.add(objectAnimator);


        // Keyframes are evenly spaced, so the fade covers the last fifth of the value range;
        // DecelerateInterpolator, 1 - (1 - t)^2, reaches 0.8 at t of about 0.553, so fading starts
        // near 55 percent of the duration.
        objectAnimator = ObjectAnimator.ofInt(image, "alpha", 255, 255, 255, 255, 255, 0);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
        animators.add(objectAnimator);

        int i = 50;
        // Rotation target is 50 relative units plus 0 to 299 more, with a random sign; a
        // single-value ObjectAnimator starts from the current rotate value read through the
        // getter.
        float x2 = random.nextInt(2) == 0 ? -getIValueFromRelative(i) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(i) + getIValueFromRelative(random.nextInt(300));
        objectAnimator = ObjectAnimator.ofFloat(image, "rotate", x2);
        objectAnimator.setDuration(duration);
        animators.add(objectAnimator);

        // Three linear 10 percent pulses, matched on the y axis below, ending at normal size.
        objectAnimator = ObjectAnimator.ofFloat(image, "xScale", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        animators.add(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(image, "yScale", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        animators.add(objectAnimator);

        image.setAlpha(255);
        image.setAnimators(animators);

        animImages.add(image);
    }

    /**
     * Builds one leaf from a random entry of the static array and adds nothing when that entry is
     * null or recycled, as after onRelease.
     */
    private void addAnimImage(int x, int y, long time) {
        if (bmps == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int bmpId = random.nextInt(bmps.length);
        if (bmps[bmpId] == null || bmps[bmpId].isRecycled()) return;
        images.add(bmps[bmpId]);
        image.setImages(images);
        long timec = time + random.nextInt(300);
        image.setStartTime(timec);
        image.setEndTime(timec + duration + 0);


        int imgViewWidth = getIValueFromRelative(1080);
        int imgWidt = getIValueFromRelative(55) * 1 + getIValueFromRelative(random.nextInt(10));
        image.setShowWidth(imgWidt);
        float x1 = random.nextInt(imgViewWidth) - imgWidt / 2.0f;
        image.setX(x1);
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(image, "y", -100f, canvasHeight);
        objectAnimator.setDuration(duration);
        animators.add(objectAnimator);


        objectAnimator = ObjectAnimator.ofInt(image, "alpha", 255, 255, 255, 255, 255, 0);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
        animators.add(objectAnimator);

        int i = 50;
        float x2 = random.nextInt(2) == 0 ? -getIValueFromRelative(i) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(i) + getIValueFromRelative(random.nextInt(300));
        objectAnimator = ObjectAnimator.ofFloat(image, "rotate", x2);
        objectAnimator.setDuration(duration);
        animators.add(objectAnimator);

        if (bmpId == 2 || bmpId == 3) {
            objectAnimator = ObjectAnimator.ofFloat(image, "xScale", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new LinearInterpolator());
            animators.add(objectAnimator);

            objectAnimator = ObjectAnimator.ofFloat(image, "yScale", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new LinearInterpolator());
            animators.add(objectAnimator);
        } else {
            // The sway target lies up to 79 relative units either side of x1. The animator starts
            // from the current x, and CycleInterpolator(2) maps time to sin(4 pi t), so x swings
            // between x1 + d and x1 - d twice and ends at x1; for d = 40, that is x1 + 40 then x1
            // - 40.
            float alias = x1 + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(80)) : getIValueFromRelative(random.nextInt(80)));
            objectAnimator = ObjectAnimator.ofFloat(image, "x", alias);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new CycleInterpolator(2));
            animators.add(objectAnimator);
        }

        image.setAlpha(255);
        image.setAnimators(animators);

        animImages.add(image);
    }


    /**
     * Replaces the static dot with a transparent 70 by 70 ARGB bitmap holding an anti-aliased
     * white circle of radius 15 centered at (40, 40), which covers pixels 25 to 55 on each axis.
     */
    public void drawCircle() {
        bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);//创建一个空白的Bitmap
        Canvas canvas = new Canvas(bmp);//初始化画布绘制的图像到bitmap上
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawCircle(40, 40, 15, paint);//画圆
    }

    private void setAnim(ObjectAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when the record call returns true; the entries are then
        // nulled so later spawns skip them.
        if (delCreateObjectRecord(TksLeavesFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            // addAnimImage1 then returns early until a new instance redraws the dot.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    /**
     * Every instance gets the same hash, taken from a fixed class-name string.
     */
    @Override
    public int hashCode() {
        return "TksLeavesFramePart".hashCode();
    }
}
