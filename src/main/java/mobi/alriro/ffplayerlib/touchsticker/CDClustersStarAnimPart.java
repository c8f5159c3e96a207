/*
 * Scatters star and small circle images around a touch. The constructor loads one star bitmap and
 * one circle bitmap into shared static arrays. onTouch adds a star on the first touch and then
 * whenever more than duration/60 ms have passed, and also adds a circle on every call. Stars live
 * 1.5×duration, wobble and pulse on a 200 ms loop while drifting and fading; circles live
 * duration, drift farther, fade and shrink toward half size. Each image may push the part's
 * endTime out, and onRelease recycles both arrays only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDClustersStarAnimPart extends AbsTouchAnimPart {
    private static String[] pathStar = {
            "touchanim/cd_custar/01.webp",
    };
    private static String[] pathCir={
            "touchanim/cd_custar/02.webp",
    };

    /**
     * Both arrays are static and shared by every instance; each holds one bitmap, matching its
     * path array.
     */
    private static Bitmap[] bmpstar = new Bitmap[pathStar.length];
    private static Bitmap[] bmpcir = new Bitmap[pathCir.length];

    public CDClustersStarAnimPart(Context context, long partDuration) {
        super(context, partDuration);
        // Loading happens only when addCreateObjectRecord returns true; other instances use the
        // arrays already filled.
        if (addCreateObjectRecord(CDClustersStarAnimPart.class)) {
            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }
            for (int j=0;j<pathCir.length;j++){
                bmpcir[j] = getImageFromAssets(pathCir[j]);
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
        // With duration 1200 a star is added at most every 20 ms; on the first call the difference
        // is 0, so no second star is added.
        if (Math.abs(currentTimeMs - lastAddTime) > duration / 60) {
            addAnimImage(x, y, currentTimeMs - startTime);
            lastAddTime = currentTimeMs;
        }
        // Circles are not throttled: one is created per onTouch call, so their density follows how
        // often touch events arrive.
        addAnimImage1(x,y,currentTimeMs-startTime);
    }

    private void addAnimImage(float x, float y, long showStartTime) {
        if (null == bmpstar) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // With one star bitmap this index is always 0.
        int bmpIndex = random.nextInt(bmpstar.length);
        images.add(bmpstar[bmpIndex]);
        animImage.setImages(images);

        //时间
        long startTime = showStartTime;
        // There is no random start delay here; a star appears at the touch time and lasts
        // 1.5×duration.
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
        int showWidth =getIValueFromRelative(65) + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(20)) : getIValueFromRelative(random.nextInt(60)));
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        //位置，跟着点击点随机偏移
        float xRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(99)) : getIValueFromRelative(random.nextInt(99));
        float yRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(99)) : getIValueFromRelative(random.nextInt(99));
        // Subtracting half the size centers the star on the offset point.
        float startX = x - showWidth / 2 + xRange;
        float startY = y - showHeight / 2 + yRange;
        animImage.setX(startX);
        animImage.setY(startY);
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        //移动
        xRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(36)) : getIValueFromRelative(random.nextInt(36));
        yRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(36)) : getIValueFromRelative(random.nextInt(36));
        // diffTime is duration/1.2; with duration 1200 the fade below lasts 1000 ms while the
        // drift lasts 1200 ms.
        long diffTime = (long) (duration / 1.2f);
        //X移动
        ObjectAnimator xMove = ObjectAnimator.ofFloat(animImage, "x", new float[]{startX,  startX + xRange});
        xMove.setDuration(duration);
        xMove.setInterpolator(new LinearInterpolator());
        valueAnimators.add(xMove);
        //Y移动
        ObjectAnimator yMove = ObjectAnimator.ofFloat(animImage, "y", new float[]{startY,  startY + yRange});
        yMove.setDuration(duration);
        yMove.setInterpolator(new LinearInterpolator());
        valueAnimators.add(yMove);
        // No interpolator is set, so the fade keeps the animator's default timing.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        alpha.setDuration(diffTime);
        valueAnimators.add(alpha);
        //旋转
        ObjectAnimator scaleAnim1 = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0, 2f, -2f});
        scaleAnim1.setDuration(200);
        scaleAnim1.setInterpolator(new DecelerateInterpolator());
        scaleAnim1.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim1.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(scaleAnim1);
