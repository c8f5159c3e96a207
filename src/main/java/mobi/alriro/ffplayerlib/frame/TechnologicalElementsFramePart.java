/*
 * Spawns short-lived element images in answer to touches, adding at most one whenever the touch
 * time moves more than 90 ms from the last spawn. Each image is picked at random from sixteen
 * shared assets and sized by its asset index. It moves from a random point by a fixed offset at a
 * random angle, fades in and out, turns, and keeps squashing vertically, all within an 1800 ms
 * life. The static bitmaps are loaded when addCreateObjectRecord returns true, and are recycled
 * and nulled in onRelease when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TechnologicalElementsFramePart extends AbsTouchAnimPart {
    private static String[] paths  = {"frame/technological/technological_elements_0.webp",
            "frame/technological/technological_elements_1.webp","frame/technological/technological_elements_2.webp",
            "frame/technological/technological_elements_3.webp","frame/technological/technological_elements_4.webp",
            "frame/technological/technological_elements_5.webp","frame/technological/technological_elements_6.webp",
            "frame/technological/technological_elements_7.webp","frame/technological/technological_elements_8.webp",
            "frame/technological/technological_elements_9.webp","frame/technological/technological_elements_10.webp",
            "frame/technological/technological_elements_11.webp","frame/technological/technological_elements_12.webp",
            "frame/technological/technological_elements_13.webp","frame/technological/technological_elements_14.webp",
            "frame/technological/technological_elements_15.webp"};

    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Starts at 0. Because the gap is taken with Math.abs, a jump backward of more than 90 ms also
     * spawns an image.
     */
    private long lastTime;
    /**
     * The length of the offset that getRnglex applies along the random angle.
     */
    int distance = 200;
    public TechnologicalElementsFramePart(Context context, long duration) {
        super(context, duration);


        if (addCreateObjectRecord(TechnologicalElementsFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

    }

    @Override
    public void onTouch(float x, float y, long touchTime) {

        if (Math.abs(touchTime - lastTime) > 90) {
            addAnimImage(touchTime - startTime);
            lastTime = touchTime;
        }

    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long touchTime){

        // Picks an asset uniformly from 0 to 15; the same index then chooses the width divisor
        // below.
        int nextInt = random.nextInt(bmps.length);
        AnimImage ai = new AnimImage(context);
        List<Bitmap> ims = new ArrayList<>();
        ims.add(bmps[nextInt]);
        ai.setImages(ims);
        // These starting values are replaced by the x and y animators, which begin at their own
        // random points.
        ai.setX(random.nextInt((int)canvasWidth));
        ai.setY(100);
        ai.setBmpIndex(0);
        // Widths scale from the shorter canvas side. On a 1080x1920 canvas, base/15 is 72, so
        // asset 1 gets 18 and asset 14 gets about 75.6.
        float base = canvasWidth > canvasHeight ? canvasHeight : canvasWidth;
        if(nextInt == 0 ){
            ai.setShowWidth(base/15);
        }else if(nextInt==1){
            ai.setShowWidth(base/15/4f);
        }else if(nextInt==2){
            ai.setShowWidth(base/15/3f);
        }else if(nextInt==3){
            ai.setShowWidth(base/15);
        }else if(nextInt==4){
            ai.setShowWidth(base/15/1.739f);
        }else if(nextInt==5){
            ai.setShowWidth(base/15/2.35f);
        }else if(nextInt==6){
            ai.setShowWidth(base/15/1.739f);
        }else if(nextInt==7){
            ai.setShowWidth(base/15/2.105f);
        }else if(nextInt==8){
            ai.setShowWidth(base/15/1.6f);
        }else if(nextInt==9){
            ai.setShowWidth(base/15);
        }else if(nextInt==10){
            ai.setShowWidth(base/15);
        }else if(nextInt==11){
            ai.setShowWidth(base/15);
        }else if(nextInt==12){
            ai.setShowWidth(base/15/1.081f);
        }else if(nextInt==13){
            ai.setShowWidth(base/15/1.819f);
        }else if(nextInt==14){
            ai.setShowWidth(base/15/0.952f);
        }else if(nextInt==15){
            ai.setShowWidth(base/15);
        }


        ai.setStartTime(touchTime);
        ai.setEndTime(touchTime + 1800);
        ai.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();

        // Random start point inside the canvas and a random angle from 0 to 359 degrees that sets
        // the direction of travel.
        int randomlex = random.nextInt((int)canvasWidth);
        int randomley = random.nextInt((int)canvasHeight);
        int rotangle = random.nextInt(360);
        ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(ai, "x",
                randomlex ,
                getRnglex(randomlex,rotangle));

        setAnim(objectAnimatorx,1800);
        // The y end also uses getRnglex, so x and y shift by the same sine offset. At 30 degrees
        // both move by 100; at 0 degrees neither moves.
        ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(ai, "y",randomley, getRnglex(randomley,rotangle));
        setAnim(objectAnimatory,1800);


        // The ten keyframes are evenly spaced over 1800 ms. The image is clear for 0–200 ms, fades
        // in by 400 ms, stays opaque to 1400 ms, and is clear again from 1600 ms.
        ObjectAnimator objectAnimator0 = ObjectAnimator.ofInt(ai, "alpha", 0, 0, 255, 255, 255, 255,255,255,0,0);
        setAnim(objectAnimator0,1800);

        // 旋转
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(ai, "rotate", random.nextInt(180), getRandom(180,540));
        setAnim(objectAnimator1,1800);


        // 缩放
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(ai, "yScale", 0.1f, 1);
        // Unlike the others, this animator loops forever, swinging yScale between 0.1 and 1 every
        // second. The image's 1800 ms end time bounds how long it is seen.
        objectAnimator4.setDuration(1000);
        objectAnimator4.setInterpolator(new LinearInterpolator());
        objectAnimator4.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator4.setRepeatMode(ObjectAnimator.REVERSE);
        animators.add(objectAnimator4);


        animators.add(objectAnimatorx);
        animators.add(objectAnimatory);
        animators.add(objectAnimator0);
        animators.add(objectAnimator1);
        ai.setAnimators(animators);

        animImages.add(ai);
    }

    public float getFWidthFromRelative(float w)// 基于预览窗口的比例值
    {
        // Scales a value on a 1080-unit reference to canvas width.
        return w / 1080 * canvasWidth;
    }

    public float getFHeightFromRelative(float h)// 基于预览窗口的比例值
    {
        return h / 1080 * canvasHeight;
    }

    public int getIWidthFromRelative(float w)// 基于顶层画布的比例值 获取宽度值
    {
        // Rounded version of the same width scaling.
        return Math.round(w / 1080 * canvasWidth);
    }

    public float getIHeightFromRelative(float h)// 基于顶层画布的比例值 获取高度值
    {
        return h / 1080 * canvasHeight;
    }

    @Override
    public void onRelease() {

        // Slots are nulled after recycling, so the next instance that reloads finds empty slots.
        if (delCreateObjectRecord(TechnologicalElementsFramePart.class)) {
            for (int i = 0; i <bmps.length ; i++) {
                if (bmps[i]!=null){
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }

        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash code.
        return "PassThroughFramePart".hashCode();
    }

    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    // 返回指定范围内的随机数 包括最小值和最大值
    public int getRandom(float min, float max) {
        // For min 180 and max 540, the product falls in [180, 541), and truncating it yields any
        // whole number from 180 to 540.
        return (int) (Math.random() * (max - min + 1) + min);
    }


    // 沿角度方向偏移 distance 后的坐标
    private float getRnglex(int x,int rotan){
        // With distance 200 and an angle of 90 degrees, x = 50 becomes 250.
        return (float) (x + (distance * Math.sin(rotan * Math.PI / 180)));
    }


    private float getRngley(int y,int roat){
        // Halves y and then subtracts the cosine offset: y = 400 at 0 degrees gives 0.
        return (float)((y/2) -(distance * Math.cos(roat * Math.PI / 180)));
    }

}
