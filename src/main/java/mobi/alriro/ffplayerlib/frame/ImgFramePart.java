/*
 * Draws a fixed bitmap over the whole canvas while nowTime is within [startTime, endTime],
 * inclusive. A centred region of frameWidth by frameHeight pixels is cut from the bitmap without
 * scaling. If the bitmap is narrower or shorter than that size, the full width or height is used
 * instead.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 静态贴图
 *
 */
public class ImgFramePart extends FramePart {

    public ImgFramePart(int phoneWidth, Bitmap frameBmp, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        this.frameBmp = frameBmp;
    }

    @Override
    public void draw(Canvas canvas, long nowTime) {

        if ((startTime <= nowTime && nowTime <= endTime)) {
            if (frameBmp == null || frameBmp.isRecycled())
                return;

            int left = 0;
            int right;
            int top = 0;
            int bottom;
            // Example: a 1000x1000 bitmap with an 800x600 frame crops left 100, right 900, top
            // 200, bottom 800.
            if (frameBmp.getWidth() > frameWidth) {
                left = (int) (frameBmp.getWidth() - frameWidth) / 2;
                right = left + (int) frameWidth;
            } else {
                right = frameBmp.getWidth();
            }

            if (frameBmp.getHeight() > frameHeight) {
                top = (int) (frameBmp.getHeight() - frameHeight) / 2;
                bottom = top + (int) frameHeight;
            } else {
                bottom = frameBmp.getHeight();
            }

            Rect from = new Rect(left, top, right, bottom);
            RectF to = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, from, to, mPaint);
        }

    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public mobi.alriro.ffplayerlib.frame.FramePart copy(long startTime, long endTime) {
        // Copies keep the same Bitmap reference, so all of them draw the one bitmap.
        return new ImgFramePart(phoneWidth, frameBmp, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public mobi.alriro.ffplayerlib.frame.FramePart copy() {
        return new ImgFramePart(phoneWidth, frameBmp, startTime, endTime, frameWidth, frameHeight);
    }
}
