/*
 * Scatters flickering images around an ellipse inset from the canvas edges and darkens the edges
 * of each frame with a vignette. Each touch can add a batch of eight AnimImage objects to the
 * inherited animImages list. The bitmaps are static and shared by all instances. They are loaded
 * when addCreateObjectRecord returns true and recycled when delCreateObjectRecord does. onDraw
 * paints the vignette first, then lets the base class draw the images over it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 恶作剧 粒子感动画
 *
 */
public class HWPumpkinFramePart extends AbsTouchAnimPart {

    /**
     * Each entry fills its own slot of bmps, and addAnimImage picks one slot at random.
     */
    private static String[] paths = {
            "frame/rose/01.webp",
            "frame/rose/01.webp",
            "frame/rose/01.webp"
    };

    /**
     * Static and shared by all instances; a null or recycled slot makes addAnimImage add nothing.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * Absolute touch time of the last batch, used by onTouch to space batches at least duration
     * apart.
     */
    private long lastAddTime;

    private boolean isFirst = true;

    /**
     * Quarter of the ellipse (0 to 3) for the next image; it is kept across calls and batches, so
     * a batch of eight visits each quarter twice.
     */
    int type = 0;

    private Paint mShaderPaint;

    public HWPumpkinFramePart(Context context, long startTime) {
        super(context, startTime);

        // Bitmaps are loaded only when addCreateObjectRecord returns true, so other instances
        // reuse the shared array.
        if (addCreateObjectRecord(HWPumpkinFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapUtil.getImageFromAssetsFile(context.getResources(), paths[i]);
            }
        }

        mShaderPaint = new Paint();

    }

    @Override
    public void onTouch(float x, float y, long time) {

        if (isFirst) {
            for (int i = 0; i < 8; i++) {
                // Image times are made relative to this part's startTime.
                addAnimImage(time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // Math.abs also starts a batch when time jumps backwards; with duration 2000 and a last
        // batch at 0, a touch at 2500 starts another batch.
        if (Math.abs(time - lastAddTime) > duration) {
            for (int i = 0; i < 8; i++) {
                addAnimImage(time - startTime);
            }
            lastAddTime = time;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long startTime) {

        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);


        List<Bitmap> bmpList = new ArrayList<>();

        int index = random.nextInt(bmps.length);

        // A missing or recycled bitmap returns before type advances, so the next call reuses the
        // same quarter.
        if (bmps[index] != null && !bmps[index].isRecycled()) {
            bmpList.add(bmps[index]);
        } else
            return;

        animImage.setImages(bmpList);
        // Random delay of up to half the duration; duration must be at least 2 for nextInt to get
        // a positive bound, e.g. start 500 and duration 2000 give a start in [500, 1500) and an
        // end 2000 later.
        long tempStart = startTime + random.nextInt((int) duration / 2);
        animImage.setStartTime(tempStart);
        animImage.setEndTime(tempStart + duration);

        int durationInt = (int) duration;
        List<ValueAnimator> animators = new ArrayList<>();
        // For a 100 px bitmap on a 1080-wide canvas: 120 plus a random 0 to 59.
        int showWidth = Math.round(bmpList.get(0).getWidth() * 1.2f) + random.nextInt(getIWidthFromRelative(60));

        Path path = new Path();

        int randomLeft = random.nextInt(100);
        float l_left = getFWidthFromRelative(randomLeft);
        float l_right = getFWidthFromRelative(1030) - (l_left);
        float l_top = 0;
        // l_left is width-scaled yet also trims the bottom; with randomLeft 0 on 1080x1920 the
        // rect is (-50, 0, 1030, 1831.1).
        float l_bottom = getFHeightFromRelative(1030) - (l_left);

        RectF rectF = new RectF(l_left - 50, l_top, l_right, l_bottom);

        // The arc starts at angle 0, the rightmost point, and sweeps a full turn clockwise.
        path.addArc(rectF, 0, 360);
        path.close();

        float[] pos = new float[2];

        PathMeasure measure = new PathMeasure();
        measure.setPath(path, true);
        // get a segment of the path
        float stop = measure.getLength() / 4;
        // Offset of the chosen quarter, plus a random point inside it; stop must be at least 1 or
        // nextInt throws.
        float start = type * stop;
        float randomStop = random.nextInt(((int) stop));
        measure.getPosTan(start + randomStop, pos, null);


        if (type == 3) {
            type = 0;
        } else {
            type++;
        }


        animImage.setShowWidth(showWidth);
        animImage.setX(pos[0]);
        animImage.setY(pos[1]);

        // Eight keyframes give seven equal steps per duration, pulsing to full opacity twice;
        // INFINITE repeat keeps it flickering until the image's end time.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 90, 90, 255, 90, 90, 255, 0);
        alpha.setDuration(durationInt);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(alpha);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /***
     *   根据相对一个参考的（1080）的值获得实际float换算
     *
     * **/
    public float getFWidthFromRelative(float num) {
        // Scales a value on a 1080 reference to the canvas width, e.g. 540 on a 720-wide canvas
        // gives 360.
        return (num / 1080f) * canvasWidth;
    }

    public float getFHeightFromRelative(float num) {
        return (num / 1080f) * canvasHeight;
    }

    /***
     *   根据相对一个参考的（1080）的值获得实际Width换算
     *
     * **/
    public int getIWidthFromRelative(float num) {
        // Same as getFWidthFromRelative but rounded to the nearest int.
        return Math.round((num / 1080f) * canvasWidth);
    }


    public float getIHeightFromRelative(float num) {
        return (num / 1080f) * canvasHeight;
    }


    @Override
    public void onDraw(Canvas canvas, long time) {
        // Radius is two thirds of the canvas height; the gradient runs from transparent at the
        // centre to opaque black at the radius.
        float radius = (float) (canvas.getHeight()) * 0.66666666f;
        float[] radialGradientStops = {0, 1};
        int[] colors = {0x00000000, 0xff000000};
        RadialGradient shader = new RadialGradient(
                (float) canvas.getWidth() / 2,
                (float) canvas.getHeight() / 2,
                radius,
                colors,
                radialGradientStops,
                Shader.TileMode.CLAMP
        );

        Matrix matrix = new Matrix();

        // Translate, then scale, keeps the centre at x = w/2 and shrinks the horizontal radius to
        // w/2; on 1080x1920, r = 1280 and the scale is 0.421875.
        matrix.setScale((float) canvas.getWidth() / (2 * radius), 1);
        matrix.preTranslate((2 * radius - (float) canvas.getWidth()) / 2, 0);
        shader.setLocalMatrix(matrix);
        mShaderPaint.setShader(shader);
        // Drawn before super.onDraw so the images appear above the vignette.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mShaderPaint);
        super.onDraw(canvas, time);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HWPumpkinFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            // Nulled slots make addAnimImage skip any instance still alive.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    @Override
    public int hashCode() {
        // Every instance returns the same hash, taken from the class-name string.
        return "HWPumpkinFramePart".hashCode();
    }

}
