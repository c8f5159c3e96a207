/*
 * Draws one still image from an asset folder over the whole canvas while the playback time lies
 * inside the part's start and end range. All instances share one static bitmap list and a static
 * creation count. The instance built while the count is zero fills the list from its own asset
 * folder, and every later instance reuses that list. Release recycles the bitmaps once the count
 * falls back to zero. Copies go through the constructor, so each copy also adds to the count and
 * needs its own release.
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

public class RabbitFramePart extends FramePart {



    /**
     * Shared by every instance; replaced by a new list on each reload, and emptied but kept
     * non-null after the freeing release.
     */
    private static List<Bitmap> bitmapList = new ArrayList<>();//bitmap对象的集合

    private String framePath;
    /**
     * Number of live instances holding the shared list; the constructor only counts instances
     * built with a non-null path.
     */
    private static int createSum;

    public RabbitFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight, String framePath) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        this.framePath = framePath;
        if (framePath!=null) {
            // The list comes from the path of whichever instance is built while the count is zero.
            if (createSum == 0)
                loadBitmapList();
            createSum++;
        }
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {

        // Outside the time range nothing is drawn.
        if(bitmapList != null && startTime<=currentTime && currentTime <= endTime) {
            // Only the first loaded image is used, so the part shows a fixed picture.
            frameBmp = bitmapList.get(0);
            if(frameBmp != null && !frameBmp.isRecycled()) {


                // Crop window: the frame size is scaled by bitmap width over phone width and
                // centered, and an axis larger than the bitmap takes the full bitmap. E.g. a
                // 1080x1920 bitmap, phone width 1080 and a 720x720 frame give ratio 1 and source
                // rect (180, 600, 900, 1320).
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
                // The cropped area is stretched to fill the entire canvas.
                RectF canvasRecf = new RectF(0,0,canvas.getWidth(),canvas.getHeight());
                canvas.drawBitmap(frameBmp,bmpRecf,canvasRecf,mPaint);
            }
        }
    }

    private void loadBitmapList() {

        bitmapList = new ArrayList<>();
        try {
            // Files are read in the order the asset manager lists them; on an IOException the list
            // keeps whatever loaded before it.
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

        // Recycles only when the count reaches zero.
        createSum--;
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

        RabbitFramePart part = new RabbitFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight, framePath);

        return part;
    }

    @Override
    public FramePart copy() {

        RabbitFramePart part = new RabbitFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight, framePath);

        return part;
    }

    /**
     * All instances return the same hash.
     */
    @Override
    public int hashCode() {
        return "RabbitFramePart".hashCode();
    }
}
