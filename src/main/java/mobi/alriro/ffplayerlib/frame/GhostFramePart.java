/*
 * Spawns rising, shrinking animated figures while the user touches, adding at most one per
 * twentieth of the duration. Each figure uses all four bitmaps, stepping through them in a 400 ms
 * loop, and moves from canvasHeight to above the top while it is placed in one of four horizontal
 * quarters chosen in rotation. The bitmaps are static and shared by every instance; they are
 * loaded when addCreateObjectRecord returns true and recycled when delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * 画框架的part
 */
public class GhostFramePart extends AbsTouchAnimPart {
    private static String[] paths = {
            "frame/ghost/01.png",
            "frame/ghost/02.png",
            "frame/ghost/03.png",
            "frame/ghost/04.png"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private boolean isFirst = true;
    private long lastAddTime;
    /**
     * Rotation state for the horizontal quarter, advanced on each added figure in the order first,
     * third, second, fourth, then first again.
     */
    private int flag = 0;
    public GhostFramePart(Context context,long timeOffset) {
        super(context,timeOffset);
        if(addCreateObjectRecord(GhostFramePart.class)){
            for(int i=0;i<paths.length;i++){
                bmps[i] = BitmapLoader.load(context.getResources(),paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long timeOffset) {

        // The first touch adds one figure and sets lastAddTime, so the gap test below sees zero on
        // that call and adds no second figure.
        if (isFirst) {
            addAnimImage(0, 0, timeOffset - startTime);
            isFirst = false;
            lastAddTime = timeOffset;
        }
        // With a duration of 4000, a new figure is added only when touches are more than 200
        // apart, in either direction.
        if (Math.abs(timeOffset - lastAddTime) > duration / 20) {
            addAnimImage(0, 0, timeOffset - startTime);
            lastAddTime = timeOffset;
        }

    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(GhostFramePart.class)){
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long timeOffset) {
        if (bmps == null) {
            return;
        }
        AnimImage layImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            list.add(bmps[i]);
        }
        layImage.setImages(list);
        // The start is jittered by 0 to 199, and du always equals duration because eTime is sTime
        // plus duration.
        long delay =  random.nextInt(200);
        long sTime = delay + timeOffset;
        long eTime = sTime + duration;
        long du = eTime - sTime;
        layImage.setStartTime(sTime);
        layImage.setEndTime(eTime);



        // Unlike EggFramePart, figures are spread across the actual canvas width.
        int width = (int) canvasWidth;
        int add = getIValueFromRelative(20);
        int base = getIValueFromRelative(150);
        // Width is relative 150 plus up to relative 20; nextInt needs getIValueFromRelative(20) to
        // be positive.
        int showWidth = base + random.nextInt(add);
        if (flag == 0) {
            int startX = random.nextInt(width / 4) - showWidth / 2;
            layImage.setX(startX);
            flag = 1;
        } else if (flag == 1) {
            int startX = width / 2 + random.nextInt(width / 4) - showWidth / 2;
            layImage.setX(startX);
            flag = 2;
        } else if (flag == 2) {
            int startX = width / 4 + random.nextInt(width / 4) - showWidth / 2;
            layImage.setX(startX);
            flag = 3;
        } else if (flag == 3) {
            int startX = 3 * width / 4 + random.nextInt(width / 4) - showWidth / 2;
            layImage.setX(startX);
            flag = 0;
        }

        layImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();
        // Over the figure's life it narrows by relative 20 while y runs from canvasHeight to
        // relative -300; both animations are linear and run once.
        ObjectAnimator animatorW = ObjectAnimator.ofFloat(layImage, "showWidth", showWidth, showWidth - getIValueFromRelative(20));
        setAnim(animatorW, du);
        animators.add(animatorW);
        ObjectAnimator animatorH = ObjectAnimator.ofFloat(layImage, "y", canvasHeight, -getIValueFromRelative(300));
        setAnim(animatorH, du);
        animators.add(animatorH);
        // Only this animator repeats: it restarts bmpIndex from 0 every 400 ms for as long as the
        // image runs.
        ObjectAnimator animatorBmp = ObjectAnimator.ofInt(layImage, "bmpIndex", 0, 4);
        animatorBmp.setDuration(400);
        animatorBmp.setInterpolator(new LinearInterpolator());
        animatorBmp.setRepeatCount(ValueAnimator.INFINITE);
        animatorBmp.setRepeatMode(ValueAnimator.RESTART);
        animators.add(animatorBmp);
        layImage.setAlpha(255);
        layImage.setAnimators(animators);


        animImages.add(layImage);
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // All instances share this hash code.
        return "ghost".hashCode();
    }
}
