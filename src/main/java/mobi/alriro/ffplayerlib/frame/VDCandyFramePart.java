/*
 * Builds a border of candy images around the canvas as the user touches, with small stars
 * scattered just inside it. Each accepted touch tries to add one candy at a free slot, spaced
 * evenly along a rectangle inset from the edges. It also adds one star at a point on that
 * rectangle, pushed toward the centre. The rectangle's PathMeasure is built lazily by the first
 * candy and reused; stars read it, so the candy is added first. The gap between additions shrinks
 * from 300 ms to 60 ms over the first second after startTime, and candies stop once every slot is
 * filled. Bitmaps are static and shared under the base class's create/delete record gate.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class VDCandyFramePart extends AbsTouchAnimPart {

    private static String[] paths = new String[8];
    private static String[] pathStar = new String[]{
            "frame/vd_candy/09.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bmpStar = new Bitmap[pathStar.length];
    private PathMeasure pathMeasure;
    private boolean isFirst = true;
    private long lastAddTime;
    private float pathMeasureLength = 0;
    private ValueAnimator valueAnimator;
    /**
     * Minimum gap in ms between additions, written by valueAnimator's listener.
     */
    private int addOffsetTime;
    /**
     * Candies added so far; it matches usedPositions.size() because each successful add claims
     * exactly one new slot.
     */
    private int rose = 0;
    /**
     * Number of border slots. It is 10 only until the path is built, then recomputed from the path
     * length.
     */
    private int maxRose = 10;
    /**
     * Slot spacing, in relative units until the path is built, then replaced by the exact path
     * distance between slots.
     */
    private float distance = 130;
    /**
     * Slot indexes already holding a candy, so no two candies share a slot.
     */
    ArrayList<Integer> usedPositions = new ArrayList<>();


    public VDCandyFramePart(Context context, long startTime) {
        super(context, startTime);
        // Every instance refills the shared array with the same eight names, 01 to 08.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "frame/vd_candy/0" + (i + 1) + ".webp";
        }
        if (addCreateObjectRecord(VDCandyFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < pathStar.length; i++) {
                bmpStar[i] = getImageFromAssets(pathStar[i]);
            }
        }
        // The gap falls linearly from 300 ms to 60 ms over one second and, without repeats, stays
        // at 60 afterward. For example, a play time of 500 ms gives 180.
        valueAnimator = ValueAnimator.ofInt(300, 60);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                addOffsetTime = value;
            }
        });
    }

    @Override
    protected void onTouch(float x, float y, long timeStamp) {
//        第一次点屏幕，执行一次
        if (isFirst) {
            addAnimImage(timeStamp - startTime);
            addAnimImage2(timeStamp - startTime);
            isFirst = false;
            lastAddTime = timeStamp;
        }
        // Set before the comparison so addOffsetTime reflects this touch's time.
        valueAnimator.setCurrentPlayTime(timeStamp - startTime);

        if (Math.abs(timeStamp - lastAddTime) > addOffsetTime) {
            // Once rose reaches maxRose nothing more is added, candy or star, though lastAddTime
            // still advances.
            if (rose < maxRose) {
                addAnimImage(timeStamp - startTime);
                addAnimImage2(timeStamp - startTime);
            }
            lastAddTime = timeStamp;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long timeStamp) {
        if (bmps == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<Bitmap>();
        int imgPosition = random.nextInt(bmps.length);
        // A missing or recycled bitmap skips the add without claiming a slot or counting toward
        // rose.
        if (null == bmps[imgPosition] || bmps[imgPosition].isRecycled()) {
            return;
        }
        imgs.add(bmps[imgPosition]);
        image.setImages(imgs);

        image.setStartTime(timeStamp);
        // The end time is the largest long, so the candy never reaches it.
        image.setEndTime(Long.MAX_VALUE);

        image.setRotate(random.nextInt(180) - 90);
        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        //设置大小动画
        int wx = random.nextInt(getIValueFromRelative(20)) + getIValueFromRelative(bmps[imgPosition].getWidth() * 1.2f);
        // Width is the bitmap's own width times 1.2 converted from relative units, plus a random
        // amount below 20 units. Height follows the image's aspect ratio.
        int wy = Math.round(wx / image.getWhScale());
        // Built on the first candy: a clockwise rectangle inset 80 units from each canvas edge,
        // since 1080 on the relative scale is the full width or height. It is not rebuilt if the
        // canvas size changes later.
        if (null == pathMeasure) {
            Path path = new Path();
            float spRight = getFWidthFromRelative(1080) - getIValueFromRelative(80);
            float spBottom = getFHeightFromRelative(1080) - getIValueFromRelative(80);

            path.addRect(new RectF(getIValueFromRelative(80), getIValueFromRelative(80), spRight, spBottom), Path.Direction.CW);
            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);  //Path测量类
            pathMeasureLength = pathMeasure.getLength();
            // The slot count is the perimeter over the spacing, rounded; the spacing is then reset
            // to perimeter / count so slots fall evenly with no gap at the seam. For example, a
            // perimeter of 5360 and a converted spacing of 130 give 41 slots about 130.7 apart.
            maxRose = Math.round(pathMeasureLength / getIValueFromRelative(distance));
            distance = pathMeasureLength / maxRose;
        }

        float[] position = new float[2];

        // 选取一个尚未使用的边框位置
        int imgIndex;
        // Retries until a free slot turns up. The rose < maxRose check in onTouch always leaves
        // one free, so the loop ends; the very first call runs with rose at 0.
        do {
            imgIndex = random.nextInt(maxRose);
        } while (usedPositions.contains(imgIndex));

        usedPositions.add(imgIndex);

        // Fills position with the x, y that far along the rectangle; the tangent is not requested.
        pathMeasure.getPosTan(
                imgIndex * distance,//沿路径的距离
                position,
                null);//获得当前点坐标以及趋势值

        image.setShowWidth(wx);
        // Shifts the candy by -10 to 9 units on each axis.
        float dx = getIValueFromRelative(random.nextInt(20) - 10);
        float dy = getIValueFromRelative(random.nextInt(20) - 10);

        image.setX(position[0] - wx / 2f + dx);
        image.setY(position[1] - wy / 2f + dy);

        // Pops in from 20% to full size over 500 ms on both axes.
        ObjectAnimator xAnimScale = ObjectAnimator.ofFloat(image, "xScale", 0.2f, 1f);
        xAnimScale.setDuration(500);
        anims.add(xAnimScale);
        ObjectAnimator yAnimScale = ObjectAnimator.ofFloat(image, "yScale", 0.2f, 1f);
        yAnimScale.setDuration(500);
        anims.add(yAnimScale);

        image.setAlpha(255);

        image.setAnimators(anims);
        animImages.add(image);
        // Counted only after a successful add.
        rose++;
    }

    /**
     * Relies on pathMeasure and pathMeasureLength set by addAnimImage, which onTouch always calls
     * just before this. Stars are not counted in rose.
     */
    private void addAnimImage2(long timeStamp) {
        if (bmps == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<Bitmap>();
        int imgPosition = random.nextInt(bmpStar.length);
        if (null == bmpStar[imgPosition] || bmpStar[imgPosition].isRecycled()) {
            return;
        }
        imgs.add(bmpStar[imgPosition]);
        image.setImages(imgs);

        image.setStartTime(timeStamp);
        image.setEndTime(Long.MAX_VALUE);

        // Rotation of -30 to 29 degrees.
        image.setRotate(random.nextInt(60) - 30);
        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        //设置大小动画
        int wx = random.nextInt(getIValueFromRelative(15)) + getIValueFromRelative(15);
        // Width is 15 units plus a random amount below 15.
        int wy = Math.round(wx / image.getWhScale());

        float[] position = new float[2];
        // Star slots lie 60 units apart along the rectangle. Unlike candies they are not tracked,
        // so two stars can land on the same slot.
        int maxStars = Math.round(pathMeasureLength / getIValueFromRelative(60f));

        pathMeasure.getPosTan(
                random.nextInt(maxStars) * getIValueFromRelative(60f),//沿路径的距离
                position,
                null);//获得当前点坐标以及趋势值

        image.setShowWidth(wx);
        // Past the threshold a star moves back 50 to 149 units, otherwise forward 70 to 169. dy
        // compares against the matching height-based threshold.
        float dx = position[0] > getFWidthFromRelative(540) ? -1 * getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50) : getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        float dy = position[1] > getFHeightFromRelative(540) ? -1 * getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50) : getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);

        // Because 540 on the 1080 scale is the canvas midpoint, both offsets push a star inward
        // from whichever side of the border it sits on. This places stars inside the candy ring,
        // centred on the shifted point.
        image.setX(position[0] - wx / 2f + dx);
        image.setY(position[1] - wy / 2f + dy);

        // Grows from 60% to full size over 500 ms.
        ObjectAnimator xAnimScale = ObjectAnimator.ofFloat(image, "xScale", 0.6f, 1f);
        xAnimScale.setDuration(500);
        anims.add(xAnimScale);
        ObjectAnimator yAnimScale = ObjectAnimator.ofFloat(image, "yScale", 0.6f, 1f);
        yAnimScale.setDuration(500);
        anims.add(yAnimScale);

        image.setAlpha(255);

        image.setAnimators(anims);
        animImages.add(image);
    }

    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onRelease() {
        // Pairs with the constructor's load gate; both shared arrays are recycled and cleared only
        // when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(VDCandyFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (null != bmp) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            for (Bitmap bmp : bmpStar) {
                if (null != bmp) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmpStar.length; i++) {
                bmpStar[i] = null;
            }
        }
    }

    /**
     * Maps a value on a 1080-based scale to pixels along the canvas height; for example, 540 on a
     * 1920-high canvas gives 960.
     */
    public float getFHeightFromRelative(float value) {
        return canvasHeight * (value / 1080f);
    }

    /**
     * Same mapping along the width, rounded to the nearest int; for example, 540 on a 720-wide
     * canvas gives 360.
     */
    public int getIWidthFromRelative(float value) {
        return Math.round(canvasWidth * (value / 1080f));
    }

    public float getFWidthFromRelative(float value) {
        return canvasWidth * (value / 1080f);
    }

    @Override
    public int hashCode() {
        // All instances share one hash, derived from a fixed string.
        return "VDCandyFramePart".hashCode();
    }
}
