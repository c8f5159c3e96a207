/*
 * Spawns images that scroll across the canvas from right to left while touch events arrive. Each
 * image is one of eleven shared asset bitmaps, picked at random, and it slides from the right edge
 * to beyond the left edge. onTouch adds an image on its first call and after that at most one per
 * gap of more than duration/20. addAnimImage sets each image's timing, size and vertical band and
 * puts it with linear animators into the inherited animImages list. The bitmaps are static: the
 * constructor loads them when addCreateObjectRecord returns true, and onRelease recycles and nulls
 * them when delCreateObjectRecord returns true.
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

public class BarrageFramePart extends AbsTouchAnimPart {

    /**
     * Rotates through 0 to 5 in addAnimImage, and each value picks a sixth-height band for the
     * next image's y. The bands come in the order 0, 3, 1, 4, 2, 5 counted from the top.
     */
    private int flag=0;
    private static String[] paths = new String[]{
            "frame/barrage/01.png",
            "frame/barrage/02.png",
            "frame/barrage/03.png",
            "frame/barrage/04.png",
            "frame/barrage/05.png",
            "frame/barrage/06.png",
            "frame/barrage/07.png",
            "frame/barrage/08.png",
            "frame/barrage/09.png",
            "frame/barrage/10.png",
            "frame/barrage/11.png",
    };

    /**
     * Shared by every instance; slot i holds the bitmap loaded from paths[i].
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public BarrageFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(BarrageFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadFromAssets(context.getResources(), paths[i]);
            }
        }
    }

    private long lastAddTime;
    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long currentTime) {
        // The first touch adds an image at once and starts the spacing clock.
        if (isFirst) {
            addAnimImage(0, 0, currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;

        }
        // Later touches add an image only after more than duration/20 has passed; for example,
        // duration 4000 allows one image per gap of more than 200 ms. Because of Math.abs, a touch
        // time earlier than lastAddTime also counts as a gap.
        if (Math.abs(currentTime - lastAddTime)
                > (duration / 20)) {
            addAnimImage(0, 0, currentTime - startTime);
            lastAddTime = currentTime;
        }
    }


    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BarrageFramePart.class)) {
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
     * currentTime here is relative to startTime, as onTouch passes it.
     */
    private void addAnimImage(float cx, float cy, long currentTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpsList = new ArrayList<>();
        // The random index chooses the bitmap and also the display width below.
        int i1 = random.nextInt(bmps.length);
        bmpsList.add(bmps[i1]);
        animImage.setImages(bmpsList);

        // The start is delayed by 0 to 149 ms. The end is sTime + duration - (r - 200) with r from
        // 0 to 99, so each image lives duration + 101 to duration + 200 ms; duration 5000 gives
        // 5101 to 5200 ms.
        long sTime=currentTime + random.nextInt(150);
        long eTime=sTime+duration-(random.nextInt(100)-200);
        long pAnimDuration=eTime-sTime;
        animImage.setStartTime(sTime);
        animImage.setEndTime(eTime);
        // The floor of 20 keeps mH / 6 at 3 or more, so random.nextInt never gets a zero bound.
        int mH = (int) canvasHeight;
        if (mH < 20) {
            mH = 20;
        }
        int showWidth;
        // Widths are relative values scaled by getIValueFromRelative; indices 1, 4, 5 and 6 use
        // the default 285.
        if (i1 == 0) {
            showWidth = getIValueFromRelative(233);
        } else if (i1 == 2) {
            showWidth = getIValueFromRelative(348);
        } else if (i1 == 3) {
            showWidth = getIValueFromRelative(320);
        } else if (i1 == 7) {
            showWidth = getIValueFromRelative(411);
        } else if (i1 == 8) {
            showWidth = getIValueFromRelative(76);
        } else if (i1 == 9) {
            showWidth = getIValueFromRelative(95);
        } else if (i1 == 10) {
            showWidth = getIValueFromRelative(82);
        } else {
            showWidth = getIValueFromRelative(285);
        }
        // Height follows the bitmap's aspect ratio, so width 300 with getWhScale 2.0 gives 150.
        // Only the last band uses it.
        int showHeight = Math.round(showWidth / animImage.getWhScale());

        if (flag == 0) {
            animImage.setY(random.nextInt(mH / 6));
            flag = 1;
        } else if (flag == 1) {
            animImage.setY((mH / 2) + random.nextInt(mH / 6));
            flag = 2;
        } else if (flag == 2) {
            animImage.setY((mH / 6) + random.nextInt(mH / 6));
            flag = 3;
        } else if (flag == 3) {
            animImage.setY(((mH * 2) / 3) + random.nextInt(mH / 6));
            flag = 4;
        } else if (flag == 4) {
            animImage.setY((mH / 3) + random.nextInt(mH / 6));
            flag = 5;
        } else if (flag == 5) {
            // Subtracting showHeight places the image's bottom edge, rather than its top, inside
            // the last sixth.
            animImage.setY(((mH * 5) / 6) - showHeight + random.nextInt(mH / 6));
            flag = 0;
        }
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();

        // Width shrinks by a relative 20 over the lifetime, and x runs from canvasWidth to a
        // relative -300. The image therefore enters at the right edge and leaves past the left.
        ObjectAnimator xva=ObjectAnimator.ofFloat(animImage, "showWidth",showWidth,showWidth- getIValueFromRelative(20));
        setAnim(xva,pAnimDuration);
        animators.add(xva);

        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "x", canvasWidth, -getIValueFromRelative(300));
        setAnim(anim,pAnimDuration);
        animators.add(anim);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);

        animImages.add(animImage);

    }

    /**
     * Both motion animators run once with linear timing, so speed stays constant over the image's
     * life.
     */
    private void setAnim(ObjectAnimator animator, long pAnimDuration) {
        animator.setDuration(pAnimDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "barrage".hashCode();
    }
}
