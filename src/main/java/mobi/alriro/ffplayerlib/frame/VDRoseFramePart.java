/*
 * Places rose sprites, one per touch interval, at evenly spaced slots around a rectangle inset 80
 * relative units from the canvas edges. Each sprite grows in over 500 ms and stays. onTouch seeks
 * a value animator by elapsed touch time to shrink the spawn interval from 300 ms to 60 ms over
 * the first second. It stops adding once every slot is filled. The single bitmap is static and
 * shared, loaded and recycled according to the base class's creation record.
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

public class VDRoseFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/rose/01.webp"
    };
    private static Bitmap[] bmps;
    static {
        bmps = new Bitmap[paths.length];
    }
    private PathMeasure pathMeasure;
    private int pathMeasureLength = 0;
    private boolean isFirst = true;
    private float distance;
    private int maxRose = 10;

    /**
     * Slot indices already taken; each index is used at most once.
     */
    ArrayList<Integer> usedPositions;
    private int rose = 0;

    public VDRoseFramePart(Context context, long duration) {
        super(context, duration);
        distance = 130f;
        usedPositions = new ArrayList<>();
        // The shared bitmap is loaded only when addCreateObjectRecord returns true.
        if(addCreateObjectRecord(VDRoseFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

        // Never started. onTouch seeks it to the elapsed time, so addOffsetTime falls linearly
        // from 300 to 60 ms over the first second.
        valueAnimator = ValueAnimator.ofInt(300, 60);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                addOffsetTime = value;
            }
        });
    }
    private ValueAnimator valueAnimator;

    private long lastAddTime;
    private int addOffsetTime;

    @Override
    protected void onTouch(float rx, float ry, long globalTime) {
        if (isFirst){
            addAnimImage(globalTime - this.startTime);
            isFirst = false;
            lastAddTime = globalTime;
        }

        // Updates the interval before it is compared below, including on the first call.
        valueAnimator.setCurrentPlayTime(globalTime - this.startTime);

        // The timestamp resets even after the cap is reached, so later calls do nothing.
        if (Math.abs(globalTime - lastAddTime) > addOffsetTime) {
            if (rose < maxRose) {
                addAnimImage(globalTime - this.startTime);
            }
            lastAddTime = globalTime;
        }

    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long touchActionTime){
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        int i = random.nextInt(bmps.length);
        // A missing or recycled bitmap returns early without using up a slot or incrementing rose.
        if (bmps[i] != null && !bmps[i].isRecycled()) {
            bitmaps.add(bmps[i]);
        }else {
            return;
        }

        animImage.setImages(bitmaps);
        animImage.setStartTime(touchActionTime);
        animImage.setEndTime(Long.MAX_VALUE);

        List<ValueAnimator> list = new ArrayList<>();

        // Random width of 100 plus up to 109 relative units; the height keeps the image's aspect
        // ratio.
        int w = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(110));
        int h = Math.round(w/animImage.getWhScale());

        // Built once the canvas size is known, then reused for every later sprite.
        if (pathMeasure == null) {
            Path path = new Path();
            float margin = getIValueFromRelative(80);
            float right = getFWidthFromRelative(1080 ) - margin;
            float bottom = getFHeightFromRelative(1080) - margin;
            RectF rectF = new RectF(margin, margin, right, bottom);
            path.addRect(rectF, Path.Direction.CW);
            path.close();

            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);

            float length = pathMeasure.getLength();
            // Rounds the perimeter to whole slots and then respaces them evenly. For example, a
            // 920-by-920 rectangle has a perimeter of 3680, and a spacing of 130 gives round(28.3)
            // = 28 slots of about 131.4.
            maxRose = Math.round(length/getIValueFromRelative(distance));
            distance = length / maxRose;
        }

        float[] coordinate = new float[2];
        int durationIndex = 0;

        // pick a free position on the frame path
        do {
            // This loop needs a free slot. The rose < maxRose check in onTouch guards every call
            // except the first, when the list is empty.
            durationIndex = random.nextInt(maxRose);
        } while(usedPositions.contains(durationIndex));

        usedPositions.add(durationIndex);
        pathMeasure.getPosTan(durationIndex * distance, coordinate, null);

        animImage.setShowWidth(w);

        // Centres the sprite on the path point, with no random jitter.
        animImage.setX(coordinate[0] - w/2f);
        animImage.setY(coordinate[1] - h/2.0f);

        // Both axes scale from 20% to full size over 500 ms; with an end time of Long.MAX_VALUE,
        // the sprite then stays.
        ObjectAnimator a2 = ObjectAnimator.ofFloat(animImage,"xScale",0.2f,1);
        a2.setDuration(500);
        list.add(a2);

        ObjectAnimator a3 = ObjectAnimator.ofFloat(animImage,"yScale",0.2f,1);
        a3.setDuration(500);
        list.add(a3);

        animImage.setAlpha(255);

        animImage.setAnimators(list);
        animImages.add(animImage);

        rose ++;
    }

    private void setAnim(ObjectAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onRelease() {
        // Recycles the shared bitmap only when delCreateObjectRecord returns true.
        if(delCreateObjectRecord(VDRoseFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    /**
     * Converts a value on a 1080 reference scale to canvas height, e.g. 80 on a 720-pixel canvas
     * gives about 53.3.
     */
    public float getFHeightFromRelative(float n) {
        return (n / 1080) * canvasHeight;
    }

    public int getIWidthFromRelative(float n) {
        return Math.round((n / 1080) * canvasWidth);
    }

    public float getFWidthFromRelative(float n) {
        return (n / 1080) * canvasWidth;
    }

    @Override
    public int hashCode() {
        return "VDRoseFramePart".hashCode();
    }
}
