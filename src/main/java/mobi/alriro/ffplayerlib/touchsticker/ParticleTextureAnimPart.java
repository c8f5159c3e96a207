/*
 * Spawns tinted particle sprites around a touch point for a touch sticker. All instances share one
 * static bitmap. The constructor loads it when addCreateObjectRecord returns true, and onRelease
 * recycles it when delCreateObjectRecord returns true. onTouch limits how often particles are
 * spawned and calls addAnimImage. addAnimImage builds an AnimImage with a random tint, size and
 * drift path plus fading alpha and brightness, appends it to animImages, and pushes endTime out so
 * the part lasts until its last particle ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ParticleTextureAnimPart extends AbsTouchAnimPart {
    /**
     * Shared by every instance; it is null before loading and after release, and addAnimImage then
     * adds nothing.
     */
    private static Bitmap bmp = null;
    public ParticleTextureAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(ParticleTextureAnimPart.class)){
            bmp = getImageFromAssets("touchanim/particle/01.webp");
        }
    }

    @Override
    protected void onTouch(float actionX, float actionY, long currentTimeMillis) {
        // The first touch spawns at once and sets lastAddTime to the same time, so the check below
        // fails on this call and only one particle is added.
        if (isFirst){
            addAnimImage(actionX, actionY, currentTimeMillis - startTime);
            isFirst = false;
            lastAddTime = currentTimeMillis;
        }

        // Later touches add at most one particle per duration/60 ms; e.g. with duration 1200 a new
        // particle needs more than 20 ms since the last one.
        if (Math.abs(currentTimeMillis - lastAddTime) > (duration / 60)){
            addAnimImage(actionX, actionY, currentTimeMillis - startTime);
            lastAddTime = currentTimeMillis;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(ParticleTextureAnimPart.class)) {
            if (bmp != null && !bmp.isRecycled()){
                bmp.recycle();
                bmp = null;
            }
        }
    }

    /**
     * Tint palette as RRGGBB hex; each two-character pair is parsed separately in addAnimImage.
     */
    private String[] colors = {"FF76D8", "FF00EC", "00EEFF", "2800FF", "8600FF"};

    private void addAnimImage(float actionX, float actionY, long currentTimeMillis){
        if (bmp != null){
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> list = new ArrayList<Bitmap>();
            list.add(bmp);
            animImage.setImages(list);
            int colorIndex = random.nextInt(colors.length);
            // Splits the chosen hex into three channels scaled to 0..1, e.g. "FF00EC" gives 1.0,
            // 0.0 and 236/255 ≈ 0.93.
            animImage.setRGB(Integer.valueOf(colors[colorIndex].substring(0, 2), 16)
                    / 255f,Integer.valueOf(colors[colorIndex].substring(2, 4), 16)
                    / 255f,Integer.valueOf(colors[colorIndex].substring(4, 6), 16)/255f);

            //设置开始时间
            long start = currentTimeMillis + random.nextInt((int)(duration / 30));
            // Subtracting (nextInt(100) - 200) adds 101 to 200 ms, so duration_ is the particle's
            // end offset, start + duration + 101..200, and duration1 below is its run time.
            long duration_ = duration + start -(random.nextInt(100)-200);
            // endTime only grows, so the part stays alive until its latest particle finishes.
            if (endTime < startTime + duration_ ){
                endTime = startTime + duration_;
            }
            long duration1 = duration_ - start;
            animImage.setStartTime(start);
            animImage.setEndTime(duration_);

            //相对width设置
            int w_1 = getIValueFromRelative((float)20);     //范围值
            int w1 = getIValueFromRelative((float)43);	//最小值
            // Width is relative 43 plus a random amount below relative 20;
            // getIValueFromRelative(20) must be positive for nextInt.
            int w0 = w1 + random.nextInt(w_1);
            //根据图片宽高比设置高
            int h0 = Math.round(w0 / animImage.getWhScale());

            //相对xy坐标设置
            animImage.setX(actionX );
            animImage.setY(actionY );
            animImage.setShowWidth(w0);


            List<ValueAnimator> list_anim = new ArrayList<ValueAnimator>();
            //宽度放大动画
            float toShowWidth_ = w0+ getIValueFromRelative((float)53);
            float toShowWidth0 = w0+ getIValueFromRelative((float)63);
            float toShowWidth1 = w0+ getIValueFromRelative((float)53);
            ObjectAnimator animator_w = ObjectAnimator.ofFloat(animImage,
                    "showWidth", toShowWidth_,toShowWidth0 ,toShowWidth1);
            animator_w.setInterpolator(new DecelerateInterpolator());
            setAnim(animator_w,duration1);
            list_anim.add(animator_w);


            //y方向上移动
            float toY;
            // The target lies between relative 100 above and relative 35 below the touch; the
            // third keyframe returns halfway toward the start, so the particle overshoots and
            // drifts back.
            toY =(animImage.getY() - getIValueFromRelative((float)100)) + (random.nextInt(getIValueFromRelative((float)(135))));
            ObjectAnimator animator_y = ObjectAnimator.ofFloat(animImage,
                    "y",animImage.getY() , toY,  (toY +animImage.getY())/2);
            animator_y.setInterpolator(new DecelerateInterpolator());
            setAnim(animator_y,duration1);
            list_anim.add(animator_y);
            //x移动
            float toX;
            // Same scheme horizontally: target between relative 100 left and relative 35 right,
            // ending halfway back.
            toX = (animImage.getX() - getIValueFromRelative((float)100)) + (random.nextInt(getIValueFromRelative((float)(135))));
            ObjectAnimator animator_x = ObjectAnimator.ofFloat(animImage,
                    "x", animImage.getX(),toX, (toX +animImage.getX())/2);
            animator_x.setInterpolator(new DecelerateInterpolator());
            setAnim(animator_x,duration1);
            list_anim.add(animator_x);
            //alpha减弱
            int alpha_min = 5;
            int alpha_max = 205;
            // Alpha drops from 205 to 0 through fixed steps, so the particle is invisible when its
            // run time ends.
            ObjectAnimator animator_a = ObjectAnimator.ofInt(animImage,
                    "alpha",alpha_max,150 ,150, 70,50,30,alpha_min, 0);
            setAnim(animator_a,duration1);
            animator_a.setInterpolator(new DecelerateInterpolator());
            list_anim.add(animator_a);

            //亮度调整
            ObjectAnimator animator_b = ObjectAnimator.ofInt(animImage,
                    "brightness",70,70,40,40,30,10,0);
            // Brightness is not passed through setAnim but gets the same duration, decelerating
            // curve and single run.
            animator_b.setDuration(duration1);
            animator_b.setInterpolator(new DecelerateInterpolator());
            animator_b.setRepeatCount(0);
            list_anim.add(animator_b);

            animImage.setAnimators(list_anim);
            animImages.add(animImage);
        }
    }
    /**
     * Gives an animator the particle's run time, a decelerating curve and a single pass.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }
    @Override
    public int hashCode() {
        // Every instance returns the same hash, taken from a fixed string.
        return "ParticleTextureAnimPart".hashCode();
    }
}
