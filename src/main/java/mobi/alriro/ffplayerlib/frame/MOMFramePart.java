/*
 * Draws one static image as a centered square overlay that fades in over the first 255 ms of its
 * time window and fades out over the last 255 ms. All instances share one static bitmap guarded by
 * the count createSum. The parameterised constructor loads the bitmap when the count is zero and
 * increments it. release decrements the count and recycles the bitmap when it reaches zero.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class MOMFramePart extends FramePart {
    protected String imgPath = "frame/mom/mom.png";
    private static Bitmap bitmap;
    /**
     * Number of live instances built by the parameterised constructor; the no-arg constructor
     * leaves it unchanged.
     */
    private static int createSum = 0;
    private int alpha;
    protected Context context;

    public MOMFramePart(){
        super(0, 0L, 0L, 0.0F, 0.0F);
    }
    public MOMFramePart(int pw, Context context, long st, long et, float fw, float fh) {
        super(pw, st, et, fw, fh);
        alpha=0;
        this.context = context;
        // Only the first live instance loads the bitmap; later ones draw the same static copy.
        if (createSum == 0) {
            loadBitmap();
        }
        createSum++;
    }

    private void loadBitmap() {
        bitmap = getImageFromAssets(imgPath);

    }


    @Override
    public void draw(Canvas canvas, long time) {
        if (startTime > time || time > endTime) return;
       
        long t1 = time - startTime;
        long t2 = endTime - time;
        // Alpha is the number of ms from the nearer edge of the window, capped at 255; 100 ms
        // after start gives 100, and 50 ms before end gives 50.
        if (t1 > 255 && t2 > 255) {
            alpha = 255;
        } else if (t1 <= 255) {
            alpha = (int) t1;
        } else {
            alpha = (int) t2;
        }
        if(bitmap!=null&&!bitmap.isRecycled()) {

            float w, h;
            // Fits a square whose side is the shorter canvas edge and centers it on the longer
            // axis.
            if (canvas.getWidth() < canvas.getHeight()) {
                w = canvas.getWidth();
                h = canvas.getWidth();
            } else {
                w = canvas.getHeight();
                h = canvas.getHeight();
            }
            float x = (canvas.getWidth() - w) / 2f;
            float y = (canvas.getHeight() - h) / 2f;

            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF desRect = new RectF(x, y, x + w, y + h);

            // The alpha is set on the shared paint on every draw, so it reflects this call's fade
            // step.
            mPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, srcRect, desRect, mPaint);
        }

    }

    @Override
    public void release() {
        super.release();
        createSum--;
        // The shared bitmap is recycled only when the last counted instance is released.
        if (createSum == 0) {
            if(bitmap!=null&&!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    @Override
    public void setEndTime(long endTime) {
        // Extends the window by 300 ms beyond the requested end.
        this.endTime = endTime + 300;
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }
    
    @Override
    public int hashCode(){
        return imgPath.hashCode();
    }
}
