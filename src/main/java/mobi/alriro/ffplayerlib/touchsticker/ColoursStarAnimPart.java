/*
 * Spawns batches of star sprites that drift mostly up and left from the touch, turn, and fade out
 * at the end of their life. The constructor loads eleven webp assets into a static array when
 * addCreateObjectRecord returns true, and onRelease recycles them when delCreateObjectRecord
 * returns true. onTouch adds ten stars on the first touch, and ten more each time over duration/40
 * has passed since the last batch. addAnimImage builds each star's staggered window, size and
 * animators, and extends the inherited endTime as needed. getIWidthFromRelative scales a size
 * given against a 1080-wide reference to the current canvas width.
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
public class ColoursStarAnimPart extends AbsTouchAnimPart {
    //图片路径集合
    private static String[] paths = {
            "touchanim/colourstar/stars1.webp",
            "touchanim/colourstar/stars2.webp",
            "touchanim/colourstar/stars3.webp",
            "touchanim/colourstar/stars4.webp",
            "touchanim/colourstar/stars5.webp",
            "touchanim/colourstar/stars6.webp",
            "touchanim/colourstar/stars7.webp",
            "touchanim/colourstar/stars8.webp",
            "touchanim/colourstar/stars9.webp",
            "touchanim/colourstar/stars10.webp",
            "touchanim/colourstar/stars11.webp"};
    /**
     * Shared across instances. Slots are filled in the constructor and nulled in onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public ColoursStarAnimPart(Context context, long timeLength) {
        super(context, timeLength);
        if(addCreateObjectRecord(ColoursStarAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps){
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        /**第一次触摸单独处理*/
        /**Handle the first touch separately*/
        if (isFirst) {
            // 第一次添加10张图片
            // Add 10 images on the first touch
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, time - startTime);
            }
            this.isFirst = false;
            this.lastAddTime = time;
        }
        //去掉多余的绘制
        //Get rid of the extra drawing
        if(Math.abs(time - lastAddTime)>this.duration/40){
            for (int i = 0; i < 10; i++) {
                addAnimImage(x, y, time - startTime);
            }
            this.lastAddTime = time;
        }
    }
    @Override
    public void onRelease() {
        if(delCreateObjectRecord(ColoursStarAnimPart.class)){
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
     * @param x 触摸点x
     * @param y 触摸点y
     * @param time 当前画面运行时间
     */
    private void addAnimImage(float x, float y, long time) {
        if (bmps != null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imgList = new ArrayList<>();
            // nextInt(10) yields 0..9, so only the first ten of the eleven images are drawn.
            int index = random.nextInt(10);
            imgList.add(bmps[index]);//填充纹理图集合
            animImage.setImages(imgList);//设置纹理图

            animImage.setAlpha(255);
            // Starts are staggered by up to duration/40, the same length as the batch interval, so
            // a batch spreads over the gap before the next one. duration/40 must be positive for
            // nextInt.
            long sTime = time + random.nextInt((int) duration / 40);
            // -(nextInt(100)-200) adds 101 to 200 ms, so a lifetime runs from duration+101 to
            // duration+200.
            long eTime = sTime + duration -(random.nextInt(100)-200);
            // eTime is relative to startTime, so it is shifted to absolute time before it can
            // raise endTime.
            if (endTime < eTime + startTime) endTime = eTime + startTime;
            long animTime = eTime - sTime;
            animImage.setStartTime(sTime);
            // 设置绘制时间段 Set the drawing time interval
            animImage.setEndTime(eTime);
            // Stars start exactly at the touch point; only the drift below spreads them.
            animImage.setX(x);
            animImage.setY(y);
            // The base width scales with canvas width, but the random extra is 0..19 raw pixels.
            int showWidth = getIWidthFromRelative(30) + random.nextInt(20);
            animImage.setShowWidth(showWidth);
            List<ValueAnimator> valueAnimatorList = new ArrayList<>();
            // The target offset lies in [-rel(150), rel(50)), so stars tend to travel up and left.
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),  animImage.getY()-getIValueFromRelative(150)+random.nextInt(getIValueFromRelative(200)));
            setAnim(objectAnimatorY, animTime);
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage, "x",
                    animImage.getX(), animImage.getX()-getIValueFromRelative(150)+random.nextInt(getIValueFromRelative(200)));
            setAnim(objectAnimatorX, animTime);
            // Six evenly spaced keyframes hold alpha at 255 for the first four fifths, then fade
            // it to 0 over the last fifth.
            ObjectAnimator objectAnimatorA = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255,255,0);
            setAnim(objectAnimatorA, animTime);
            // Given a single value, ObjectAnimator takes its start from the object's current
            // rotate value and turns to a random angle below 720 degrees.
            ObjectAnimator ratateAnim = ObjectAnimator.ofFloat(animImage, "rotate", random.nextInt(720));
            setAnim(ratateAnim, animTime);
            valueAnimatorList.add(objectAnimatorY);
            valueAnimatorList.add(objectAnimatorX);
            valueAnimatorList.add(objectAnimatorA);
            valueAnimatorList.add(ratateAnim);
            animImage.setAnimators(valueAnimatorList);
            this.animImages.add(animImage);
        }
    }

    /**
     * One-shot linear animator over timeL. Every animator of a star shares animTime, so they end
     * together.
     */
    private void setAnim(ObjectAnimator objectAnimator, long timeL){
        objectAnimator.setDuration(timeL);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    /**
     * The hash depends only on the class name, so all instances hash alike.
     */
    @Override
    public int hashCode() {
        return "ColoursStarAnimPart".hashCode();
    }

    /**
     * Rounds relativeSize/1080 of canvasWidth. With canvasWidth 720, a value of 30 gives 20
     * pixels.
     */
    public int getIWidthFromRelative(float relativeSize){
        return Math.round(relativeSize / 1080f * canvasWidth);
    }
}
