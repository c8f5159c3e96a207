/*
 * Draws an animated frame that alternates between bitmaps from the frame/hat assets every 400 ms
 * within [startTime, endTime]. The bitmap list is static and reference-counted by createSum. The
 * first counted instance loads it, and release recycles it when the count returns to zero. Each
 * frame crops a centred region, scaled by the bitmap-to-phone width ratio, and stretches it over
 * the whole canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * Hat的链接贴图
 */

public class HatFramePart extends FramePart {

    /**
     * Number of live instances made with the five-argument constructor; the shared list is loaded
     * at 0 and freed when it returns to 0.
     */
    private static int createSum = 0;
    private static List<Bitmap> bitmapList = new ArrayList<>();

    public HatFramePart() {
        super(0, 0, 0, 0, 0);
    }

    public HatFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);

        // Only the first instance loads the list; a later one arriving after a full release
        // reloads it.
        if (createSum == 0) {
            loadBitmapList();
        }
        createSum++;

    }

    @Override
    public void draw(Canvas canvas, long nowTime) {
        if (bitmapList != null && (startTime <= nowTime && nowTime <= endTime)) {

            // Integer division by 400 then mod 2: 0 to 399 ms gives 0, 400 to 799 gives 1, 800
            // gives 0 again.
            int index = (int) ((nowTime - startTime) / 400) % 2;
            // With only one bitmap, index 1 fails this check and frameBmp keeps its previous
            // value.
            if (index < bitmapList.size()) {
                frameBmp = bitmapList.get(index);
            }

            if (frameBmp == null || frameBmp.isRecycled())
                return;

            // Bitmap 1080 wide, phoneWidth 720, frame 720x1280: scale 1.5, crop size 1080x1920.
            float scale = (float) frameBmp.getWidth() / phoneWidth;
            float tempWidth = frameWidth * scale;
            float tempHeight = frameHeight * scale;
            int left = 0;
            int right;
            int top = 0;
            int bottom;

            if (frameBmp.getWidth() > tempWidth) {
                left = (frameBmp.getWidth() - (int) tempWidth) / 2;
                right = left + (int) tempWidth;
            } else {
                right = frameBmp.getWidth();
            }

            // Continuing the example with a bitmap height of 2340: top = (2340 - 1920) / 2 = 210
            // and bottom = 2130, while the width, not larger, spans 0 to 1080.
            if (frameBmp.getHeight() > tempHeight) {
                top = (frameBmp.getHeight() - (int) tempHeight) / 2;
                bottom = top + (int) tempHeight;
            } else {
                bottom = frameBmp.getHeight();
            }

            Rect from = new Rect(left, top, right, bottom);
            RectF to = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, from, to, mPaint);
        }

    }

    /**
     * Requires PlayerSettings.context to be set; on IOException the list keeps whatever loaded
     * before the failure.
     */
    private void loadBitmapList() {
        bitmapList = new ArrayList<>();
        try {

            AssetManager assets = PlayerSettings.context.getAssets();
            String[] list = assets.list("frame/hat");
            for (String str : list) {
                bitmapList.add(getImageFromAssets("frame/hat/" + str));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        super.release();

        createSum--;
        // Recycles and clears the list at zero so the next five-argument constructor reloads it.
        if (createSum == 0) {
            if (bitmapList != null) {
                for (Bitmap bitmap : bitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmapList.clear();
            }
        }
    }

    @Override
    public mobi.alriro.ffplayerlib.frame.FramePart copy(long startTime, long endTime) {
        // Copies go through the counting constructor, so they share the list and hold it alive.
        return new HatFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public mobi.alriro.ffplayerlib.frame.FramePart copy() {
        return new HatFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return "HatFramePart".hashCode();
    }
}
