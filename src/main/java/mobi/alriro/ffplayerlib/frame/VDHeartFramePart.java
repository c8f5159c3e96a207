/*
 * Draws an animated frame of sprites that fills in while the user keeps touching. The sprites sit
 * at evenly spaced slots around a rectangle inset from the canvas edges, and a gradient outline is
 * drawn along that rectangle. onTouch decides when to add a sprite, and the spawn interval shrinks
 * from 300 ms to 60 ms over the first second of touch. addAnimImage builds the path, slot count
 * and border rectangle on its first call, then takes an unused slot for each sprite. The bitmaps
 * are static and shared by all instances, loaded in the constructor and recycled in onRelease,
 * both depending on the base class's creation record.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class VDHeartFramePart extends AbsTouchAnimPart {

    /**
     * Holds nine asset paths, frame/vd_heart/01.webp through 09.webp, since i+1 runs from 1 to 9.
     */
    private static String[] paths;
    static {
        paths = new String[9];
        for(int i=0;i<paths.length;i++) {
            paths[i] = "frame/vd_heart/0"+(i+1)+".webp";
        }
    }
    /**
     * Shared by every instance, so a bitmap recycled by onRelease is skipped, not drawn, by any
     * instance still alive.
     */
    private static Bitmap[] bmps;
    static {
        bmps = new Bitmap[paths.length];
    }

    private PathMeasure pathMeasure;
    private int pathMeasureLength = 0;
    private boolean isFirst = true;
    private Paint paint;
    private float distance;
    /**
     * A default only; the first addAnimImage call replaces it with the number of slots that fit
     * around the path.
     */
    private int maxRose = 10;

    /**
     * Slot indices already taken, so that no two sprites share a position.
     */
    ArrayList<Integer> usedPositions;
    private int rose = 0;

    public VDHeartFramePart(Context context, long duration) {
        super(context, duration);
        distance = 180f;
        usedPositions = new ArrayList<>();
        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance reuses the shared array as it is.
        if(addCreateObjectRecord(VDHeartFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

        // Never started. onTouch seeks it by hand, so addOffsetTime is the spawn interval for the
        // elapsed touch time, e.g. 180 ms at 500 ms.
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

        paint = new Paint();
        paint.setStrokeWidth(DisplayUtil.dip2px(context, 4));
        paint.setStyle(Paint.Style.STROKE);

    }
    private ValueAnimator valueAnimator;
    private long lastAddTime;
    private int addOffsetTime;

    @Override
    protected void onTouch(float rx, float ry, long globalTime) {
        // The first touch adds a sprite at once, without waiting for an interval to pass.
        if (isFirst){
            addAnimImage(globalTime - this.startTime);
            isFirst = false;
            lastAddTime = globalTime;
        }

        // Runs before the comparison below, so addOffsetTime is current, not left at 0, even on
        // the first touch.
        valueAnimator.setCurrentPlayTime(globalTime - this.startTime);

        // lastAddTime resets even once the cap is reached, so calls past the cap change nothing.
        if (Math.abs(globalTime - lastAddTime) > addOffsetTime) {
            if (rose < maxRose) {
                addAnimImage(globalTime - this.startTime);
            }
            lastAddTime = globalTime;
        }

    }
    RectF drawRect = new RectF();
    @Override
    public void onDraw(Canvas c, long curPositionInMilliSecond) {
        // rect is null until the first sprite builds the path, so no border is drawn before that.
        if (rect != null) {
            // Maps the border from the canvasWidth coordinate space onto the actual output canvas
            // size.
            float sc = c.getWidth() / canvasWidth;
            drawRect.set(rect.left * sc, rect.top * sc, rect.right * sc, rect.bottom * sc);
            c.drawRect(drawRect, paint);
        }
        // Sprites are drawn after the border, so they overlap it.
        super.onDraw(c, curPositionInMilliSecond);
    }

    RectF rect = null;

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long touchActionTime){
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        int i = random.nextInt(bmps.length);
        // A missing or recycled bitmap aborts before any slot or count is used up.
        if (bmps[i] != null && !bmps[i].isRecycled()) {
            bitmaps.add(bmps[i]);
        }else {
            return;
        }

        animImage.setImages(bitmaps);
        animImage.setStartTime(touchActionTime);
        animImage.setEndTime(Long.MAX_VALUE);

        List<ValueAnimator> list = new ArrayList<>();

        int w ;
        // Indices 0 to 4 get a random width of 50 plus up to 149 relative units; the others follow
        // the bitmap's own width, enlarged by 1.2 with a small jitter.
        if (i < 5){
             w = getIValueFromRelative(50)+ random.nextInt(getIValueFromRelative(150));
        }else{
            w = getIValueFromRelative(1.2f * bmps[i].getWidth()) + random.nextInt(getIValueFromRelative(20));
        }
        int h = Math.round(w/animImage.getWhScale());

        // Built lazily because the canvas size is needed and is only known by the time a touch
        // arrives.
        if (pathMeasure == null) {
            Path path = new Path();
            float margin = getIValueFromRelative(120);
            float right = getFWidthFromRelative(1080 ) - margin;
            float bottom = getFHeightFromRelative(1080) - margin;
            RectF rectF = new RectF(margin, margin, right, bottom);
            path.addRect(rectF, Path.Direction.CW);
            path.close();

            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);

            float length = pathMeasure.getLength();
            // Rounds the perimeter to a whole number of slots, then stretches the spacing so they
            // close the loop evenly. For example, an 840-by-840 rectangle has a perimeter of 3360,
            // and a spacing of 180 gives round(18.67) = 19 slots of about 176.8 each.
            maxRose = Math.round(length/getIValueFromRelative(distance));
            distance = length / maxRose;

            float radius = getIValueFromRelative(120);
            // Uses the same 120 inset as the path, so the drawn outline runs through the sprite
            // centres.
            rect = new RectF(radius, radius, getFWidthFromRelative(1080 ) - radius, getFHeightFromRelative(1080 ) - radius);

            // Fills the stroke with a diagonal two-colour gradient from the top-left to the
            // bottom-right corner.
            Shader mShader =new LinearGradient(0, 0, getFWidthFromRelative(1080 ), getFHeightFromRelative(1080 ), new int[] { Color.parseColor("#dac46f"), Color.parseColor("#bb9432") }, new float[] {0f, 1f}, Shader.TileMode.CLAMP);
            paint.setShader(mShader);
        }

        float[] coordinate = new float[2];
        int durationIndex = 0;

        // pick a free position on the frame path
        do {
            // This loop ends only while a slot is free. Only the very first sprite is added
            // without the rose < maxRose check, and the list is empty at that point.
            durationIndex = random.nextInt(maxRose);
        } while(usedPositions.contains(durationIndex));

        usedPositions.add(durationIndex);
        // Converts the slot into an x, y point at that distance along the rectangle, measured from
        // where the path starts.
        pathMeasure.getPosTan(durationIndex * distance, coordinate, null);

        animImage.setShowWidth(w);

        // Random offset of -50 to 49 relative units on each axis, so the sprites do not line up
        // exactly.
        float dunm_x = random.nextInt(100) - 50;
        float dunm_y = random.nextInt(100) - 50;
        float fdunmX = getIValueFromRelative(dunm_x);
        float fdunmY = getIValueFromRelative(dunm_y);

        animImage.setX(fdunmX + (coordinate[0] - w/2f));
        animImage.setY(coordinate[1] - h/2.0f + fdunmY);

        // Each sprite grows from 20% to full size over 500 ms and, with an end time of
        // Long.MAX_VALUE, stays on screen.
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
        // Bitmaps are recycled only when delCreateObjectRecord returns true, leaving them for any
        // instance still in use.
        if(delCreateObjectRecord(VDHeartFramePart.class)) {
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
     * Maps a value on a 1080 reference scale to canvas height, e.g. 120 on a 720-pixel canvas
     * gives 80.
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
        // Constant per class, so all instances hash the same.
        return "VDHeartFramePart".hashCode();
    }
}
