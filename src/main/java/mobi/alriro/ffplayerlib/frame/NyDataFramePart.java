/*
 * Draws a frame effect over the video canvas: four hanging images that swing up and down on
 * coloured lines, plus small images that keep falling and spinning from the top. Touches drive
 * spawning, draws render the lines, and release frees the shared bitmaps. The bitmaps sit in
 * static arrays shared by every instance. They are loaded when addCreateObjectRecord reports true
 * and recycled when delCreateObjectRecord reports true. The constructor must therefore run before
 * onTouch, and onRelease must be paired with it. The first touch builds the hanging set and a
 * first batch of falling images. Later touches add five falling images each time more than a tenth
 * of the duration has passed.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class NyDataFramePart extends AbsTouchAnimPart {
    /**
     * Asset paths for the hanging images; the position in this array becomes the image's index,
     * which picks its x slot, swing pattern, offset and line colour.
     */
    private static String[] pathData = new String[]{
            "frame/ny_date/01.webp",
            "frame/ny_date/02.webp",
            "frame/ny_date/03.webp",
            "frame/ny_date/04.webp"
    };

    /**
     * Asset paths for the falling images; one path is picked at random for each falling image.
     */
    private static String[] pathFl = new String[]{
            "frame/ny_date/001.webp",
            "frame/ny_date/002.webp",
            "frame/ny_date/003.webp",
            "frame/ny_date/004.webp",
            "frame/ny_date/005.webp"
    };

    /**
     * Shared by all instances; entries are null or recycled after a matching release, and the add
     * methods then skip them.
     */
    private static Bitmap[] bmpData = new Bitmap[pathData.length];
    private static Bitmap[] bmpFl = new Bitmap[pathFl.length];
    private Paint paint;
    /**
     * Line thickness in canvas units, set on each touch; onDraw scales it to the real canvas
     * width.
     */
    private int penWidth;

    public NyDataFramePart(Context context, long startTime) {
        super(context, startTime);
        // Bitmaps are decoded only when the record call reports true, so repeated constructions
        // reuse the already loaded static arrays.
        if(addCreateObjectRecord(NyDataFramePart.class)){
            for (int i = 0; i < pathData.length; i++) {
                bmpData[i] = getImageFromAssets(pathData[i]);
            }
            for (int i = 0; i < pathFl.length; i++) {
                bmpFl[i] = getImageFromAssets(pathFl[i]);
            }
        }

        // White fill-and-stroke paint for the lines; onDraw replaces its colour and alpha for each
        // hanging image.
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }
    /**
     * isFirst and lastAddTime come from the base class. Times passed on are relative to startTime,
     * so animations start at zero for this part.
     */
    @Override
    protected void onTouch(float x, float y, long currentTime) {
        penWidth = getIWidthFromRelative(10);
        if (isFirst) {
            for (int i = 0; i < bmpData.length; i++) {
                addAnimImage(0, 0, currentTime - startTime,i);
            }
            for (int i = 0; i < 5; i++) {
                addAnimImage1(0, 0, currentTime - startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }
        // Adds five more falling images once the gap since the last batch exceeds duration/10, for
        // example more than 300 when duration is 3000.
        if (Math.abs(currentTime - lastAddTime) > duration / 10) {
            for (int i = 0; i < 5; i++) {
                addAnimImage1(0, 0, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

    /**
     * Builds one hanging image for slot wIndex. It gets an end time of Long.MAX_VALUE so it stays
     * for the rest of the effect, a looping vertical swing and a one-time fade in.
     */
    private void addAnimImage(int x, int y, long currentTime, int wIndex) {
        if (bmpData == null) {
            return;
        }
        final NyDataAnimImage image = new NyDataAnimImage(context);
        final List<Bitmap> bmps = new ArrayList<Bitmap>();

        // A null or recycled bitmap adds nothing, so a touch after release leaves this slot empty.
        if (bmpData[wIndex]!= null && !bmpData[wIndex].isRecycled()) {
            bmps.add(bmpData[wIndex]);

            image.setIndexs(wIndex);
            image.setImages(bmps);
            // Set duration
            image.setStartTime(currentTime);
            image.setEndTime(Long.MAX_VALUE);
            int w = bmpData[wIndex].getWidth();
            // The bitmap width is enlarged by 1.3, and doubled first on low-end phones. It is then
            // scaled from the 1080 reference width; for example, w=100 on a 540-wide canvas gives
            // 130 and then maxWidth 65.
            int showWidth = (int) (1.3f * (PlayerSettings.isLowPhone ? w * 2 : w));

            float w1 = getIWidthFromRelative(270f * wIndex);
            int maxWidth = getIWidthFromRelative(showWidth);
            image.setShowWidth(maxWidth);
            // Places the four images around the reference centre 540. On a 540-wide canvas with
            // maxWidth 65, slots 0 to 3 land at x 75, 205, 320 and 400.
            if (wIndex == 0) {
                image.setX(getIWidthFromRelative(540) - maxWidth * 3);
            } else if (wIndex == 1) {
                image.setX(getIWidthFromRelative(540) - maxWidth);
            } else if (wIndex == 2) {
                image.setX(getIWidthFromRelative(540) + maxWidth - getIWidthFromRelative(30));
            } else if (wIndex == 3) {
                image.setX(getIWidthFromRelative(540) + maxWidth * 2);
            } else {
                image.setX(w1);
            }
            image.setAlpha(255);
            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
            // REVERSE with INFINITE repeat makes each swing loop forever. Slots 0 and 2 start at
            // the top, while slots 1 and 3 start low, so neighbours move in opposite phase.
            if (wIndex == 0) {
                ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(image, "y", 0, getIValueFromRelative(106), 0);
                objectAnimatory.setDuration(duration);
                objectAnimatory.setInterpolator(new LinearInterpolator());
                objectAnimatory.setRepeatMode(ValueAnimator.REVERSE);
                objectAnimatory.setRepeatCount(ValueAnimator.INFINITE);
                animators.add(objectAnimatory);
            } else if (wIndex == 2) {
                ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(image, "y", 0, getIValueFromRelative(76), 0);
                objectAnimatory.setDuration(duration);
                objectAnimatory.setInterpolator(new LinearInterpolator());
                objectAnimatory.setRepeatMode(ValueAnimator.REVERSE);
                objectAnimatory.setRepeatCount(ValueAnimator.INFINITE);
                animators.add(objectAnimatory);
            } else if (wIndex == 1 || wIndex == 3) {
                ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(image, "y", getIValueFromRelative(106), 0, getIValueFromRelative(106));
                objectAnimatory.setDuration(duration);
                objectAnimatory.setInterpolator(new LinearInterpolator());
                objectAnimatory.setRepeatMode(ValueAnimator.REVERSE);
                objectAnimatory.setRepeatCount(ValueAnimator.INFINITE);
                animators.add(objectAnimatory);
            }

            // Fades the image in from 0 to 255 once over the duration; onDraw copies this alpha
            // onto the line.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(image, "alpha", 0, 255);
            objectAnimator.setDuration(duration);
            animators.add(objectAnimator);
            image.setAnimators(animators);
            animImages.add(image);
            // Per-slot x offset and a shared y offset move the line's end point onto the image.
            // They are used only in onDraw, not to place the bitmap.
            if (wIndex == 0) {
                image.setxOffset(getIWidthFromRelative(8));
            } else if (wIndex == 1) {
                image.setxOffset(getIWidthFromRelative(5));
            } else if (wIndex == 2) {
                image.setxOffset(-getIWidthFromRelative(15));
            } else if (wIndex == 3) {
                image.setxOffset(getIWidthFromRelative(1));
            }
            image.setyoffset(getIWidthFromRelative(1));
        }
    }

    /**
     * Adds one falling image with a random bitmap, start delay, size and x position. It returns
     * without adding anything if the chosen bitmap is null or recycled.
     */
    private void addAnimImage1(int x, int y, long currentTime) {
        if (bmpFl == null) {
            return;
        }
        final AnimImage image = new AnimImage(context);
        final List<Bitmap> bmps = new ArrayList<Bitmap>();
        int index = random.nextInt(bmpFl.length);
        if (bmpFl[index]!= null && !bmpFl[index].isRecycled()) {
            bmps.add(bmpFl[index]);
            image.setImages(bmps);
            // Set duration
            long caStrtTime = currentTime + random.nextInt(300);
            image.setStartTime(caStrtTime);
            image.setEndTime(caStrtTime + duration);
            int w = getIValueFromRelative(1080);
            // Width is 19 plus 0 to 15 reference units, giving 19 to 34 before scaling.
            int showWidth = getIValueFromRelative(19) + getIValueFromRelative(random.nextInt(16));
            image.setShowWidth(showWidth);
            // Subtracting half the width centres the image on a random x across the reference
            // width, so it can hang partly past either edge.
            image.setX(random.nextInt(w) - showWidth / 2f);
            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
            // Starts one image width above the top so it enters from off-screen, and falls to the
            // canvas height.
            ObjectAnimator animator = ObjectAnimator.ofFloat(image, "y", -showWidth, canvasHeight);
            animator.setDuration(duration);
            animators.add(animator);
            // Opacity holds at 255 for the first two thirds of this animator, then drops to 0. Its
            // length is duration/1.5, so the image is gone before the fall ends.
            ObjectAnimator objectAnima = ObjectAnimator.ofInt(image, "alpha", 255, 255, 255, 0);
            objectAnima.setDuration((long) (duration / 1.5));
            animators.add(objectAnima);
            // Two full turns that slow toward the end.
            ObjectAnimator objectAnimatory1 = ObjectAnimator.ofFloat(image, "rotate", 0, 360, 360 * 2);
            objectAnimatory1.setDuration(duration);
            objectAnimatory1.setInterpolator(new DecelerateInterpolator());
            animators.add(objectAnimatory1);
            image.setAlpha(255);
            image.setAnimators(animators);
            animImages.add(image);
        }
    }

    /**
     * The base class draws the images first, so the lines are painted over them.
     */
    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        super.onDraw(canvas, currentTime);
        // Converts from canvasWidth units to the actual canvas pixels; both the line positions and
        // the stroke width use this factor.
        float scale = canvas.getWidth() / canvasWidth;
        float penWidthScale = penWidth * scale;
        paint.setStrokeWidth(penWidthScale);
        for (AnimImage image : animImages) {
            if (image instanceof NyDataAnimImage) {
                NyDataAnimImage image1 = (NyDataAnimImage) image;
                // Centres the line on the image by adding half its width and subtracting half the
                // pen width, then adds the slot's x offset.
                float x = image1.getX() + image1.getShowWidth() / 2f - penWidthScale / 2 + image1.getxOffset();
                float y = image.getY() + image1.getyoffset();
                float x1 = x * scale;
                float y1 = y * scale;
                // setARGB sets each slot's colour with alpha 0, then setAlpha below replaces the
                // alpha with the image's animated value.
                if (image1.getIndexs() == 0) {
                    paint.setARGB(0, 242, 10, 83);
                } else if (image1.getIndexs() == 1) {
                    paint.setARGB(0, 0, 207, 187);
                } else if (image1.getIndexs() == 2) {
                    paint.setARGB(0, 0, 161, 228);
                } else if (image1.getIndexs() == 3) {
                    paint.setARGB(0, 255, 177, 30);
                } else {
                    paint.setARGB(0, 0, 0, 0);
                }
                paint.setAlpha(image.getAlpha());
                // Vertical line from the top edge down to the image, so the image appears to hang
                // from it.
                canvas.drawLine(x1, 0, x1, y1, paint);
            }
        }
    }

    @Override
    public void onRelease() {
        // Recycles and nulls the shared bitmaps only when the record call reports true. Nulling
        // them makes the add methods skip these slots afterwards.
        if(delCreateObjectRecord(NyDataFramePart.class)){
            for (Bitmap bmp1 : bmpData) {
                if (bmp1!= null && !bmp1.isRecycled()) {
                    bmp1.recycle();
                }
            }
            for (int i = 0; i < bmpData.length; i++) {
                bmpData[i] = null;
            }
            for (Bitmap bmp : bmpFl) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmpFl.length; i++) {
                bmpFl[i] = null;
            }
        }
    }

    /**
     * Hanging image that also carries its slot index and the line offsets used by onDraw.
     */
    class NyDataAnimImage extends AnimImage {

        /**
         * Holds small whole slot numbers 0 to 3, so the equality checks in onDraw are exact.
         */
        private float indexs;
        private float yoffset;
        private float xOffset;

        public float getIndexs() {
            return indexs;
        }

        public void setIndexs(float indexs) {
            this.indexs = indexs;
        }

        public float getyoffset() {
            return yoffset;
        }

        public void setyoffset(float yoffset) {
            this.yoffset = yoffset;
        }

        public NyDataAnimImage(Context context) {
            super(context);
        }

        public void setxOffset(float mxs) {
            xOffset = mxs;
        }

        public float getxOffset() {
            return xOffset;
        }

    }

    /**
     * Scales a value from the 1080 reference width to canvasWidth and rounds it; for example, 540
     * on a 720-wide canvas gives 360.
     */
    public int getIWidthFromRelative(float value) {
        return Math.round(value / 1080 * canvasWidth);
    }

    /**
     * Every instance returns the same hash, taken from a fixed string.
     */
    @Override
    public int hashCode() {
        return "NyDataFramePart".hashCode();
    }

}
