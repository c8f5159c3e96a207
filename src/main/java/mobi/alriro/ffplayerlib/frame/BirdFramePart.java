/*
 * Draws bird decorations near the canvas edges between startTime and endTime, switching every 400
 * ms between two sets of asset bitmaps. draw picks the set from elapsed time, and drawInBitmap
 * places up to five bitmaps of that set according to their list position. Both lists are static
 * and shared. A constructor that runs while createSum is zero loads every file under each asset
 * folder. The release that brings createSum back to zero recycles and clears both lists. copy
 * builds a fresh instance, which raises the count like any other.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BirdFramePart extends FramePart {
    // Number of live instances sharing the static bitmap lists
    private static int createSum;
    private static List<Bitmap> birdBitmapList = new ArrayList<>();
    private static List<Bitmap> birdSecondBitmapList = new ArrayList<>();

    public BirdFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        // Loads only while no instance is live, so an instance created after all others were
        // released loads fresh lists.
        if (createSum == 0) {
            loadBirdBitmapList();
            loadBirdSecoedBitmapList();
        }
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        // Draws nothing outside the inclusive range from startTime to endTime.
        if (birdBitmapList == null || startTime > currentTime || currentTime > endTime) {
            return;
        }
        // For example, 900 ms elapsed gives 900 / 400 = 2 and 2 % 2 = 0, the first set; 1300 ms
        // gives 3 % 2 = 1, the second set.
        int bitIndex = (int) ((currentTime - startTime) / 400) % 2;
        // With both lists empty, nothing is drawn.
        if (bitIndex < birdBitmapList.size() || bitIndex < birdSecondBitmapList.size()) {
            if (bitIndex == 0) {
                drawInBitmap(canvas, birdBitmapList);
            } else {
                drawInBitmap(canvas, birdSecondBitmapList);
            }
        }
    }

    /**
     * Placement depends on list order, which follows the asset listing. Entry 2 reuses toWidth
     * from entry 1 for its x, and entry 3 sits fromHeight above entry 2, so entries must run in
     * order. Entry 4 overwrites fromHeight for its own use.
     */
    public void drawInBitmap(Canvas canvas, List<Bitmap> list) {
        int toWidth = 0;
        int fromHeight = 0;
        for (int i = 0; i < list.size(); i++) {
            Bitmap bmp = list.get(i);
            switch (i) {
                case 0:
                    // Offsets are dip values converted through PlayerSettings.context, which must
                    // be set before drawing.
                    canvas.drawBitmap(bmp, DisplayUtil.dip2px(PlayerSettings.context, 10), DisplayUtil.dip2px(PlayerSettings.context, 20), null);
                    break;
                case 1:
                    toWidth = bmp.getWidth();
                    canvas.drawBitmap(bmp, (float) canvas.getWidth() - toWidth - DisplayUtil.dip2px(PlayerSettings.context, 5), DisplayUtil.dip2px(PlayerSettings.context, 25), null);
                    break;
                case 2:
                    fromHeight = bmp.getHeight();
                    canvas.drawBitmap(bmp, (float) canvas.getWidth() - toWidth - DisplayUtil.dip2px(PlayerSettings.context, 5), (float) canvas.getHeight() - fromHeight - DisplayUtil.dip2px(PlayerSettings.context, 10), null);
                    break;
                case 3:
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    canvas.drawBitmap(bmp, (float) canvas.getWidth() - width - DisplayUtil.dip2px(PlayerSettings.context, 5), (float) canvas.getHeight() - height - fromHeight - DisplayUtil.dip2px(PlayerSettings.context, 15), null);
                    break;
                case 4:
                    fromHeight = bmp.getHeight();
                    canvas.drawBitmap(bmp, DisplayUtil.dip2px(PlayerSettings.context, 10), (float) canvas.getHeight() - fromHeight - DisplayUtil.dip2px(PlayerSettings.context, 5), null);
                    break;
                default:
                    break;
            }
        }
    }

    private void loadBirdBitmapList() {
        birdBitmapList = new ArrayList<>();
        try {
            // AssetManager.list returns bare names, so the folder prefix is added again. An
            // IOException stops loading and keeps the bitmaps already added.
            for (String name : PlayerSettings.context.getAssets().list("frame/bird")) {
                birdBitmapList.add(getImageFromAssets("frame/bird/" + name));
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void loadBirdSecoedBitmapList() {
        birdSecondBitmapList = new ArrayList<>();
        try {
            for (String name : PlayerSettings.context.getAssets().list("frame/birdsecond")) {
                birdSecondBitmapList.add(getImageFromAssets("frame/birdsecond/" + name));
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void release() {
        super.release();
        // Only the release that brings the count to zero recycles, so other live instances keep
        // drawing.
        createSum--;
        if (createSum == 0) {
            if (birdBitmapList != null) {
                for (Bitmap b : birdBitmapList) {
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                // Clearing the list makes the size check in draw skip recycled bitmaps.
                birdBitmapList.clear();
            }
            if (birdSecondBitmapList != null) {
                for (Bitmap b : birdSecondBitmapList) {
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                birdSecondBitmapList.clear();
            }
        }
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // Copies share the static bitmaps and raise createSum, so each copy needs its own release.
        return new BirdFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new BirdFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        return "BirdFramePart".hashCode();
    }
}
