/*
 * Draws the first image of the "frame/smallbow" asset folder into the right-hand two thirds of the
 * canvas, leaving a margin at the bottom, while playback time lies in the part's range. It shares
 * a static bitmap list with all its instances. The list is filled by whichever constructor runs
 * while the static count is zero and recycled by the release that drops that count to zero. Copies
 * go through the constructor, so each one must be released too.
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

public class RainbowSmallFramePart extends FramePart {



    private String framePath = "frame/smallbow";
    private static List<Bitmap> bitmapList = new ArrayList<>();//bitmap对象的集合
    /**
     * Count of live instances; constructors add one, releases remove one.
     */
    private static int createSum;

    public RainbowSmallFramePart() {
        // Zero times and sizes; such a part draws only when currentTime is exactly 0.
        this(0, 0, 0, 0,0);
    }

    public RainbowSmallFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        if (createSum == 0)
            loadBitmapList();
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {

        // Nothing is drawn outside the part's time range.
        if(bitmapList != null && startTime<=currentTime && currentTime <= endTime) {
            // Only the first listed image is used.
            frameBmp = bitmapList.get(0);
            if(frameBmp != null && !frameBmp.isRecycled()) {


                float dimRaitio = ((float) frameBmp.getWidth()) / phoneWidth;
                // Doubling the ratio doubles the crop window, so more of the bitmap is shown. E.g.
                // bitmap 1080 wide, phone width 1080, frame 720 wide: crop width 1440 exceeds the
                // bitmap, so the full width 0 to 1080 is used.
                dimRaitio *= 2;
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
                // The destination runs from one third of the canvas width to the right edge, and
                // from the top down to the canvas height minus half the bitmap height. The drawn
                // size therefore depends on the bitmap's pixel height.
                RectF canvasRecf = new RectF(canvas.getWidth()/3,0,canvas.getWidth(),canvas.getHeight() - frameBmp.getHeight()/2);
                canvas.drawBitmap(frameBmp,bmpRecf,canvasRecf,mPaint);
            }
        }
    }

    private void loadBitmapList() {

        bitmapList = new ArrayList<>();
        try {
            // On an IOException the list keeps whatever loaded before it.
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

        createSum--;
        // The list is cleared but stays non-null; a later construction at count zero loads a fresh
        // one.
        if (createSum == 0 && bitmapList != null) {
            for (Bitmap bitmap : bitmapList) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }
    }

    @Override
    public FramePart copy(long startTime, long endTime) {

        RainbowSmallFramePart part = new RainbowSmallFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        return part;
    }

    @Override
    public FramePart copy() {

        RainbowSmallFramePart part = new RainbowSmallFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        return part;
    }

    @Override
    public int hashCode() {
        // Constant hash shared by all instances.
        return "RainbowSmallFramePart".hashCode();
    }
}
