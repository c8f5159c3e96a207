/*
 * Spawns falling candy sprites for a touch animation. Each accepted touch adds ten AnimImage
 * instances built from four shared bitmaps. Each sprite gets a random start time, size, position
 * and set of property animators, and is appended to the inherited animImages list. The bitmaps are
 * static: they are loaded when the constructor's addCreateObjectRecord call returns true and
 * recycled when onRelease's delCreateObjectRecord call does. addAnimImage works in times relative
 * to the inherited startTime, but it raises the inherited endTime in absolute time so that endTime
 * covers the latest sprite.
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

public class CandyAnimPart extends AbsTouchAnimPart {
    /**
     * Asset paths; the array index is the sprite type that addAnimImage uses to pick a width.
     */
    private static String[] paths=new String[]{"touchanim/candy/01.png","touchanim/candy/02.png","touchanim/candy/03.png","touchanim/candy/04.png"};

    /**
     * Static, so every instance shares one set of bitmaps; entries are null before loading and
     * after release.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];

    public CandyAnimPart(Context context, long duration) {
        super(context, duration);
        // Loading happens only when the record call returns true; otherwise this instance reuses
        // whatever the static array already holds.
        if(addCreateObjectRecord(CandyAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.load(context.getResources(), paths[i]);
            }
        }
    }



    @Override
    protected void onTouch(float x, float y,long currentTime) {
        //两次触发事件的时间差大于duration/4 创建新对象
        if(Math.abs(currentTime-lastAddTime)>duration/4){
            // Ten sprites are added per accepted touch. For example, with duration 2000 a touch is
            // accepted only when more than 500 ms have passed since lastAddTime.
            for(int i=0;i<10;i++) {
                // Passes the touch time as an offset from the inherited startTime, which is what
                // the sprite timings are measured against.
                addAnimImage(x,y,currentTime-startTime);
            }
            lastAddTime=currentTime;
        }
    }
    @Override
    public void onRelease() {
        // The static bitmaps are recycled only when the record call returns true, because other
        // instances read the same array.
        if(delCreateObjectRecord(CandyAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                // Clears the slots so the static array holds no recycled bitmap after release.
                bmps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Constant hash, so every CandyAnimPart instance hashes equal.
        return "CandyAnimPart".hashCode();
    }


    /**
     * The startTime parameter shadows the field: it is the touch offset from this.startTime, not
     * an absolute time.
     */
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
        //开始时间0-duration/4之间  结束时间start+duration
        long anim_start_time=startTime+random.nextInt((int) duration/4);
        // The start offset above is 0 to duration/4-1 ms. The (int) cast applies before the
        // division, so duration must be at least 4 or nextInt rejects a zero bound.
        long anim_end_time=anim_start_time+duration;
        if(type!=0) {
            // Subtracting (nextInt(100)-200) adds 101 to 200 ms. For example, a draw of 40 extends
            // the end by 160 ms, so types other than 0 live slightly longer.
            anim_end_time = anim_end_time - ( random.nextInt(100) - 200);
        }

        //将最后一个动画实例的结束时间设置为总结束时间
        if (endTime < this.startTime + anim_end_time) {
            // endTime is absolute, so the relative end is shifted by this.startTime before the
            // comparison.
            endTime = this.startTime + anim_end_time;
        }

        //动画时长  总结束时间-开始
        long show_anim_duration = anim_end_time - anim_start_time;
        ai.setStartTime(anim_start_time);
        ai.setEndTime(anim_end_time);

        // The horizontal spawn band spans the whole canvas; the vertical band runs from the touch
        // y down by 200 relative units, clamped by the next lines.
        float main_start_x =0;
        float main_end_x   = canvasWidth;
        float main_start_y = y;
        float main_end_y =y+getFValueFromRelative(200);
        main_end_x = main_end_x > canvasWidth ? canvasWidth : main_end_x;
        main_start_y = main_start_y < 0 ? 0 : main_start_y;
        main_end_y = main_end_y > canvasHeight ? canvasHeight : main_end_y;

        //生成图片宽度
        int img_count=0;



        // Width per type, each with 0 to 19 extra relative units: type 0 is 120, type 1 is 150,
        // type 2 is 90 and type 3 is 110.
        int defaultWidth_small=getIValueFromRelative(20);
        if(type==0){
            img_count=getIValueFromRelative(120)+random.nextInt(defaultWidth_small);
        }else if(type==1){
            img_count=getIValueFromRelative(150)+random.nextInt(defaultWidth_small);
        }else if(type==2){
            img_count=getIValueFromRelative(90)+random.nextInt(defaultWidth_small);
        }else if(type==3){
            img_count=getIValueFromRelative(110)+random.nextInt(defaultWidth_small);
        }

        //计算高度
        int item_height = Math.round(img_count / ai.getWhScale());
        // A band that collapses to under 1 pixel falls back to 10, so nextInt always gets a
        // positive bound.
        int available_width = (int) (main_end_x - main_start_x);
        available_width = available_width < 1 ? 10 : available_width;
        int available_height = (int) (main_end_y - main_start_y);
        available_height = available_height < 1 ? 10 : available_height;

        //设置图片位置
        ai.setX(main_start_x + random.nextInt(available_width) - img_count / 2);
        ai.setY(main_start_y + random.nextInt(available_height) - item_height / 2);

        //设置图片大小
        ai.setShowWidth(img_count);

        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();
        // Despite the variable name, this animator drives y: the sprite falls by the canvas height
        // plus up to 300 relative units, so it leaves the screen.
        ObjectAnimator showWidth=ObjectAnimator.ofFloat(ai, "y", ai.getY(),ai.getY()+canvasHeight+random.nextInt(getIValueFromRelative(300)));
        setAnim(showWidth, show_anim_duration);
        anims.add(showWidth);
        // Horizontal drift lies between -200 and -1 relative units, so each candy slides left as
        // it falls.
        ObjectAnimator x_anim=ObjectAnimator.ofFloat(ai, "x", ai.getX(),ai.getX()-getIValueFromRelative(200)+random.nextInt(getIValueFromRelative(200)));
        setAnim(x_anim, show_anim_duration);
        anims.add(x_anim);

        // Fades in over a fixed 200 ms regardless of the sprite's lifetime.
        ObjectAnimator alpha_anim = ObjectAnimator.ofInt(ai, "alpha",0,255);
        setAnim(alpha_anim, 200);
        anims.add(alpha_anim);
        final ObjectAnimator rotate;
        if(random.nextInt(2) == 0){
            rotate = ObjectAnimator.ofFloat(ai, "rotate", 0, 360);
        }else{
            rotate = ObjectAnimator.ofFloat(ai, "rotate", 360, 0);
        }
        // One turn takes half the lifetime plus 0 to 199 ms and restarts forever, so a sprite
        // spins about twice before it ends.
        rotate.setDuration(show_anim_duration / 2+ random.nextInt(Math.round(200)));
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.setRepeatMode(ValueAnimator.RESTART);
        anims.add(rotate);
        ai.setAnimators(anims);

        // The sprite becomes visible to the base class only once it is added to animImages.
        animImages.add(ai);

    }

    /**
     * Shared setup for one-shot linear animators.
     */
    private void setAnim(ObjectAnimator anim,long d){
        anim.setDuration(d);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

}
