/*
 * Holds one sprite of a touch particle effect and draws it onto a Canvas for a given time. A
 * caller sets the frame bitmaps, the lifetime and the animators. onDraw first seeks each animator
 * to the requested time; animators built on this object write into fields such as showWidth, y and
 * alpha through their setters. It then builds a transform and an optional color filter from those
 * fields and draws the bitmap at bmpIndex. contains tells whether a time falls inside the sprite's
 * lifetime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

/**
 * 粒子动画里面的图片
 */
public class AnimImage {
    protected long startTime;
    protected long endTime;
    protected Context context;

    private List<Bitmap> bitmaps;
    private Matrix matrix;
    private Paint paint;
    private float xScale = 1;
    private float yScale = 1;
    private float showWidth;
    private float imageWidth;
    private float imageHeight;
    private float x;
    private float y;
    private float rotate;
    private int alpha = 0;
    /**
     * -1 means no brightness change; 50 also leaves colors unchanged, because onDraw's offset is
     * zero there.
     */
    private int brightness = -1;//亮度
    private float whScale;
    private List<ValueAnimator> animators;
    private int bmpIndex;

    /**
     * -1 on a channel means onDraw uses a multiplier of 1 for that channel.
     */
    private float r = -1;
    private float g = -1;
    private float b = -1;

    public AnimImage(Context context) {
        this.context = context;
        matrix = new Matrix();
        paint = new Paint();
    }

    /**
     * Width, height and whScale are read only from the first bitmap, and only when it is non-null
     * and not recycled; otherwise they keep their earlier values, which start at 0.
     */
    public void setImages(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        if (this.bitmaps != null && this.bitmaps.size() >= 1) {
            Bitmap bmp = this.bitmaps.get(0);
            if (bmp != null && !bmp.isRecycled()) {
                imageWidth = bmp.getWidth();
                imageHeight = bmp.getHeight();
                whScale = imageWidth / imageHeight;
            }
        }
    }

    /**
     * setAnimators and setImages must have been called with non-null lists first. The scale
     * argument is applied last, so x, y and showWidth are in unscaled coordinates.
     */
    public void onDraw(Canvas canvas, long time, float scale) {
        for (ValueAnimator anim : animators) {
            // Animators whose start delay has not been reached keep their current values.
            if (time >= anim.getStartDelay()) {
                anim.setCurrentPlayTime(time - anim.getStartDelay());
            }
        }
        // Maps the bitmap's pixel width to showWidth, and height uses the same factor so the
        // aspect is kept; for example a 200 px image with showWidth 120 gives 0.6.
        float scaleValue = showWidth / imageWidth;
        matrix.reset();
        // Stretch and rotation are applied first, in bitmap pixels around the bitmap's center, so
        // the pivot stays centered before resizing and translation.
        matrix.postScale(xScale, yScale, imageWidth / 2, imageHeight / 2);
        matrix.postRotate(rotate, imageWidth / 2, imageHeight / 2);
        matrix.postScale(scaleValue, scaleValue);
        matrix.postTranslate(x, y);
        matrix.postScale(scale, scale);
        paint.setAlpha(alpha);

        if (brightness != -1 || r != -1 || g != -1 || b != -1) {
            ColorMatrix cMatrix = new ColorMatrix();
            float offset = 0;
            if (brightness != -1) {
                // For example, brightness 75 gives 25 * 2 * 2.55 = 127.5 added to each RGB
                // channel; 0 gives -255 and 100 gives +255.
                offset = brightness - 50;
                offset = offset * 2 * 255 * 0.01f;
            }
            float rValue = r == -1 ? 1 : r;
            float gValue = g == -1 ? 1 : g;
            float bValue = b == -1 ? 1 : b;

            cMatrix.set(new float[]{
                    rValue, 0, 0, 0, offset,
                    0, gValue, 0, 0, offset,
                    0, 0, bValue, 0, offset,
                    0, 0, 0, 1, 0,});
            paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }


        // An out-of-range index draws nothing instead of throwing.
        if (bmpIndex < bitmaps.size()) {
            Bitmap curBmp = bitmaps.get(bmpIndex);
            if (curBmp != null && !curBmp.isRecycled()) {
                canvas.drawBitmap(curBmp, matrix, paint);
            }
        }
    }

    /**
     * Half-open range: a time equal to endTime counts as outside.
     */
    public boolean contains(long time) {
        return startTime <= time && time < endTime;
    }

    public void setAnimators(List<ValueAnimator> animators) {
        this.animators = animators;
    }

    public float getShowWidth() {
        return showWidth;
    }

    /**
     * An ObjectAnimator targets this setter by the property name "showWidth"; setY and setAlpha
     * are used the same way, so renaming any of them stops those animations.
     */
    public void setShowWidth(float showWidth) {
        this.showWidth = showWidth;
    }


    public float getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getBmpIndex() {
        return bmpIndex;
    }

    public void setBmpIndex(int bmpIndex) {
        this.bmpIndex = bmpIndex;
    }


    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public float getWhScale() {
        return whScale;
    }

    public float getXScale() {
        return xScale;
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    public float getYScale() {
        return yScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    public void setRGB(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    @Override
    public String toString() {
        return "AnimImage{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", showWidth=" + showWidth +
                ", x=" + x +
                ", y=" + y +
                ", rotate=" + rotate +
                ", alpha=" + alpha +
                ", brightness=" + brightness +
                '}';
    }
}
