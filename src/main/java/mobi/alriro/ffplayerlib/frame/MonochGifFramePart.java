/*
 * Draws a darkened GIF frame part: the frame is chosen from elapsed time, centre-cropped to the
 * frame's scaled size, stretched over the whole canvas and covered by a translucent black fill,
 * only while t lies within startTime to endTime.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class MonochGifFramePart extends GifFramePart {

    public MonochGifFramePart(Context context) {
        super(context);
    }

    public MonochGifFramePart(int phoneWidth, Context context, String gifName, long startTime, long endTime, float width, float height) {
        super(phoneWidth, context, gifName, startTime, endTime, width, height);
    }

    @Override
    public void draw(Canvas canvas, long t) {
        if (startTime <= t && t <= endTime) {
            // Elapsed time over the rounded per-frame wait, wrapped by gifNumber, loops the
            // frames; a 100 ms wait, 1250 ms elapsed and 10 frames give index 2. The wait must
            // round to at least 1.
            long drawGifTime = (t - startTime) / Math.round(waitGifFrameTime);
            int frameIndex = (int) drawGifTime % gifNumber;

            if (frameSequenceHolder != null) {
                // frameBmp is reused and redecoded only when the index changes.
                if (frameIndex != gifCurrentIndex) {
                    gifCurrentIndex = frameIndex;
                    frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex);
                }
                if (frameBmp != null && !frameBmp.isRecycled()) {
                    // Scales frame size into bitmap pixels; a 1080-wide bitmap, phoneWidth 1080
                    // and frameWidth 720 keep columns 180 to 900.
                    float s = frameBmp.getWidth() / (float) phoneWidth;
                    float showWidth = frameWidth * s;
                    float showHeight = frameHeight * s;

                    int overLeft=0;
                    int overRight=frameBmp.getWidth();
                    if(frameBmp.getWidth()>showWidth){//左右溢出
                        overLeft=(frameBmp.getWidth()-(int)showWidth)/2;
                        overRight=overLeft+(int)showWidth;
                    }

                    int overTop=0;
                    int overBottom=frameBmp.getHeight();
                    if(frameBmp.getHeight()>showHeight){//上下溢出
                        overTop=(frameBmp.getHeight()-(int)showHeight)/2;
                        overBottom=overTop+(int)showHeight;
                    }

                    Rect src = new Rect(overLeft,overTop,overRight,overBottom);
                    RectF dst = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
                    canvas.drawBitmap(frameBmp, src, dst, mPaint);

                    Rect r = canvas.getClipBounds();
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);

                    paint.setStyle(Paint.Style.FILL);
                    // Alpha 0x32 is 50 of 255, so the fill dims the frame slightly.
                    paint.setAlpha(0x32);
                    canvas.drawRect(r, paint);
                }
            }
        }

    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        FramePart part=new MonochGifFramePart(phoneWidth,context, new String(gifPath),startTime,endTime, frameWidth,frameHeight);
        return part;
    }

    @Override
    public FramePart copy() {
        FramePart part=new MonochGifFramePart(phoneWidth,context, new String(gifPath),startTime,endTime, frameWidth,frameHeight);
        return part;
    }

    @Override
    public int hashCode() {
        // The hash comes from gifPath only, so copies with other times hash alike.
        return gifPath.hashCode();
    }
}
