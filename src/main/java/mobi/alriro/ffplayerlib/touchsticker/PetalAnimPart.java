/*
 * Scatters falling, spinning petals across the canvas width below each touch. Three petal bitmaps
 * are held statically and shared by all instances. They are loaded when addCreateObjectRecord
 * returns true, and recycled and nulled when delCreateObjectRecord returns true. onTouch adds
 * petals in batches of ten. addAnimImage gives each petal a random bitmap, size and start delay, a
 * fall path, a fade-in, an endless spin and an endless vertical flip, then stores it in animImages
 * and extends endTime to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class PetalAnimPart extends AbsTouchAnimPart {

    private static String[] paths =  {"touchanim/petal/img_01.webp","touchanim/petal/img_02.webp","touchanim/petal/img_03.webp"};
    /**
     * Slots match paths by index; entries are null until loaded and after release.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public PetalAnimPart(Context context, long startTime) {
        super(context,startTime);
        if (addCreateObjectRecord(PetalAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadFromAssets(context.getResources(),paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float actionX, float actionY,long currentTimeMillis) {
        if (isFirst){

            // The first touch drops ten petals; lastAddTime then equals the current time, so the
            // check below adds no second batch on the same call.
            for (int i = 0; i < 10; i++) {
                addAnimImage(actionX, actionY, currentTimeMillis - startTime);
            }
            isFirst = false;
            lastAddTime = currentTimeMillis;
        }

        // Further batches of ten follow at most once per duration/4 ms, e.g. every 500 ms when
        // duration is 2000.
        if (Math.abs(currentTimeMillis - lastAddTime) > (duration / 4)){
            for (int i = 0; i < 10; i++) {
                addAnimImage(actionX, actionY, currentTimeMillis - startTime);
            }
            lastAddTime = currentTimeMillis;
        }
    }

    @Override
    public void onRelease() {

        if (delCreateObjectRecord(PetalAnimPart.class)){
            for (Bitmap b:bmps) {
                if (b!=null && !b.isRecycled())
                    b.recycle();
            }
            // Slots are cleared after recycling so no recycled bitmap stays reachable through the
            // array.
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }
    private void addAnimImage(float actionX, float actionY, long currentTimeMillis){
        if (bmps != null){
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> list = new ArrayList<Bitmap>();
            // Each petal picks one of the three bitmaps uniformly; the index also selects its size
            // and timing below.
            int BmpIndex = random.nextInt(bmps.length);
            list.add(bmps[BmpIndex]);
            animImage.setImages(list);


            //设置开始时间
            long start = currentTimeMillis + random.nextInt((int)duration/4);
            // Bitmap 0 ends exactly duration after its start; bitmaps 1 and 2 get another 101 to
            // 200 ms, since subtracting (nextInt(100) - 200) adds 200 - nextInt(100).
            long duration_ = duration + start;
            if (BmpIndex != 0)
                duration_ -=(random.nextInt(100)-200);

            // endTime only grows, keeping the part alive until its last petal ends.
            if (endTime < startTime + duration_ ){
                endTime = startTime + duration_;
            }
            long duration1 = duration_ - start;
            animImage.setStartTime(start);
            animImage.setEndTime(duration_);

            //相对width设置
            int w_1 = 0;  //范围值
            int w1 = 0;	      //最小值
            int w0 = 0;
            // Every bitmap uses the same random spread of relative 20; only the minimum width
            // differs, at 120, 150 or 90 relative units for bitmaps 0, 1 and 2.
            int _w_1 = getIValueFromRelative((float)20);
            if (BmpIndex == 0){
                w1 = getIValueFromRelative((float)(120));
                w_1 = _w_1;
                w0 = w1 + random.nextInt(w_1);
            }else if(BmpIndex == 1){
                w1 = getIValueFromRelative((float)(150));
                w_1 = _w_1;
                w0 = w1 + random.nextInt(w_1);
            }else if(BmpIndex == 2){
                w1 = getIValueFromRelative((float)(90));
                w_1 = _w_1;
                w0 = w1 + random.nextInt(w_1);
            }
            //根据图片宽高比设置高
            int h0 = Math.round(w0 / animImage.getWhScale());

            //相对xy坐标设置
            float x = canvasWidth;
            // The spawn band runs down from the touch by relative 200, clipped at canvasHeight;
            // e.g. with canvasHeight 1000, touch y 900 and a relative value of 200, y is clipped
            // to 1000 and petals start within 100 px below the touch.
            float y = actionY + getFValueFromRelative((float)200);
            if (x > canvasWidth)x = canvasWidth;
            if (actionY < 0)actionY = 0;
            if (y > canvasHeight)y = canvasHeight;
            int x_ = (int) (x -0);
            // A span under 1 px falls back to 10 so nextInt gets a positive bound.
            if (x_ < 1)x_ = 10;
            int y_ = (int) (y -actionY);
            if (y_ < 1)y_ = 10;
            // Horizontal position ignores the touch: it is random across the whole canvas width,
            // centred on the petal by subtracting half its width.
            float _x = 0 + random.nextInt(x_) - w0/2;
            float _y  = actionY+ random.nextInt(y_)-h0/2;
            animImage.setX(_x);
            animImage.setY(_y);
            animImage.setShowWidth(w0);


            List<ValueAnimator> list_anim = new ArrayList<ValueAnimator>();
            //y方向上移动
            float y_1 = animImage.getY() ;
            float toY;
            // Each petal falls more than a full canvas height plus up to relative 300, so it
            // leaves the bottom edge before its run time ends.
            toY = y_1 +canvasHeight+(random.nextInt(getIValueFromRelative((float)(300))));
            ObjectAnimator animator_y = ObjectAnimator.ofFloat(animImage,
                    "y",animImage.getY(),toY);
            setAnim(animator_y,duration1);
            list_anim.add(animator_y);
            //x移动
            float x_1 = animImage.getX();
            float toX;
            // Horizontal drift is leftward by between 0 and relative 200.
            toX = x_1-getIValueFromRelative((float)200)+random.nextInt(getIValueFromRelative((float)(200)));
            ObjectAnimator animator_x = ObjectAnimator.ofFloat(animImage,
                    "x", animImage.getX(),toX);
            setAnim(animator_x,duration1);
            list_anim.add(animator_x);
            //alpha减弱
            int alpha_min = 0;
            int alpha_max = 255;
            ObjectAnimator animator_a = ObjectAnimator.ofInt(animImage,
                    "alpha", alpha_min, alpha_max);
            // Fade-in lasts a fixed 200 ms, independent of the petal's run time.
            setAnim(animator_a,200);
            list_anim.add(animator_a);


            //Z轴旋转
            ObjectAnimator animator_rot;
            // Spin direction is a coin flip; the period is half the run time plus up to 199 ms and
            // restarts without end.
            if (random.nextInt(2) == 0){
                animator_rot = ObjectAnimator.ofFloat(animImage,
                        "rotate", 0,360);
            }else {
                animator_rot = ObjectAnimator.ofFloat(animImage,
                        "rotate", 360,0);
            }
            animator_rot.setDuration(duration1/2 + random.nextInt(Math.round(200)));
            animator_rot.setInterpolator(new LinearInterpolator());
            animator_rot.setRepeatCount(ValueAnimator.INFINITE);
            animator_rot.setRepeatMode(ValueAnimator.RESTART);
            list_anim.add(animator_rot);

            ObjectAnimator animator_y_scale;
            animator_y_scale = ObjectAnimator.ofFloat(animImage,
                    "yScale", 0.1f, 1f);
            // Vertical scale swings between 0.1 and 1 and back forever, giving a flipping look;
            // its period is a quarter of the run time plus a random part below half, so duration1
            // must be at least 2 for nextInt.
            animator_y_scale.setDuration(duration1/4 + random.nextInt((int)duration1/2));
            animator_y_scale.setInterpolator(new LinearInterpolator());
            animator_y_scale.setRepeatCount(ValueAnimator.INFINITE);
            animator_y_scale.setRepeatMode(ValueAnimator.REVERSE);
            list_anim.add(animator_y_scale);


            animImage.setAnimators(list_anim);
            animImages.add(animImage);
        }
    }

    /**
     * Gives an animator a set duration, a linear curve and a single pass.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }
    @Override
    public int hashCode()   {
        // All instances share one hash code from a fixed string.
        return "petal".hashCode();
    }
}
