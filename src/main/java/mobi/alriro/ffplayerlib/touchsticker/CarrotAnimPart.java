/*
 * Emits bursts of carrot sprites that burst outward from the touch point and fade. The first touch
 * and every later touch more than duration/4 ms after the previous burst each add four AnimImage
 * instances, picked from seventeen shared static bitmaps. Each sprite gets a random lifetime, a
 * random position near the touch and a random radial direction, and is appended to the inherited
 * animImages list. The bitmaps are loaded when addCreateObjectRecord returns true and recycled
 * when delCreateObjectRecord returns true, and the inherited endTime is raised to cover the latest
 * sprite.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CarrotAnimPart extends AbsTouchAnimPart {
    /**
     * Seventeen asset paths, filled by the static block below before bmps is sized from this
     * array.
     */
    private static String[] paths=new String[17];

    static {
        for (int i = 0; i < 9; i++) {
            // Indices 0 to 8 get a zero-padded name, from 01 to 09; indices 9 to 16 give 10 to 17.
            paths[i]="touchanim/carrot/0"+(i+1)+".webp";
        }
        for (int i = 9; i < 17; i++) {
            paths[i]="touchanim/carrot/"+(i+1)+".webp";
        }
    }

    /**
     * Shared by all instances; null before loading and after release.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];

    public CarrotAnimPart(Context context, long duration) {
        super(context, duration);
        // Bitmaps are loaded only when the record call returns true.
        if(addCreateObjectRecord(CarrotAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }
    }



    @Override
    protected void onTouch(float x, float y,long currentTime) {
        // The first touch always emits a burst, whatever time has passed.
        if(isFirst){
            //第一个默认4个
            for(int i=0;i<4;i++) {
                addAnimImage(x,y,currentTime-startTime);
            }
            //第一个设置为false
            isFirst=false;
            // Setting lastAddTime here makes the gap zero, so the check below adds no second burst
            // in the same call.
            lastAddTime=currentTime;
        }
        //两次触发事件的时间差大于duration/4 创建新对象
        if(Math.abs(currentTime-lastAddTime)>duration/4){
            //4个
            for(int i=0;i<4;i++) {
                // The time is passed as an offset from startTime, as in the first burst.
                addAnimImage(x,y,currentTime-startTime);
            }
            lastAddTime=currentTime;
        }
    }
    @Override
    public void onRelease() {
        // Recycling of the shared bitmaps is gated on the record call.
        if(delCreateObjectRecord(CarrotAnimPart.class)) {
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
        return "CarrotAnimPart".hashCode();
    }


    private void addAnimImage(float x, float y,long startTime) {
        //bmps为空返回
        if(bmps==null){
            return;
        }

        AnimImage ai=new AnimImage(context);
        List<Bitmap> bitmaps=new ArrayList<Bitmap>();
        //随机取一个类型的bitmap
        int type=random.nextInt(bmps.length);
        //添加一个Bitmap
        bitmaps.add(bmps[type]);
        ai.setImages(bitmaps);
        //开始时间0-duration/4之间
        long anim_start_time=random.nextInt((int) duration/4)+startTime;
        // Lifetime is duration*1.5 plus 0 to duration-1 ms. For example, duration 1000 gives 1500
        // to 2499 ms; duration must be at least 4 for the start offset above.
        long anim_end_time=anim_start_time+duration+random.nextInt((int) duration)+duration/2;

        //将最后一个动画实例的结束时间设置为总结束时间
        if (endTime < this.startTime + anim_end_time) {
            // Raises the absolute endTime to cover this sprite.
            endTime = this.startTime + anim_end_time;
        }

        //动画时长  总结束时间-开始
        long show_anim_duration = anim_end_time - anim_start_time;
        ai.setStartTime(anim_start_time);
        ai.setEndTime(anim_end_time);

        ai.setAlpha(255);

        //生成图片宽度
        int img_width= 0;
        // Types 0 to 9 are 100 relative units wide, types 13 and 15 are 50, and the rest are 80.
        if(type<10){
            img_width=getIValueFromRelative(100);
        }else if(type!=13&&type!=15){
            img_width=getIValueFromRelative(80);
        }else{
            img_width=getIValueFromRelative(50);
        }

        //高度
        int img_height = Math.round(img_width / ai.getWhScale());
        //可容身区域

        float main_start_x =x-getFValueFromRelative(60);
        // Spawn area is 60 relative units around the touch on each side, clamped to the canvas.
        float main_end_x   = x+getFValueFromRelative(60);
        float main_start_y = y-getFValueFromRelative(60);
        float main_end_y =y+getFValueFromRelative(60);
        main_start_x =(main_start_x  < 0)?0 : main_start_x;
        main_end_x = (main_end_x > canvasWidth) ? canvasWidth : main_end_x;
        main_start_y = (main_start_y < 0)?0 : main_start_y;
        main_end_y =  (main_end_y > canvasHeight) ? canvasHeight : main_end_y;

        // A collapsed area falls back to 10, so nextInt has a positive bound.
        int available_width = (int) (main_end_x - main_start_x);
        available_width = available_width < 1 ? 10 : available_width;
        int available_height = (int) (main_end_y - main_start_y);
        available_height = available_height < 1 ? 10 : available_height;

        //设置图片位置
        ai.setX(main_start_x + random.nextInt(available_width) - img_width / 2);
        ai.setY(main_start_y + random.nextInt(available_height) - img_height / 2);

        //设置图片大小
        ai.setShowWidth(img_width);

        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();
        // Width moves linearly from the type width to 80 relative units, so large carrots shrink
        // and small ones grow.
        ObjectAnimator showWidth=ObjectAnimator.ofFloat(ai, "showWidth", img_width,getIValueFromRelative(80));
        setAnim(showWidth, show_anim_duration);
        anims.add(showWidth);
        // An angle from 0 to 179 degrees, together with a distance of 120 to 179 relative units,
        // sets how far the sprite travels.
        int v = random.nextInt(180);

        int X = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(60));

        double x_v= Math.cos (Math.toRadians(v)) * X;
        double y_v= Math.sin (Math.toRadians(v)) * X;
        // Random sign flips on each component let the motion point into any of the four quadrants,
        // not only the half-plane that the angle range covers.
        x_v = x_v * (random.nextInt(2) == 0 ? -1 : 1);
        y_v = y_v * (random.nextInt(2) == 0 ? -1 : 1);

        ObjectAnimator x_anim=ObjectAnimator.ofFloat(ai, "x", ai.getX(),ai.getX()+Math.round(x_v));
        setAnim(x_anim, show_anim_duration);
        anims.add(x_anim);
        ObjectAnimator y_anim=ObjectAnimator.ofFloat(ai, "y", ai.getY(),ai.getY()+Math.round(y_v));
        setAnim(y_anim, show_anim_duration);
        anims.add(y_anim);

        // Alpha stays near opaque and then drops to 10 at the end.
        ObjectAnimator alpha_anim = ObjectAnimator.ofInt(ai, "alpha", 255,240, 230,220, 10);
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
