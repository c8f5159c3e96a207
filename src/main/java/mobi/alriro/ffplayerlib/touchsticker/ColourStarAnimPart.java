/*
 * Spawns spinning star sprites that burst out from a touch point. The constructor loads eleven
 * asset images into a static array when addCreateObjectRecord returns true, and onRelease recycles
 * them when delCreateObjectRecord returns true. Each onTouch call adds five stars at once.
 * addAnimImage gives each star a life of a quarter of duration plus up to 99 ms, ten full turns of
 * rotation, and a linear drift of up to about rel(50) in each direction. Stars keep full alpha and
 * their bitmap's own pixel width throughout.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩色的星形点
 *
 */
public class ColourStarAnimPart extends AbsTouchAnimPart {
    //图片路径集合
    private static String[] paths = {
            "touchanim/colourstar/stars1.png",
            "touchanim/colourstar/stars2.png",
            "touchanim/colourstar/stars3.png",
            "touchanim/colourstar/stars4.png",
            "touchanim/colourstar/stars5.png",
            "touchanim/colourstar/stars6.png",
            "touchanim/colourstar/stars7.png",
            "touchanim/colourstar/stars8.png",
            "touchanim/colourstar/stars9.png",
            "touchanim/colourstar/stars10.png",
            "touchanim/colourstar/stars11.png"};
    /**
     * Shared across instances. Slots are filled in the constructor and nulled in onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public ColourStarAnimPart(Context context, long timeLength) {
        super(context, timeLength);
        if(addCreateObjectRecord(ColourStarAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps){
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {

        // Spawning here does not depend on isFirst; every call adds a batch with no interval
        // check.
        isFirst = false;
                for (int i = 0; i < 5; i++) {
                    addAnimImage(x, y, time - startTime);
                }
                this.lastAddTime = time;
            }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(ColourStarAnimPart.class)){
            for (Bitmap bmp: bmps) {
                // 释放资源 Release resources
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    /**
     * 添加纹理当前画面的集合
     *
     * @param x    触摸点x
     * @param y    触摸点y
     * @param time 当前画面运行时间
     */
    private void addAnimImage(float x, float y, long time) {
        if (bmps != null) {

            // nextInt(10) yields 0..9, so only the first ten of the eleven images are drawn.
            int index = random.nextInt(10);
            random.nextInt(360);

            List<Bitmap> imgList = new ArrayList<>();
            imgList.add(bmps[index]);//填充纹理图集合

            // The star starts exactly at the touch point, with no centring or jitter. Only the
            // drift spreads a batch apart.
            AnimImage animImage = new AnimImage(context);
            //设置起始位置
            animImage.setX(x);
            animImage.setY(y);
            animImage.setImages(imgList);
            // Each bitmap is shown at its native pixel width, so star size does not scale with the
            // canvas, unlike the drift distances.
            animImage.setShowWidth(bmps[index].getWidth());
            animImage.setAlpha(255);
            // For duration 2000 the life is 500 to 599 ms. The window opens at time itself, so all
            // five stars of a call appear together.
            long timeDuration = duration / 4 + random.nextInt(100);
            animImage.setStartTime(time);
            animImage.setEndTime(time + timeDuration);

            List<ValueAnimator> valueAnimatorList = new ArrayList<>();

            // 0 to 3600 degrees is ten full turns, linear over the star's life.
            ObjectAnimator objectAnimatorRotate = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360*10);
            setAnim(objectAnimatorRotate, timeDuration);

            // The target is the start minus rel(50) plus up to rel(100), a scatter of about
            // rel(50) either way.
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage, "y",
                    animImage.getY(), animImage.getY() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100)));
            setAnim(objectAnimatorY, timeDuration);
            valueAnimatorList.add(objectAnimatorY);

            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage, "x",
                    animImage.getX(), animImage.getX() - getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(100)));
            setAnim(objectAnimatorX, timeDuration);
            valueAnimatorList.add(objectAnimatorX);
            valueAnimatorList.add(objectAnimatorRotate);

            valueAnimatorList.add(objectAnimatorY);
            valueAnimatorList.add(objectAnimatorX);
            animImage.setAnimators(valueAnimatorList);
            this.animImages.add(animImage);
        }
    }

    /**
     * One-shot linear animator over timeL. Rotation and drift share timeDuration, so they stop
     * when the star's window ends.
     */
    private void setAnim(ObjectAnimator objectAnimator, long timeL) {
        objectAnimator.setDuration(timeL);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    /**
     * The hash depends only on the class name, so all instances hash alike.
     */
    @Override
    public int hashCode() {
        return "ColourStarAnimPart".hashCode();
    }
}
