/*
 * Bursts cookie crumb images from a touch. A static initializer builds nine asset paths, and the
 * constructor decodes them into a shared static array. onTouch adds one crumb on the first touch
 * and then whenever more than duration/20 ms have passed. Each crumb picks a random bitmap, starts
 * near the touch, is flung outward with accelerating motion and fades over duration, and its
 * 1.5×duration lifetime may push the part's endTime later. onRelease recycles the bitmaps only
 * when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * CD，饼干粒子
 */
public class CDCookiesAnimPart extends AbsTouchAnimPart {
    /**
     * Filled with 01.webp through 09.webp; the fixed '0' prefix yields two-digit names only while
     * the count stays at nine or fewer.
     */
    private static String[] paths = new String[9];
    static {
        for (int i = 0; i< paths.length; i++){
            paths[i] = "touchanim/cd_cookies/0"+(i+1)+".webp";
        }
    }

    /**
     * Sized after the static block has run, because static initializers execute in source order,
     * so the array has nine slots.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public CDCookiesAnimPart(Context context, long partDuration) {
        super(context, partDuration);
        // Decodes only when addCreateObjectRecord returns true; other instances reuse the shared
        // array.
        if (addCreateObjectRecord(CDCookiesAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTimeMs) {
        if (isFirst) {
            addAnimImage(x, y, currentTimeMs - startTime);
            isFirst = false;
            lastAddTime = currentTimeMs;
        }
        // With duration 1000 a crumb is added at most every 50 ms; on the first call the
        // difference is 0, so only one is added.
        if (Math.abs(currentTimeMs - lastAddTime) > duration / 20) {
            addAnimImage(x, y, currentTimeMs - startTime);
            lastAddTime = currentTimeMs;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(CDCookiesAnimPart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long showStartTime) {
        if (null == bmps) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // Each of the nine crumbs is equally likely.
        int bmpIndex = random.nextInt(bmps.length);
        images.add(bmps[bmpIndex]);
        animImage.setImages(images);

        //时间
        long startTime = showStartTime;
        long endTime = startTime + duration + duration / 2;
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        long durationTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        //透明度
        animImage.setAlpha(255);
        //大小，跟着点击按键随机调比例
        int showWidth =getIValueFromRelative(109) + (random.nextInt(2) == 0 ? -getIValueFromRelative(15) : getIValueFromRelative(15));
        int showHeight =Math.round(showWidth / animImage.getWhScale());
        //位置，跟着点击点随机偏移
        float xRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)) : getIValueFromRelative(random.nextInt(50));
        float yRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(50)) : getIValueFromRelative(random.nextInt(50));
        float startX = x - showWidth / 2 + xRange;
        float startY = y - showHeight / 2 + yRange;
        animImage.setX(startX);
        animImage.setY(startY);
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        //移动
        xRange = random.nextInt(2) == 0 ? -getIValueFromRelative( 50)-getIValueFromRelative(random.nextInt(100)) : getIValueFromRelative(50) +getIValueFromRelative(random.nextInt(100));
        yRange = random.nextInt(2) == 0 ? -getIValueFromRelative(50) -getIValueFromRelative(random.nextInt(100)) : getIValueFromRelative(50) +getIValueFromRelative(random.nextInt(100));

        //X移动
        ObjectAnimator xMove = ObjectAnimator.ofFloat(animImage, "x", new float[]{startX, startX + xRange});
        // AccelerateInterpolator makes the crumb start slowly and speed up as it is thrown
        // outward.
        xMove.setDuration(duration);
        xMove.setInterpolator(new AccelerateInterpolator());
        valueAnimators.add(xMove);
        //Y移动
        ObjectAnimator yMove = ObjectAnimator.ofFloat(animImage, "y", new float[]{startY,  startY + yRange});
        yMove.setDuration(duration);
        yMove.setInterpolator(new AccelerateInterpolator());
        valueAnimators.add(yMove);
        //透明度
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        // The fade and the motion both take duration, so they end half a duration before the
        // image's endTime.
        alpha.setDuration(duration);
        valueAnimators.add(alpha);

        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }
    /**
     * Applies a duration, linear timing and no repeats to an animator.
     */
    private void setAnim(ObjectAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash.
        return "CDCookiesAnimPart".hashCode();
    }
}
