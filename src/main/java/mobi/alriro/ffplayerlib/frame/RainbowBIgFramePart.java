/*
 * Draws the first image from the "frame/bigbow" asset folder, shifted up and to the left past the
 * canvas edges, whenever playback time lies within the part's range. The image list is static and
 * shared by all instances. The constructor that runs while the static count is zero loads it, and
 * later constructors only add to the count. The release that brings the count to zero recycles and
 * clears the list. Copies are new instances and follow the same counting.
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
import mobi.alriro.lib.sysutillib.DisplayUtils;

public class RainbowBIgFramePart extends FramePart {

    /**
     * Asset folder read on each load; fixed for this class.
     */
    private String framePath = "frame/bigbow";
    private static List<Bitmap> bitmapList = new ArrayList<>();//bitmap对象的集合
    private static int createSum;

    /**
     * Zero times and sizes; such a part draws only when currentTime is exactly 0.
     */
    public RainbowBIgFramePart() {
        this(0, 0, 0, 0,0);
    }

    public RainbowBIgFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        if (createSum == 0)
            loadBitmapList();
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {

        // Draws nothing outside the start and end times.
        if(bitmapList != null && startTime<=currentTime && currentTime <= endTime) {
            // Only the first listed image is ever shown.
            frameBmp = bitmapList.get(0);
            if(frameBmp != null && !frameBmp.isRecycled()) {


                // Crop: the frame size is turned into bitmap pixels by bitmap width over phone
                // width and centered, and an axis not smaller than the bitmap uses the whole
                // bitmap. E.g. 1080x1920 bitmap, phone width 540, frame 540x540: ratio 2, crop
                // 1080x1080, so left 0, right 1080, top 420, bottom 1500.
                float dimRaitio = ((float) frameBmp.getWidth()) / phoneWidth;
                float bmpWidth = frameWidth * dimRaitio;
                float bmpHeight = frameHeight * dimRaitio;

                int left, top, right, bottom;
                if (frameBmp.getWidth() > bmpWidth){
                    left = (frameBmp.getWidth() - (int)bmpWidth)/2;
                    right = left + (int)bmpWidth;
                }else{
                    left = 0;
                    right = frameBmp.getWidth();
                }
                if (frameBmp.getHeight() > bmpHeight){
                    top = (frameBmp.getHeight() - (int)bmpHeight)/2;
                    bottom = top + (int)bmpHeight;
                }else{
                    top = 0;
                    bottom = frameBmp.getHeight();
                }

                Rect bmpRecf = new Rect(left,top,right,bottom);
                // The destination starts dpToPx(50) left of and dpToPx(55) above the canvas
                // origin, so part of the image falls outside the canvas while it still reaches the
                // right and bottom edges.
                RectF canvasRecf = new RectF(-DisplayUtils.dpToPx(PlayerSettings.context,50), -DisplayUtils.dpToPx(PlayerSettings.context,55),canvas.getWidth(),canvas.getHeight());
                canvas.drawBitmap(frameBmp,bmpRecf,canvasRecf,mPaint);
            }
        }
    }

    private void loadBitmapList() {

        bitmapList = new ArrayList<>();
        try {
            // On IOException the exception is printed and the list keeps whatever loaded before
            // it.
            String[] list = PlayerSettings.context.getAssets().list(framePath);

            for (String fileName : list){
                Bitmap bitmap = getImageFromAssets(framePath + "/" + fileName);
                bitmapList.add(bitmap);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        super.release();

        // Bitmaps are freed only when the count reaches zero; draw also skips a recycled bitmap.
        createSum--;
        if (createSum == 0 && bitmapList != null) {
            for (Bitmap bitmap : bitmapList) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // The list stays non-null, so a later construction at count zero loads a fresh one.
            bitmapList.clear();
        }
    }

    @Override
    public FramePart copy(long startTime, long endTime) {

        RainbowBIgFramePart part = new RainbowBIgFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        return part;
    }

    @Override
    public FramePart copy() {

        RainbowBIgFramePart part = new RainbowBIgFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        return part;
    }

    @Override
    public int hashCode() {
        // Constant hash shared by every instance.
        return "RainbowBIgFramePart".hashCode();
    }
}
