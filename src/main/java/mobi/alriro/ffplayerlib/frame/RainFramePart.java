/*
 * Plays a looping four-step image animation from the "frame/rain" asset folder, stretched over the
 * whole canvas while playback time is within the part's range. The bitmaps live in a static list
 * shared by all instances. They are loaded by the constructor that runs while the static count is
 * zero and recycled by the release that brings the count back to zero. Each copy is built through
 * the constructor and so adds to that count.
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

public class RainFramePart extends FramePart {

    private static List<Bitmap> rainBitmapList = new ArrayList<>();//bitmap对象的集合
    /**
     * Live instance count guarding the shared list; incremented by every constructor, decremented
     * by every release.
     */
    private static int createSum;

    public RainFramePart() {
        // Zero times and sizes; a part built this way draws only when currentTime is exactly 0.
        this( 0, 0, 0, 0,0);
    }

    public RainFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        if (createSum == 0)
            loadRainBitmapList();
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {

        if(rainBitmapList != null && startTime<=currentTime && currentTime <= endTime) {

            // The picture changes every 80 units of elapsed time and cycles through indices 0 to
            // 3; e.g. 250 elapsed gives 250 / 80 = 3, so index 3, and 330 gives 4 % 4 = 0.
            int index = (int)((currentTime - startTime) / 80)%4;
            // If fewer than four images loaded, an out-of-range step leaves frameBmp at whatever
            // it held before.
            if (index < rainBitmapList.size()) {
                frameBmp = rainBitmapList.get(index);
            }

            if(frameBmp != null && !frameBmp.isRecycled()) {


                // Centered crop: the frame size is scaled by bitmap width over phone width and
                // clamped to the bitmap on each axis. E.g. 1080x1920 bitmap, phone width 540,
                // frame 270x270: ratio 2, crop 540x540 at (270, 690).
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
                // The crop is stretched to the full canvas.
                RectF canvasRecf = new RectF(0,0,canvas.getWidth(),canvas.getHeight());
                canvas.drawBitmap(frameBmp,bmpRecf,canvasRecf,mPaint);
            }
        }
    }

    private void loadRainBitmapList() {

        rainBitmapList = new ArrayList<>();
        try {
            // On an IOException the list keeps whatever loaded before it.
            String[] list = PlayerSettings.context.getAssets().list("frame/rain");

            for (String fileName : list){
                Bitmap bitmap = getImageFromAssets("frame/rain/" + fileName);
                rainBitmapList.add(bitmap);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        super.release();

        createSum--;
        // The list is only cleared, not nulled, so the next construction at count zero reloads
        // into a fresh list.
        if (createSum == 0 && rainBitmapList != null) {
            for (Bitmap bitmap : rainBitmapList) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            rainBitmapList.clear();
        }
    }

    @Override
    public FramePart copy(long startTime, long endTime) {

        RainFramePart part = new RainFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        return part;
    }

    @Override
    public FramePart copy() {

        RainFramePart part = new RainFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        return part;
    }

    @Override
    public int hashCode() {
        // Constant hash shared by all instances.
        return "RainFramePart".hashCode();
    }
}
