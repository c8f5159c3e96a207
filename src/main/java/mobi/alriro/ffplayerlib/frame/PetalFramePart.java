/*
 * Spawns falling petal images for a touch-driven frame effect: each touch call may queue new
 * AnimImage entries into the inherited animImages list, each with its own start time, end time and
 * set of animators. Thirteen bitmaps are held in a static array shared by every instance. They are
 * loaded in the constructor and recycled in onRelease only when the inherited create/delete record
 * calls return true. addAnimImage picks a bitmap and one of thirteen hand-tuned quadratic paths,
 * then moves the image along that path with a ValueAnimator while alpha and rotation animate over
 * the same duration.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 花瓣
 */

public class PetalFramePart extends AbsTouchAnimPart {
    private static String[] paths = {"frame/petal/petal_1.png","frame/petal/petal_2.png","frame/petal/petal_3.png","frame/petal/petal_4.png",
            "frame/petal/petal_5.png","frame/petal/petal_6.png","frame/petal/petal_7.png","frame/petal/petal_8.png",
            "frame/petal/petal_9.png","frame/petal/petal_10.png","frame/petal/petal_11.png","frame/petal/petal_12.png","frame/petal/petal_13.png"};
    /**
     * Static, so the decoded bitmaps are shared across instances; the constructor fills it and
     * onRelease recycles and nulls it, after which addAnimImage skips null or recycled slots.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * isFirst and lastAddTime together throttle how often onTouch spawns petals.
     */
    private boolean isFirst = true;
    private long lastAddTime;
    /**
     * Index of the bitmap used last, so addAnimImage can try to avoid showing the same petal twice
     * in a row.
     */
    int lastIndex = -1;
    public PetalFramePart(Context context, long duration) {
        super(context, duration);
        // Bitmaps are decoded only when addCreateObjectRecord returns true for this class;
        // otherwise the instance draws from whatever the static array already holds.
        if(addCreateObjectRecord(PetalFramePart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }
    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns two petals at once and starts the throttle clock; because
        // lastAddTime then equals time, the check below does not fire on this same call.
        if(isFirst){
            for (int i = 0; i < 2; i++) {
                addAnimImage(time-startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Afterwards two more petals spawn whenever more than duration/30 has passed since the
        // last batch, e.g. a 3000 duration gives one batch per 100 time units; the absolute value
        // also lets a time earlier than lastAddTime trigger a batch.
        if(Math.abs(time-lastAddTime)>duration/30){
            for (int i = 0; i < 2; i++) {
                addAnimImage(time-startTime);
            }
            lastAddTime = time;
        }
    }
    /**
     * Scales a value given on a 1080-wide design grid to the canvas, e.g. 40 on a 720-wide canvas
     * gives 26.67.
     */
    public float getFWidthFromRelative(float value) {
        return value / 1080.0f *canvasWidth;
    }

    public float getFHeightFromRelative(float value) {
        return value / 1080.0f *canvasHeight;
    }
    /**
     * Same scaling rounded to an int: 40 on a 720-wide canvas gives 27.
     */
    public int getIWidthFromRelative(float value){
        return Math.round(value / 1080.0f *canvasWidth);
    }
    public float getIHeightFromRelative(float value) {
        return value / 1080.0f *canvasHeight;
    }

    @Override
    public void onRelease() {
        // Recycling only when delCreateObjectRecord returns true keeps the shared bitmaps alive
        // while other instances may still draw them; slots are then nulled so later spawns skip
        // them.
        if(delCreateObjectRecord(PetalFramePart.class)){
            for (Bitmap bmp : bmps) {
                if(bmp!=null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }

    }
    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long time) {
        if(bmps!=null){
            final AnimImage animImage  = new AnimImage(context);
            List<Bitmap> imgs = new ArrayList<Bitmap>();
            int index = random.nextInt(bmps.length);
            // A repeat of the last index gets only one re-roll, so the same petal can still appear
            // twice in a row.
            if(index==lastIndex){
                index = random.nextInt(bmps.length);
            }
            lastIndex = index;
            // If the chosen bitmap was released or never loaded, nothing is added for this call.
            if(bmps[index]!=null && !bmps[index].isRecycled()){
                imgs.add(bmps[index]);
                animImage.setImages(imgs);
                // The cast applies to duration before the division, so duration must be at least 2
                // or nextInt throws; with 3000 the start lands 0 to 1499 after time.
                long start = random.nextInt((int) duration / 2) + time;
                animImage.setStartTime(start);
                animImage.setEndTime(start + duration);
                int im_duration = (int) duration;
                float srcX = 0f;
                float srcY = 0f;
                final List<ValueAnimator> animators = new ArrayList<>();

                // Width is the scaled 40 plus 0 to 29 extra pixels.
                int width =getIWidthFromRelative(40 ) + random.nextInt(30);
                Path shape = new Path();
                // p picks the trajectory independently of the bitmap index; since bmps.length is
                // 13, each value 0 to 12 maps to one branch below.
                int p = random.nextInt(bmps.length);
                // Most branches start in the upper 55 percent of the canvas and draw one quadratic
                // curve to the bottom edge or a side; the control point is the midpoint of start
                // and end shifted by fixed pixel offsets, which sets how the curve bows. For a
                // 1080x1920 canvas with srcY 500, this branch runs from (108, 500) to (0, 1920)
                // with control point (-46, 1310).
                if (p == 0) {
                    srcX = canvasWidth * 0.1f;
                    // canvasHeight*0.55 must be at least 1 here, since nextInt rejects a bound of
                    // zero.
                    srcY = random.nextInt((int) (canvasHeight * 0.55));
                    float destX = 0;
                    float destY = canvasHeight;
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 - 100, destY + (srcY - destY) / 2+100, destX, destY);
                } else if (p == 1) {
                    srcX = canvasWidth * 0.8f;
                    // Starts near the top right, within the scaled 120 design units of the top,
                    // and ends at the middle of the right edge.
                    srcY = getFHeightFromRelative(random.nextInt(120));

                    float destX = canvasWidth;
                    float destY = canvasHeight / 2f;
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 -50, destY + (srcY - destY) / 2+50, destX, destY);
                } else if (p == 2) {
                    srcX = canvasWidth * 0.7f;
                    srcY = random.nextInt((int) (canvasHeight * 0.55));

                    float destX = srcX+getIWidthFromRelative(200);
                    float destY = canvasHeight;
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 -150, destY + (srcY - destY) / 2+150, destX, destY);
                } else if (p == 3) {
                    srcX = canvasWidth * 0.6f+ getIWidthFromRelative(random.nextInt(120));
                    srcY = random.nextInt((int) (canvasHeight * 0.55));

                    float destX =canvasWidth * 0.6f-getIWidthFromRelative(150);
                    float destY = canvasHeight;
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 +150, destY + (srcY - destY) / 2 -150, destX, destY);
                } else if (p == 4) {
                    srcX = canvasWidth * 0.8f;
                    srcY =canvasHeight* 0.3f+ random.nextInt((int) (canvasHeight * 0.4));

                    float destX = canvasWidth*0.68f;
                    float destY =  canvasHeight;
                    shape.moveTo(srcX, srcY);
                    // This control Y subtracts the half difference and adds 120 and 150, placing
                    // it below destY, so the curve dips beneath the bottom edge before ending
                    // there.
                    shape.quadTo(destX + (srcX - destX) / 2 -150, 120+destY - (srcY - destY) / 2 +150, destX, destY);
                } else if (p == 5) {
                    srcX = canvasWidth / 2;
                    srcY =random.nextInt((int)(canvasHeight*0.55));

                    float destX = canvasWidth;
                    float destY =  canvasHeight;
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 -150, destY + (srcY - destY) / 2 +150, destX, destY);
                } else if (p == 6) {
                    srcX = canvasWidth*0.34f;
                    srcY =  random.nextInt((int)(canvasHeight*0.55));

                    float destY =  canvasHeight;
                    shape.moveTo(srcX, srcY);
                    // The control point sits at the start X and 300 design units above the bottom,
                    // so the petal drops almost straight before sweeping left to the bottom-left
                    // corner.
                    shape.quadTo(canvasWidth*0.34f, destY-getFHeightFromRelative(300), 0, destY);
                } else if (p == 7) {
                    // The only branch with two segments: from the top center down to 40 percent
                    // height with the control shifted 100 left, then to the bottom center with the
                    // control shifted 100 right, giving an S-shaped fall.
                    srcX = canvasWidth / 2;
                    srcY =0;

                    float destX = srcX;
                    float destY = canvasHeight*0.4f;
                    float destX2 = canvasWidth / 2;
                    float destY2 = canvasHeight;
                    shape.moveTo(srcX, 0);
                    shape.quadTo(destX + (srcX - destX) / 2 -100, 0+(destY - srcY) / 2 , destX, destY);

                    shape.quadTo(destX2 + (destX - destX2) / 2 +100, destY2 + (destY - destY2) / 2 , destX2, destY2);
                }  else if (p == 8) {
                    srcX =  canvasWidth * 0.3f;
                    srcY =random.nextInt((int)(canvasHeight*0.55));

                    float destX = canvasWidth*0.5f;
                    float destY =  canvasHeight;
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 -150, destY + (srcY - destY) / 2 +150, destX, destY);
                } else if (p == 9) {
                    // Coordinates here are computed on the 1080 design grid first and scaled to
                    // the canvas below, while the quadTo offsets stay in canvas pixels; the random
                    // start Y is 0 to 593 before scaling.
                    srcX = 1080.0f * 0.35f;
                    srcY = random.nextInt((int)(1080.0f*0.55));

                    float destX = 1080.0f*0.2f;
                    float destY =  1080.0f;

                    srcX=getFWidthFromRelative(srcX);
                    srcY=getFHeightFromRelative(srcY);
                    destX=getFWidthFromRelative(destX);
                    destY=getFHeightFromRelative(destY);
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 +150, 120+destY + (srcY - destY) / 2 -150, destX, destY);
                } else if (p == 10) {
                    srcX = canvasWidth*0.2f;
                    srcY =random.nextInt((int)(canvasHeight*0.55));

                    float destX =canvasWidth*0.4f;
                    float destY =  canvasHeight;
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 -30, destY + (srcY - destY) / 2 +30, destX, destY);
                } else if (p == 11) {
                    srcX = canvasWidth *0.6f;
                    srcY =random.nextInt((int)(canvasHeight*0.55));

                    float destX = canvasWidth*0.2f;
                    float destY = canvasHeight;
                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 -150, destY + (srcY - destY) / 2 +150, destX, destY);
                } else if (p == 12) {
                    srcX = canvasWidth * 0.7f;
                    srcY = random.nextInt((int)(canvasHeight*0.55));

                    float destX = canvasWidth*0.8f;
                    float destY = canvasHeight;

                    shape.moveTo(srcX, srcY);
                    shape.quadTo(destX + (srcX - destX) / 2 +50, destY + (srcY - destY) / 2 -50, destX, destY);
                }

                /**
                 * 给这个动画添加轨迹Path
                 */

                PathMeasure pathMeasure = new PathMeasure();
                pathMeasure.setPath(shape, false);
                // Animates the distance along the curve from 0 to its full length; each update
                // turns that distance into a point with getPosTan and moves the image there.
                final ValueAnimator va = ValueAnimator.ofFloat(0, pathMeasure.getLength());
                setAnim(va,im_duration);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float currentValue = (Float) valueAnimator.getAnimatedValue();
                        float[] DestPos = new float[2];
                        pathMeasure.getPosTan(currentValue, DestPos, null);
                        animImage.setX(DestPos[0]);
                        animImage.setY(DestPos[1]);
                    }
                });

                animators.add(va);
                animImage.setShowWidth(width);
                // Places the image at the path start before its animators first update.
                animImage.setX(srcX);
                animImage.setY(srcY);

                /**
                 * 透明度渐变
                 */
                ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255,255,255,255,255,255,255,0);
                setAnim(alpha,im_duration);
                // Replaces the AccelerateDecelerate interpolator that setAnim just applied,
                // keeping the fade steps evenly timed.
                alpha.setInterpolator(new LinearInterpolator());
                // Spins from 0 to a random 0 to 719 degrees over the petal's lifetime.
                ObjectAnimator rt = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0, random.nextInt(720)});
                setAnim(rt,im_duration);
                animators.add(rt);
                animators.add(alpha);
                animImage.setAlpha(255);

                // The list holds the path, rotation and alpha animators; adding the image to
                // animImages hands it to the inherited list.
                animImage.setAnimators(animators);
                animImages.add(animImage);
            }

        }
    }

    /**
     * Shared setup for these animators: a single run of the given length with ease-in-out timing.
     */
    private void setAnim(ValueAnimator va, long duration) {
        va.setDuration(duration);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setRepeatCount(0);
    }
    @Override
    public int hashCode() {
        // Every instance returns the same hash, derived from a fixed string.
        return "PetalFramePart".hashCode();
    }
}
