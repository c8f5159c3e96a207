/*
 * Leaves a short-lived, shrinking brush dab at every touch event. Each onTouch call, with no time
 * throttle, adds one AnimImage from a single shared static bitmap. The dab appears near the touch
 * point, then shrinks to nothing, drifts slightly and fades out. The constructor loads the bitmap
 * and onRelease recycles it, each gated by a creation-record call, and addAnimImage raises the
 * inherited endTime to cover the latest dab.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class ColorBrushAnimPart extends AbsTouchAnimPart {
    /**
     * Single brush asset, so the static array has one slot.
     */
    private static String[] paths=new String[]{
            "touchanim/brush/img_frame_star01.webp",
    };

    private static Bitmap[] bmps=new Bitmap[paths.length];

    public ColorBrushAnimPart(Context context, long duration) {
        super(context, duration);
        // Both the load and the matching release in onRelease pass PinkStarAnimPart.class to the
        // record calls.
        if(addCreateObjectRecord(PinkStarAnimPart.class)) {


            for (int i = 0; i < paths.length; i++) {
                // Each store into the shared array is done while holding the array's monitor.
                synchronized (bmps){
                    bmps[i] = BitmapLoader.load(context.getResources(), paths[i]);
                }
            }

            if (paths.length > 2) {
                if (bmps[paths.length - 1] != null) {
                    for (int i = 0; i < paths.length - 1; i++) {


                        Bitmap des = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                        if (des != null) {
                            Canvas canvas = new Canvas(des);
                            Paint paint = new Paint();
                            int blurRadius=100;
                            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

                            int left=(canvas.getWidth()-canvas.getWidth()/2)/2;
                            int right=left+canvas.getWidth()/2;
                            int top=(canvas.getHeight()-canvas.getHeight()/2)/2;
                            int bottom=top+canvas.getHeight()/2;
                            Rect src=new Rect(0,0,bmps[0].getWidth(),bmps[2].getHeight());
                            RectF dst=new RectF(left,top,right,bottom);
                            canvas.drawBitmap(bmps[0], src,dst,paint);
                            bmps[i] = des;
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long currentTime) {
        // One dab per touch event: unlike the throttled animation parts, this one adds no gap
        // check.
        for(int i=0;i<1;i++) {
            addAnimImage(x,y,currentTime-startTime);
        }
        lastAddTime=currentTime;
    }
    @Override
    public void onRelease() {
        // Recycling is gated on the same PinkStarAnimPart.class record used at load time.
        if(delCreateObjectRecord(PinkStarAnimPart.class)) {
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
        // Constant hash, so every instance hashes equal.
        return "brush".hashCode();
    }


    private void addAnimImage(float x, float y,long startTime) {
        //bmps为空返回
        if(bmps==null){
            return;
        }

        AnimImage ai=new AnimImage(context);

        List<Bitmap> bitmaps=new ArrayList<Bitmap>();
        //随机取一个类型的bitmap
        int type=random.nextInt(1);
        //添加一个Bitmap
        bitmaps.add(bmps[type]);
        // nextInt(1) always yields 0, so every dab uses the single loaded bitmap.
        ai.setImages(bitmaps);
        // The start offset is 0 to duration/30-1 ms, so duration must be at least 30 or nextInt
        // rejects a zero bound.
        long anim_start_time=random.nextInt((int) duration/30) + startTime;
        // Subtracting (nextInt(100)-200) adds 101 to 200 ms. For example, duration 1000 gives a
        // lifetime of 1101 to 1200 ms.
        long anim_end_time=anim_start_time+duration-(random.nextInt(100) - 200);



        if (endTime < this.startTime + anim_end_time) {
            // endTime is absolute, so the relative end is shifted by this.startTime.
            endTime = this.startTime + anim_end_time;
        }

        //动画时长
        long show_anim_duration = anim_end_time- anim_start_time;
        ai.setStartTime(anim_start_time);
        ai.setEndTime(anim_end_time);



        // defaultW bounds the random width spread; defaultW5 bounds the position jitter.
        int defaultW = getIValueFromRelative(100);
        int defaultW5= getIValueFromRelative(25);
        //生成图片宽度
        int img_width=0;
        // The type is always 0 here, so the width is 10 to 109 relative units.
        if(type==0){
            img_width=getIValueFromRelative(10);
            img_width=img_width+random.nextInt(defaultW);
        }else{
            img_width=getIValueFromRelative(43);
            img_width=img_width+random.nextInt(defaultW);
        }

        //计算高度
        int img_height = Math.round(img_width / ai.getWhScale());

        // Jitter is 0 to 24 relative units right and down from the touch, then the dab is centered
        // by subtracting half its size.
        ai.setX(x+random.nextInt(defaultW5) - img_width / 2);
        ai.setY(y+random.nextInt(defaultW5) - img_height / 2);
        //设置图片大小
        ai.setShowWidth(img_width);

        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();

        // Both scales fall from 1 to 0 over the lifetime, so the dab shrinks away.
        ObjectAnimator x_scale = ObjectAnimator.ofFloat(ai, "xScale", 1,0);
        setAnim(x_scale, show_anim_duration);
        anims.add(x_scale);
        ObjectAnimator y_scale = ObjectAnimator.ofFloat(ai, "yScale", 1,0);
        setAnim(y_scale, show_anim_duration);
        anims.add(y_scale);
        // The dab drifts between -25 and +24 relative units on y, and likewise on x below.
        ObjectAnimator y_anim=ObjectAnimator.ofFloat(ai, "y", ai.getY(),ai.getY()-getIValueFromRelative(25)+random.nextInt(getIValueFromRelative(50)));
        setAnim(y_anim, show_anim_duration);
        anims.add(y_anim);
        ObjectAnimator x_anim=ObjectAnimator.ofFloat(ai, "x", ai.getX(),ai.getX()-getIValueFromRelative(25)+random.nextInt(getIValueFromRelative(50)));
        setAnim(x_anim, show_anim_duration);
        anims.add(x_anim);
        // Alpha keyframes hold near opaque, then fall to 0 over the last third of the lifetime.
        ObjectAnimator alpha_anim = ObjectAnimator.ofInt(ai, "alpha", 255, 250, 240, 0);
        setAnim(alpha_anim, show_anim_duration);
        anims.add(alpha_anim);

        ai.setAnimators(anims);

        animImages.add(ai);

    }

    private void setAnim(ObjectAnimator anim,long d){
        anim.setDuration(d);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

}
