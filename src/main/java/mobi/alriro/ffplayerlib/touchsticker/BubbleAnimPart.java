/*
 * Emits rising bubbles around a touch. The constructor loads one shared static bitmap. onTouch
 * adds three bubbles on the first touch and three more whenever more than duration/4 ms have
 * passed. addAnimImage gives each bubble a random delay, lifetime, size and spot above the touch
 * point, makes it shrink, float up, fade in and then out, and may push the part's endTime out to
 * cover it. onRelease recycles the bitmap only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 气泡动效
 */
public class BubbleAnimPart extends AbsTouchAnimPart {
    /**
     * Shared by all instances; the constructor sets it when addCreateObjectRecord returns true and
     * onRelease clears it.
     */
    private static Bitmap bitmap;

    public BubbleAnimPart(Context context, long partDuration) {
        super(context, partDuration);
        if (addCreateObjectRecord(BubbleAnimPart.class)) {
            bitmap = getImageFromAssets("touchanim/bubble/01.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTimeMs) {
        if (isFirst) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, currentTimeMs - startTime);
            }
            isFirst = false;
            lastAddTime = currentTimeMs;
        }
        if (Math.abs(currentTimeMs - lastAddTime) > duration / 4) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, currentTimeMs - startTime);
            }
            lastAddTime = currentTimeMs;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BubbleAnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    private void addAnimImage(float x, float y, long showStartTime) {
        // Skips adding when the shared bitmap is not loaded or was already released.
        if (null == bitmap) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bitmap);
        animImage.setImages(images);

        //时间
        long timeFloat = (long) (random.nextInt((int) duration / 4));
        long startTime = showStartTime + timeFloat;
        // Lifetime is duration + duration/2 + 0..duration-1; with duration 1000 a bubble lives
        // 1500 to 2499 ms after its delayed start.
        long endTime = startTime + duration + (random.nextInt((int) duration)) + duration / 2;
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        long durationTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        //位置
        float moveCx = x - getFValueFromRelative(100);
        float moveCx2 = x + getFValueFromRelative(100);
        float moveCy = y - getFValueFromRelative(300);
        if (moveCx < 0) {
            moveCx = 0;
        }
        if (moveCx2 > canvasWidth) {
            moveCx2 = canvasWidth;
        }
        if (moveCy < 0) {
            moveCy = 0;
        }
        float moveCy2 = y;
        if (moveCy2 > canvasHeight) {
            moveCy2 = canvasHeight;
        }
        int showWidth = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(50));
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        int rangeW = (int) (moveCx2 - moveCx);
        // A clamped range below 1 would make nextInt throw, so it falls back to 10.
        if (rangeW < 1) {
            rangeW = 10;
        }
        int rangeH = (int) (moveCy2 - moveCy);
        if (rangeH < 1) {
            rangeH = 10;
        }
        // A random point inside the region becomes the bubble's center.
        animImage.setX(moveCx + random.nextInt(rangeW) - showWidth / 2);
        animImage.setY(random.nextInt(rangeH) + moveCy - showHeight / 2);
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();
        //缩小＋向上
        ObjectAnimator aScale = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showWidth, showWidth - getIValueFromRelative(25)});
        setAnim(aScale, durationTime);
        animators.add(aScale);
        // Rises 300 relative units over the full lifetime, starting from the Y just set.
        ObjectAnimator aP = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), animImage.getY() - getIValueFromRelative(300)});
        setAnim(aP, durationTime);
        animators.add(aP);
        //透明度
        ObjectAnimator anA = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        // Fade-out gets the lifetime minus the 600 ms fade-in; for a 1500 ms lifetime it runs 900
        // ms.
        setAnim(anA, durationTime - 600);
        ObjectAnimator avA = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
        setAnim(avA, 600);
        // The fade-in goes first and the fade-out second into one LinearPlayAnimator, added as a
        // single entry.
        LinearPlayAnimator vanA = new LinearPlayAnimator(avA, anA);
        animators.add(vanA);

        animImage.setAnimators(animators);
        //放入animImages
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        // Every bubble animator decelerates, unlike the linear timing of the bone effect.
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash.
        return "bubble".hashCode();
    }


}
