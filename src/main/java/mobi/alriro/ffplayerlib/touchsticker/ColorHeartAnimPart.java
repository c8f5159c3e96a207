/*
 * Spawns fading, drifting hearts around a touch point, each tinted with a random color from a
 * fixed table. onTouch decides when to spawn: two hearts on the first touch, then two more
 * whenever more than duration/16 has passed since the last spawn. addAnimImage builds each
 * AnimImage with its time window, size, position and linear animators, then appends it to
 * animImages. The heart bitmap is static, so it is loaded only when addCreateObjectRecord returns
 * true and recycled only when delCreateObjectRecord returns true, and instances share one copy.
 * Each spawn may push the inherited endTime later so that it covers the newest heart.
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
 * 彩色爱心动画
 *
 */
public class ColorHeartAnimPart extends AbsTouchAnimPart {
    /**
     * Shared by every instance. It is set in the constructor and recycled and cleared in
     * onRelease, both gated by the per-class record calls.
     */
    private static Bitmap bmp;
    //粉红,黄,青,紫
    private String[] colors ={"FF003D", "FF003D", "F6FF24", "00FFCE", "8D00FF", "FF003D", "FF003D"};
    /**
     * Passes timeLength to the base class, then loads the shared heart only when
     * addCreateObjectRecord returns true; otherwise the existing static bitmap is reused.
     */
    public ColorHeartAnimPart(Context context, long timeLength) {
        super(context, timeLength);
        if(addCreateObjectRecord(ColorHeartAnimPart.class)){
            bmp = getImageFromAssets("touchanim/heart/heart_default.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        /**第一次触摸立即添加图片，之后按 duration/16 的间隔添加
         * The first touch adds images at once, later ones are spaced by duration/16
         */
        if(isFirst){
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }
            this.isFirst = false;
            this.lastAddTime = time;
        }
        // Throttles spawning to one pair per duration/16 of elapsed time. With duration 1600,
        // touches at 0, 50 and 120 ms spawn at 0 and 120 only. Right after the first-touch branch
        // the gap is zero, so this branch does not also fire on the first touch.
        if(Math.abs(time - lastAddTime)>this.duration/16){
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
            }
            this.lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(ColorHeartAnimPart.class)){
            // 释放资源 Release resources
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
               bmp = null;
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
        // Adds nothing when the bitmap is null, as it is after onRelease has recycled and cleared
        // it.
        if(bmp != null){
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imgList = new ArrayList<>();
            imgList.add(bmp);//填充纹理图集合
            animImage.setImages(imgList);//设置纹理图
            //设置随机颜色
            //Set the random color
            int randomColor = random.nextInt(colors.length);
            // Parses each two-digit hex channel into the range 0..1. For "FF003D" this gives
            // r=1.0, g=0.0 and b=61/255≈0.24.
            float r = Integer.valueOf(colors[randomColor].substring(0, 2), 16) / 255.0f;
            float g = Integer.valueOf(colors[randomColor].substring(2, 4), 16) / 255.0f;
            float b = Integer.valueOf(colors[randomColor].substring(4, 6), 16) / 255.0f;
            // 设置RGB
            animImage.setRGB(r, g, b);

            // Staggers the start within [time, time + duration/16) so the two hearts of a pair do
            // not appear in lockstep. duration/16 must be positive, or nextInt throws.
            long sTime = time + random.nextInt((int) duration / 16);
            // Subtracting (nextInt(100) - 200) adds 101 to 200 ms. With duration 1600 and nextInt
            // 50, a heart lives 1750 ms.
            long eTime = sTime + duration -(random.nextInt(100)-200);
            // sTime and eTime are relative to startTime, but endTime is absolute. It is therefore
            // compared against eTime + startTime, and it is only ever raised.
            if (endTime < eTime + startTime) endTime = eTime + startTime;
            long animTime = eTime - sTime;
            animImage.setStartTime(sTime);
            // 设置绘制时间段 Set the drawing time interval
            animImage.setEndTime(eTime);
            // The spawn area is a box reaching rel(100) right and down from the touch, clipped to
            // the canvas. Clamping the start to 0 and the end to the canvas size can shrink or
            // invert the span.
            float endX = x + getFValueFromRelative(100);
            float endY = y + getFValueFromRelative(100);
            x = x>0?x:0;
            endX = endX<canvasWidth?endX:canvasWidth;
            y = y>0?y:0;
            endY = endY<canvasHeight?endY:canvasHeight;
            int controlRange = getIValueFromRelative(20);
            int controlStart = getIValueFromRelative(99);
            int width = random.nextInt(controlRange) + controlStart;
            int height = Math.round(width/animImage.getWhScale());
            int psX = (int) (endX - x);
            // A span below 1, as when the touch is at or past the canvas edge, falls back to 10 so
            // that nextInt gets a positive bound.
            psX = psX>=1?psX:10;
            int psY = (int) (endY - y);
            psY = psY>=1?psY:10;
            // Subtracting half the size centres the heart on a random point inside the span.
            animImage.setX(random.nextInt(psX) + x-width/2);
            animImage.setY(random.nextInt(psY) + y-height/2);
            animImage.setShowWidth(width);
            List<ValueAnimator> valueAnimatorList = new ArrayList<>();
            // The drift target is the start plus a value in [-rel(100), rel(100)), so hearts
            // scatter in any direction.
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),  animImage.getY()-getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(200)));
            setAnim(objectAnimatorY, animTime);
            valueAnimatorList.add(objectAnimatorY);
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage, "x",
                    animImage.getX(), animImage.getX()-getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(200)));
            setAnim(objectAnimatorX, animTime);
            valueAnimatorList.add(objectAnimatorX);
            // Starting alpha depends on the color index: 128 for index 0, 64 for index 1 and 255
            // otherwise. Because indices 0, 1, 5 and 6 share one color, that color shows at three
            // opacities. Every heart fades linearly to 0.
            if(randomColor==0){
                ObjectAnimator objectAnimatorA = ObjectAnimator.ofInt(animImage, "alpha", 128, 120, 110, 0);
                setAnim(objectAnimatorA, animTime);
                valueAnimatorList.add(objectAnimatorA);
            }else if(randomColor==1){
                ObjectAnimator objectAnimatorA = ObjectAnimator.ofInt(animImage, "alpha", 64, 60, 50, 0);
                setAnim(objectAnimatorA, animTime);
                valueAnimatorList.add(objectAnimatorA);
            }else{
                ObjectAnimator objectAnimatorA = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
                setAnim(objectAnimatorA, animTime);
                valueAnimatorList.add(objectAnimatorA);
            }
            animImage.setAnimators(valueAnimatorList);
            this.animImages.add(animImage);
        }
    }

    /**
     * Makes the animator one-shot and linear over timeL. Every animator of a heart gets the same
     * animTime, so motion and fade finish together.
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
        return "ColorHeartAnimPart".hashCode();
    }
}
