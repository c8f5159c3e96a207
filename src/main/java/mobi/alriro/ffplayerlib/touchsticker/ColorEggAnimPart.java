/*
 * Emits rising, spinning, growing colour-egg sprites while the touch moves. The first touch, and
 * any touch at least 60 ms after the previous spawn, adds one AnimImage picked from six shared
 * static bitmaps. Each egg floats upward with sideways drift, grows from a quarter of its width,
 * rotates and fades out, and is appended to the inherited animImages list. The bitmaps are loaded
 * and recycled under creation-record gating, and addStarAnim raises the inherited endTime to cover
 * the latest egg.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class ColorEggAnimPart extends AbsTouchAnimPart {
    private PointF lastPoint;
    private static String[] paths=new String[]{
            "touchanim/coloregg/01.png",
            "touchanim/coloregg/02.png",
            "touchanim/coloregg/03.png",
            "touchanim/coloregg/04.png",
            "touchanim/coloregg/05.png",
            "touchanim/coloregg/06.png",
    };
    /**
     * Shared by all instances; null before loading and after release.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];
    public ColorEggAnimPart(Context context, long duration) {
        super(context, duration);
        // Bitmaps are loaded only when the record call returns true.
        if(addCreateObjectRecord(ColorEggAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.load(context.getResources(), paths[i]);
            }
        }
    }
    @Override
    protected void onTouch(float x, float y,long currentTime) {
        // The first touch always spawns an egg and resets lastAddTime, so the check below adds
        // nothing in the same call.
        if(isFirst){
            addStarAnim(x,y,currentTime-startTime);
            //第一个设置为false
            isFirst=false;
            lastAddTime=currentTime;
        }
        // Fixed 60 ms throttle. For example, with touch events 16 ms apart, an egg appears on
        // every fourth event.
        if(Math.abs(currentTime-lastAddTime)>=60) {
            addStarAnim(x, y, currentTime - startTime);
            lastAddTime = currentTime;
        }

    }

    private void addStarAnim(float downX, float downY, long time) {
        //bmps为空返回
        if(bmps==null){
            return;
        }

        AnimImage ai=new AnimImage(context);
        //从数组中随机取一个类型
        int type=random.nextInt(bmps.length);
        List<Bitmap> bitmaps=new ArrayList<Bitmap>();
        bitmaps.add(bmps[type]);
        ai.setImages(bitmaps);

        // The start offset is 0 to 99 ms after the touch.
        long anim_start_time=random.nextInt(100)+time;
        // Lifetime is duration to 3*duration-1 ms; for example, duration 1000 gives 1000 to 2999
        // ms.
        long anim_end_time=anim_start_time+duration+random.nextInt((int)duration*2);
        //将最后一个动画实例的结束时间设置为总结束时间
        if (endTime < this.startTime + anim_end_time) {
            // Raises the absolute endTime to cover this egg.
            endTime = this.startTime + anim_end_time;
        }
        //动画时长
        long show_anim_duration = anim_end_time - anim_start_time;
        ai.setStartTime(anim_start_time);
        ai.setEndTime(anim_end_time);
        ai.setAlpha( 255);

        // Eggs share one final width of 110 relative units; the height follows from the image's
        // width-to-height scale.
        int defaultWidth=getIValueFromRelative(110);
        //生成图片宽度
        int img_width=defaultWidth;
        //计算高度
        int img_height = Math.round(img_width / ai.getWhScale());
        ai.setShowWidth(defaultWidth);

        List<ValueAnimator> anims=new ArrayList<>();

        // r is the upward travel distance and w bounds the spawn jitter.
        double r = getIValueFromRelative(500);
        double w = getIValueFromRelative(20);

        ai.setX(downX + random.nextInt((int)w) - img_width / 2);
        ai.setY(downY + random.nextInt((int)w) - img_height / 2);

        // Horizontal drift is between -100 and +99 relative units.
        ObjectAnimator x_anim = ObjectAnimator.ofFloat(ai, "x", ai.getX(),
                ai.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)));
        x_anim.setDuration(show_anim_duration);
        x_anim.setInterpolator(new LinearInterpolator());
        x_anim.setRepeatCount(0);
        anims.add(x_anim);

        // y decreases by r, so the egg rises 500 relative units over its lifetime.
        final ObjectAnimator y_anim = ObjectAnimator.ofFloat(ai, "y", ai.getY(), ai.getY() - Math.round(r));
        y_anim.setDuration(show_anim_duration);
        y_anim.setInterpolator(new LinearInterpolator());
        y_anim.setRepeatCount(0);
        anims.add(y_anim);

        // Width grows from a quarter of full size through 2/3 and 4/5 to full size.
        ObjectAnimator s_anim = ObjectAnimator.ofFloat(ai, "showWidth",
                defaultWidth/4,defaultWidth*2/3f,defaultWidth*4/5f,defaultWidth);
        s_anim.setDuration(show_anim_duration);
        // The decelerating curve makes most of the growth happen early.
        s_anim.setInterpolator(new DecelerateInterpolator());
        s_anim.setRepeatCount(0);
        anims.add(s_anim);

        final ObjectAnimator rotate;
        if(random.nextInt(2) == 0){
            rotate = ObjectAnimator.ofFloat(ai, "rotate", 0, 360);
        }else{
            rotate = ObjectAnimator.ofFloat(ai, "rotate", 360, 0);
        }
        // One turn takes at least twice the lifetime, so within show_anim_duration an egg turns at
        // most about 180 degrees.
        rotate.setDuration(2*show_anim_duration + random.nextInt(Math.round(200)));
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.setRepeatMode(ValueAnimator.RESTART);
        anims.add(rotate);

        // Alpha flickers slightly near opaque, then drops to 0 over the last keyframes.
        final ObjectAnimator alphaAnim=ObjectAnimator.ofInt(ai, "alpha",255, 250, 255, 250, 255, 240, 200, 0);
        alphaAnim.setDuration(show_anim_duration);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(0);
        anims.add(alphaAnim);



        ai.setAnimators(anims);

        animImages.add(ai);
    }




    @Override
    public void onRelease() {
        // Recycling of the shared bitmaps is gated on the record call.
        if(delCreateObjectRecord(ColorEggAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }


    @Override
    public int hashCode() {
        // Constant hash, so every ColorEggAnimPart instance hashes equal.
        return "ColorEggAnimPart".hashCode();
    }

}
