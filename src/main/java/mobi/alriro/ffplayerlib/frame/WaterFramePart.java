/*
 * Draws a watermark image over the whole canvas during the part's time range. All instances share
 * one static bitmap list loaded from every file in the frame/water asset folder. createSum acts as
 * a reference count: the first construction loads the list, and the release that brings the count
 * back to zero recycles and clears it. draw takes the first bitmap, centre-crops it to the frame's
 * aspect ratio, and stretches the crop to the canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

//  水印
public class WaterFramePart extends FramePart {
    private static List<Bitmap> bitmapList;
    private String framePath = "frame/water";
    /**
     * Counts live instances, including those made by copy, which all share bitmapList.
     */
    private static int createSum = 0;

    static {
        bitmapList = new ArrayList<>();
    }

    public WaterFramePart() {
        this(0, 0, 0, 0, 0);
    }


    public WaterFramePart(int phoneWidth, long start, long end, float frameWidth, float frameHeight) {
        super(phoneWidth, start, end, frameWidth, frameHeight);
        // Loads only when no instance is alive, so a list cleared by the last release is rebuilt
        // on the next construction.
        if (0 == createSum) {
            loadBitmapList();
        }
        ++createSum;
    }

    @Override
    public void draw(Canvas canvas, long positionInMilliSecond) {
        // Draws only when the position is within startTime to endTime, both ends included.
        if ( bitmapList==null || !(startTime <= positionInMilliSecond && positionInMilliSecond <= endTime)) {
            return;
        }
        int index = 0;

        frameBmp = bitmapList.get(index);
        if (frameBmp != null && !frameBmp.isRecycled()) {
            // Converts frame size into bitmap pixels. With a 1080-wide bitmap, phoneWidth 1080 and
            // frameWidth 720, w is 720, l is (1080 - 720) / 2 = 180 and r is 900.
            float scale = (float) frameBmp.getWidth() / phoneWidth;

            float w = scale * frameWidth;
            float h = scale * frameHeight;

            int l ;
            int r ;
            // Crops evenly from both sides when the bitmap is wider than the frame, and otherwise
            // uses the full width.
            if (frameBmp.getWidth() > w) {
                l = (frameBmp.getWidth() - (int) w) / 2;
                r = l + (int) w;
            } else {
                l = 0;
                r = frameBmp.getWidth();
            }

            int t ;
            int b ;

            if (frameBmp.getHeight() > h) {
                t = (frameBmp.getHeight() - (int) h) / 2;
                b = t + (int) h;
            } else {
                t = 0;
                b = frameBmp.getHeight();
            }
            Rect rect = new Rect(l, t, r, b);
            RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            // The crop is stretched to fill the whole canvas, whatever its size.
            canvas.drawBitmap(frameBmp, rect, rectF, mPaint);
        }

    }

    private void loadBitmapList() {
        // Each load starts a fresh list, holding the bitmaps in the order the asset listing
        // returns them.
        bitmapList = new ArrayList<>();
        try {
            String[] paths = PlayerSettings.context.getAssets().list(framePath);
            for (String path : paths) {
                Bitmap bmp = getImageFromAssets(framePath + "/" + path);
                bitmapList.add(bmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        --createSum;
        // Only the release that brings the count to zero recycles and clears the shared bitmaps.
        if (0 == createSum && bitmapList != null) {
            for (Bitmap b : bitmapList) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmapList.clear();
        }
    }

    @Override
    public FramePart copy(long start, long end) {
        // Copies share the static bitmaps and raise createSum, so each copy needs its own release
        // call.
        return new WaterFramePart(phoneWidth, start, end, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new WaterFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return "WaterFramePart".hashCode();
    }
}
