/*
 * Pops up wobbling pumpkins near each touch, cycling through four frames. The four frame paths are
 * rebuilt on each construction. The frames go into a static array shared by all instances: they
 * are loaded when addCreateObjectRecord returns true and recycled when delCreateObjectRecord
 * returns true. onTouch limits how often pumpkins spawn. addAnimImage gives every pumpkin all four
 * frames plus animators for frame index, width, alpha, squash-and-stretch and rotation, all
 * sharing one run time, then stores it and extends endTime.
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

import mobi.alriro.lib.bitmap.BitmapLoader;

public class PumpkinAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[4];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public PumpkinAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Paths are filled before the record check, so the names are set even when the bitmaps are
        // not reloaded.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/pumpkin/0" + (i+1) + ".png";
        }
        if (addCreateObjectRecord(PumpkinAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadFromAssets(context.getResources(),paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float actionX, float actionY, long currentTimeMillis) {
        if (isFirst){
            addAnimImage(actionX, actionY, currentTimeMillis - startTime);
            isFirst = false;
            lastAddTime = currentTimeMillis;
        }
        // After the first pumpkin, at most one more is added per duration/18 ms, e.g. every 100 ms
        // with duration 1800.
        if (Math.abs(currentTimeMillis - lastAddTime) > (duration / 18)){
            addAnimImage(actionX, actionY, currentTimeMillis - startTime);
            lastAddTime = currentTimeMillis;
        }
    }

    private void addAnimImage(float actionX, float actionY, long currentTimeMillis){
        if (bmps != null){
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> list = new ArrayList<Bitmap>();
            // All four frames go into one AnimImage; the bmpIndex animator below selects which one
            // shows.
            for (int i = 0; i < bmps.length; i++) {
                list.add(bmps[i]);
            }
            animImage.setImages(list);

            //设置开始时间
            long start = currentTimeMillis + random.nextInt((int)(duration/30));
            long duration_;
            // Subtracting (nextInt(100) - 200) adds 101 to 200 ms, so the pumpkin runs for
            // duration plus that from its delayed start.
            duration_  = duration + start -(random.nextInt(100)-200);
            if (endTime < startTime + duration_ ){
                endTime = startTime + duration_;
            }
            long duration1 = duration_ - start;
            animImage.setStartTime(start);
            animImage.setEndTime(duration_);

            //相对width设置
            int w0 = getIValueFromRelative(150);
            //根据图片宽高比设置高
            int h0 = Math.round(w0 / animImage.getWhScale());

            //相对xy坐标设置
            animImage.setX(actionX - w0/2 + (random.nextInt(2) == 0 ? 0-random.nextInt(getIValueFromRelative((float)85)):random.nextInt(getIValueFromRelative((float)85))));
            animImage.setY(actionY - h0/2 +(random.nextInt(2) == 0 ? 0-random.nextInt(getIValueFromRelative((float)85)):random.nextInt(getIValueFromRelative((float)70))));
            // Starts at alpha 225, matching the first alpha keyframe.
            animImage.setAlpha(225);
            animImage.setShowWidth(w0);

            List<ValueAnimator> list_anim = new ArrayList<ValueAnimator>();

            // The frame index moves through keyframes 0,3,1,2,3,2,1,0,2 over the run time; the int
            // evaluator also passes the indices in between, e.g. 1 and 2 on the way from 0 to 3.
            ObjectAnimator animator_i = ObjectAnimator.ofInt(animImage,
                    "bmpIndex", 0,3,1,2,3,2,1,0,2);
            setAnim(animator_i, duration1);
            list_anim.add(animator_i);

            //宽度放大动画
            float delta = random.nextInt(2) == 0?0-random.nextInt(getIValueFromRelative((float)50)):random.nextInt(getIValueFromRelative((float)50));
            float toShowWidth_ = w0+ delta;

            // With a single value, ObjectAnimator reads the starting width from the target when it
            // starts; setAnim runs after setInterpolator here, so this animator ends up linear.
            ObjectAnimator animator_w = ObjectAnimator.ofFloat(animImage,
                    "showWidth", toShowWidth_);
            animator_w.setInterpolator(new DecelerateInterpolator());
            setAnim(animator_w,duration1);
            list_anim.add(animator_w);

            //alpha减弱
            ObjectAnimator animator_a = ObjectAnimator.ofInt(animImage,
                    "alpha", 225, 225	,225	,225	,225	, 200, 150	,150	,150, 120,	120	,100	,100	,100  ,50,0);
            setAnim(animator_a, duration1);
            // Here the decelerating curve is set after setAnim, so it stays in effect.
            animator_a.setInterpolator(new DecelerateInterpolator());
            list_anim.add(animator_a);

            // Vertical and horizontal scale follow separate keyframe lists of different lengths
            // over the same run time, so squash and stretch change out of step.
            ObjectAnimator animator_scale1 = ObjectAnimator.ofFloat(animImage,
                    "yScale", 1,0.85f,1f	,0.85f,1.1f, 0.95f	,1,0.75f,0.8f,0.9f,1f);
            setAnim(animator_scale1, duration1);
            list_anim.add(animator_scale1);

            ObjectAnimator animator_scale2 = ObjectAnimator.ofFloat(animImage,
                    "xScale", 1,1.15f,1.05f	,1.07f,1.17f, 1.05f	,1,1.2f);
            setAnim(animator_scale2, duration1);
            list_anim.add(animator_scale2);
            //旋转
            int angle = random.nextInt(getIValueFromRelative((float)(20)));
            ObjectAnimator animator_rot = ObjectAnimator.ofFloat(animImage,
                    "rotate", 0,angle,0, 0-angle, 5, angle, 0, 0-angle,3, angle, -5, 0-angle,-3,angle,0,0-angle,0, angle, 0
                    , 0-angle,0, angle, 0, 0-angle, 0, angle, 0, 0-angle, 0, angle, 0, 0-angle);
            setAnim(animator_rot, duration1);
            list_anim.add(animator_rot);

            animImage.setAnimators(list_anim);
            animImages.add(animImage);
        }
    }
    @Override
    public void onRelease() {
        // Frames are recycled and cleared only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(PumpkinAnimPart.class)){
            for (Bitmap b:bmps) {
                if (b!=null && !b.isRecycled())
                    b.recycle();
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }
    /**
     * Gives an animator the run time, a linear curve and a single pass.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }
    @Override
    public int hashCode()   {
        // Fixed-string hash, equal for every instance.
        return "PumpkinAnimPart".hashCode();
    }
}