//缩放
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1f, 1.2f, 1f});
        scaleAnim2.setDuration(200);
        scaleAnim2.setInterpolator(new DecelerateInterpolator());
        scaleAnim2.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim2.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(scaleAnim2);
//缩放
        ObjectAnimator scaleAnim3 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1f, 1.2f, 1f});
        scaleAnim3.setDuration(200);
        scaleAnim3.setInterpolator(new DecelerateInterpolator());
        scaleAnim3.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim3.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(scaleAnim3);


        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }
    private void addAnimImage1(float x, float y, long showStartTime) {
        if (null == bmpcir) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // With one circle bitmap this index is always 0.
        int bmpIndex = random.nextInt(bmpcir.length);
        images.add(bmpcir[bmpIndex]);
        animImage.setImages(images);

        //时间
        long startTime = showStartTime;
        // A circle lives exactly duration, shorter than a star.
        long endTime = startTime + duration;
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        long durationTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        //透明度
        animImage.setAlpha(255);
        //大小，跟着点击按键随机调比例
        int showWidth = getIValueFromRelative(25)+(random.nextInt(2) == 0 ? -getIValueFromRelative(10) : getIValueFromRelative(15));
        int showHeight =Math.round(showWidth / animImage.getWhScale());
        //位置，跟着点击点随机偏移
        float xRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(39)) : getIValueFromRelative(random.nextInt(39));
        float yRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(39)) : getIValueFromRelative(random.nextInt(39));
        float startX = x - showWidth / 2 + xRange;
        float startY = y - showHeight / 2 + yRange;
        animImage.setX(startX);
        animImage.setY(startY);
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        //移动
        xRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(66)) : getIValueFromRelative(random.nextInt(66));
        yRange = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(66)) : getIValueFromRelative(random.nextInt(66));
        long diffTime = (long) (duration / 1.2f);
        //X移动
        ObjectAnimator xMove = ObjectAnimator.ofFloat(animImage, "x", new float[]{startX,  startX+ xRange});
        // Circles drift over diffTime but fade over the full duration, the reverse of the star
        // timing.
        xMove.setDuration(diffTime);
        xMove.setInterpolator(new LinearInterpolator());
        valueAnimators.add(xMove);
        //Y移动
        ObjectAnimator yMove = ObjectAnimator.ofFloat(animImage, "y", new float[]{startY,  startY + yRange});
        yMove.setDuration(diffTime);
        yMove.setInterpolator(new LinearInterpolator());
        valueAnimators.add(yMove);
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 0});
        alpha.setDuration(duration);
        valueAnimators.add(alpha);
        // These two animators shrink X and Y scale to 0.5 and back, each half-cycle lasting
        // duration; X is linear while Y decelerates, so the two axes shrink at different rates.
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(animImage, "xScale", new float[]{1f, .5f});
        alpha1.setDuration(duration);
        alpha1.setInterpolator(new LinearInterpolator());
        alpha1.setRepeatCount(ValueAnimator.INFINITE);
        alpha1.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(alpha1);

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(animImage, "yScale", new float[]{1f, .5f});
        alpha2.setDuration(duration);
        alpha2.setInterpolator(new DecelerateInterpolator());
        alpha2.setRepeatCount(ValueAnimator.INFINITE);
        alpha2.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(alpha2);
        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }


    @Override
    public void onRelease() {
        // Both shared arrays are recycled and nulled only when delCreateObjectRecord returns true;
        // otherwise they stay for other instances.
        if (delCreateObjectRecord(CDClustersStarAnimPart.class)) {
            for (Bitmap bitmap : bmpstar) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmpstar.length; i++) {
                bmpstar[i] = null;
            }

            for (Bitmap bitmap : bmpcir) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmpcir.length; i++) {
                bmpcir[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash.
        return "CDClustersStarAnimPart".hashCode();
    }
}
