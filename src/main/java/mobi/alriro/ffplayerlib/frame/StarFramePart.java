/*
 * Draws a looping animated frame over the whole canvas from a list of asset images shared by all
 * instances. createSum counts live instances: the first constructor loads the list, each release
 * decrements the count, and the release that brings it to zero recycles and clears the bitmaps.
 * Every constructed instance, copies included, therefore needs one release.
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

public class StarFramePart extends FramePart {


    private static List<Bitmap> bitmapList=new ArrayList<>();

    private static int createSum;
    public StarFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public StarFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        if(createSum==0){
            loadBitmapList();
        }
        createSum++;
    }

    @Override
    public void draw(Canvas canvas, long currTime) {

        if(bitmapList!=null&&(startTime<=currTime&&currTime<=endTime)){
            // Each image shows for 150 ms in a cycle of six: 800 ms elapsed gives index 5, and 900
            // ms wraps to 0. An index past the list size keeps the previous frameBmp.
            int frameCount=(int)((currTime-startTime)/150);
            frameCount=frameCount%6;
            if(frameCount<bitmapList.size()){
                frameBmp=bitmapList.get(frameCount);
            }
            if (frameBmp == null || frameBmp.isRecycled()) {
                return;
            }
            Rect rectFrame = new Rect();
            int l = 0;
            int r = frameBmp.getWidth();
            int t = 0;
            int b = frameBmp.getHeight();

            // Centre-crops the source to the frame size when the bitmap is larger, e.g. width 1080
            // and frameWidth 720 give l 180 and r 900. The crop is then stretched over the whole
            // canvas.
            if (r > frameWidth) {
                l = (int) (r - frameWidth) / 2;
                r = l + (int) frameWidth;
            }
            if (b > frameHeight) {
                t = (int) (b - frameHeight) / 2;
                b = t + (int) frameHeight;
            }
            rectFrame.set(l, t, r, b);


            RectF dsRect2 = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBmp, rectFrame, dsRect2, mPaint);
        }
    }

    private void loadBitmapList() {
        bitmapList=new ArrayList<>();
        try {
            // Images are added in the order list returns the names. An IOException is printed and
            // leaves the list holding only what was added before it.
            String[] assetsList = PlayerSettings.context.getAssets().list("frame/star");
            for (String s : assetsList) {
                bitmapList.add(getImageFromAssets("frame/star/"+s));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        createSum--;
        if (createSum == 0) {
            if(bitmapList!=null) {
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
    public FramePart copy(long startTime,long endTime) {

        return new StarFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy() {
        return new StarFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public int hashCode() {
        // Every instance returns this same hash.
        return "start".hashCode();
    }
}
