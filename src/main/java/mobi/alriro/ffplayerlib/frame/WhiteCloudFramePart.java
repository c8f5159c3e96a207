/*
 * Draws a fixed decorative frame of a sun, a balloon, two full-width strips of low cloud and a
 * small cloud, each bitmap stretched from its full size into a destination rectangle measured up
 * from the bottom of the canvas. The bitmaps are static fields shared by every instance. The
 * constructor loads them from assets only when addCreateObjectRecord returns true, and onRelease
 * recycles and nulls them only when delCreateObjectRecord returns true. Layers are drawn in a
 * fixed order, so later layers cover earlier ones, and the base class draws last.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class WhiteCloudFramePart extends AbsTouchAnimPart {

    /**
     * Asset paths in the index order the constructor reads them: 0 balloon, 1 sun, 2 small cloud,
     * 3 first low cloud, 4 second low cloud.
     */
    private static String[] paths = new String[]{
            "frame/whitecloud/01.webp",
            "frame/whitecloud/02.webp",
            "frame/whitecloud/03.png",
            "frame/whitecloud/04.png",
            "frame/whitecloud/05.webp",
    };
    /**
     * Static, so all instances share one decoded copy of each image, and recycling it affects
     * every instance.
     */
    private static Bitmap bmpBalloon;
    private static Bitmap bmpSun;
    private static Bitmap bmpLowCloud1, bmpSmallCloud, bmpLowCloud2;
    private Paint mPaint = new Paint();
    /**
     * Reused for the balloon and all three cloud layers, so any change to it affects all four.
     */
    private Paint paintBalloon = new Paint();
    private Paint paintSun = new Paint();

    public WhiteCloudFramePart(Context context, long startTime) {
        super(context, startTime);
        // Bitmaps are decoded only when the record call returns true; otherwise this instance uses
        // the copies already in the static fields.
        if (addCreateObjectRecord(WhiteCloudFramePart.class)) {
            bmpBalloon = getImageFromAssets(paths[0]);
            bmpSun = getImageFromAssets(paths[1]);
            bmpSmallCloud = getImageFromAssets(paths[2]);
            bmpLowCloud1 = getImageFromAssets(paths[3]);
            bmpLowCloud2 = getImageFromAssets(paths[4]);
        }
    }

    ValueAnimator showAlphaa;


    /**
     * Touch input has no effect on this frame.
     */
    @Override
    protected void onTouch(float x, float y, long mTime) {

    }

    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        if (canvas != null) {
            // The sun box is 282 by 282 units, with its left edge 280 units in and its top 900
            // units above the bottom. The whole source rect maps into it, so the bitmap scales to
            // fit whatever its pixel size.
            float desX = getIValueFromRelative(280f);
            float desY = canvas.getHeight() - getIValueFromRelative(900f);
            paintSun.setAntiAlias(true);
            Rect resource = new Rect(0, 0, bmpSun.getWidth(), bmpSun.getHeight());
            RectF desRect = new RectF(desX, desY, desX + getIValueFromRelative(282f),
                    desY + getIValueFromRelative(282f));
            canvas.drawBitmap(bmpSun, resource, desRect, paintSun);
        }

        if (bmpBalloon != null) {
            // The balloon spans 390 by 504 units, so its top is 800 units above the bottom and its
            // bottom is 296 units above it.
            float desX = getIValueFromRelative(100f);
            float desY = canvas.getHeight() - getIValueFromRelative(800f);
            paintBalloon.setAntiAlias(true);
            Rect resource = new Rect(0, 0, bmpBalloon.getWidth(), bmpBalloon.getHeight());
            RectF desRect = new RectF(desX, desY, desX + getIValueFromRelative(390F),
                    desY + getIValueFromRelative(504f));
            canvas.drawBitmap(bmpBalloon, resource, desRect, paintBalloon);
        }

        if (bmpLowCloud1 != null) {
            // Top is 188 units above the bottom and height is 188, so the strip's lower edge sits
            // exactly on the canvas bottom and it spans 1080 units across.
            float desX = getIValueFromRelative(0f);
            float desY = canvas.getHeight() - getIValueFromRelative(188f);
            paintBalloon.setAntiAlias(true);
            Rect resource = new Rect(0, 0, bmpLowCloud1.getWidth(), bmpLowCloud1.getHeight());
            RectF desRect = new RectF(desX, desY, desX + getIValueFromRelative(1080f),
                    desY + getIValueFromRelative(188f));
            canvas.drawBitmap(bmpLowCloud1, resource, desRect, paintBalloon);
        }

        if (bmpLowCloud2 != null) {
            // Same rectangle as the first low cloud; drawn after it, so the two images stack in
            // one band.
            float desX = getIValueFromRelative(0f);
            float desY = canvas.getHeight() - getIValueFromRelative(188f);
            paintBalloon.setAntiAlias(true);
            Rect resource = new Rect(0, 0, bmpLowCloud2.getWidth(), bmpLowCloud2.getHeight());
            RectF desRect = new RectF(desX, desY, desX + getIValueFromRelative(1080f),
                    desY + getIValueFromRelative(188f));
            canvas.drawBitmap(bmpLowCloud2, resource, desRect, paintBalloon);
        }

        if (bmpSmallCloud != null) {
            // Box spans x 75 to 291 and 680 to 592 units above the bottom. That overlaps the
            // balloon's box (x 100 to 490, 800 to 296 above the bottom), and drawing it last puts
            // it on top.
            float desX = getIValueFromRelative(75f);
            float desY = canvas.getHeight() - getIValueFromRelative(680f);
            paintBalloon.setAntiAlias(true);
            Rect resource = new Rect(0, 0, bmpSmallCloud.getWidth(), bmpSmallCloud.getHeight());
            RectF desRect = new RectF(desX, desY, desX + getIValueFromRelative(216f),
                    desY + getIValueFromRelative(88f));
            canvas.drawBitmap(bmpSmallCloud, resource, desRect, paintBalloon);
        }

        // Runs after all the frame layers, so whatever the base class draws lands above them.
        super.onDraw(canvas, currentTime);
    }

    @Override
    public void onRelease() {
        // Fields are nulled after recycling so that a later constructor whose record call returns
        // true loads fresh bitmaps.
        if (delCreateObjectRecord(WhiteCloudFramePart.class)) {
            if (bmpBalloon != null && !bmpBalloon.isRecycled()) {
                bmpBalloon.recycle();
                bmpBalloon = null;
            }
            if (bmpSun != null && !bmpSun.isRecycled()) {
                bmpSun.recycle();
                bmpSun = null;
            }
            if (bmpLowCloud1 != null && !bmpLowCloud1.isRecycled()) {
                bmpLowCloud1.recycle();
                bmpLowCloud1 = null;
            }
            if (bmpSmallCloud != null && !bmpSmallCloud.isRecycled()) {
                bmpSmallCloud.recycle();
                bmpSmallCloud = null;
            }
            if (bmpLowCloud2 != null && !bmpLowCloud2.isRecycled()) {
                bmpLowCloud2.recycle();
                bmpLowCloud2 = null;
            }
        }

    }

    /**
     * Every instance returns the same hash, taken from a fixed string, so all instances fall into
     * one bucket of a hash-based collection.
     */
    @Override
    public int hashCode() {
        return ("WhiteCloudFramePart").hashCode();
    }
}
