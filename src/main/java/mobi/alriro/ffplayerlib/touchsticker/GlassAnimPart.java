/*
 * Stamps one of two glass images at the touch point and fades it out over exactly duration.
 * Spawning is throttled to one image per duration gap. The bitmaps are static and shared, and they
 * are loaded or recycled only when the create or delete record calls on this class return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class GlassAnimPart extends AbsTouchAnimPart {
    private  static String[] paths={
            "touchanim/glass/01.webp",
            "touchanim/glass/02.webp",
    };
    /**
     * Static and shared by all instances; it holds nulls before loading and after onRelease.
     */
    private  static Bitmap[] bmps=new Bitmap[paths.length];
    public GlassAnimPart(Context context,long duration) {
        super(context, duration);
        if(addCreateObjectRecord(GlassAnimPart.class)){
            for (int i = 0; i <paths.length ; i++) {
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }
    }
    @Override
    protected void onTouch(float x, float y, long time) {

        // The first touch always stamps an image and starts the throttle clock.
        if(isFirst){
            addAnimImage(x, y, time - startTime);
            isFirst=false;
            lastAddTime=time;
        }
        // The gap must exceed duration strictly, so with duration 500 a touch 500 units later is
        // skipped and one 501 units later spawns.
        if(Math.abs(time-lastAddTime)>duration){
            addAnimImage(x, y, time - startTime);
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GlassAnimPart.class)) {
            // Recycles the shared bitmaps and then nulls the slots, so a later constructor finds
            // the array empty.
            for (Bitmap b : bmps) {
                if (b != null&&!b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }


    private void addAnimImage(float x, float y, long time) {
        if(bmps==null) return;
        AnimImage ai=new AnimImage(context);
        List<Bitmap> images=new ArrayList<Bitmap>();
        int strIndex=random.nextInt(bmps.length);

        images.add(bmps[strIndex]);
        ai.setImages(images);
        // time is relative to startTime, and the lifetime here is exactly duration with no random
        // delay.
        long animStart=time;
        long animStop=duration+time;
        // endTime is absolute, hence the startTime offset, and it only moves later.
        if(endTime<animStop+startTime){
            endTime=animStop+startTime;
        }
        long leftTime=animStop-animStart;
        ai.setStartTime(animStart);
        ai.setEndTime(animStop);

        int showWidth;
        // Image 0 is drawn 480 relative units wide and image 1 is drawn 300 wide, both centred on
        // the touch point.
        if(strIndex==0){
            showWidth=getIValueFromRelative(480);
        }else {
            showWidth=getIValueFromRelative(300);
        }
        int showHeight=Math.round(showWidth/ai.getWhScale());
        ai.setX(x-showWidth/2);
        ai.setY(y-showHeight/2);
        ai.setShowWidth(showWidth);
        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();
        // Alpha is the only animation: it holds near 255 and then drops through 240 to 0.
        ObjectAnimator alpha=ObjectAnimator.ofInt(ai, "alpha",new int[]{255,250,240,0});
        setAnim(alpha,leftTime);
        anims.add(alpha);
        ai.setAnimators(anims);
        animImages.add(ai);

    }

    /**
     * Configures one linear, non-repeating run over the image's lifetime.
     */
    private void setAnim(ObjectAnimator anim, long leftTime) {
        anim.setDuration(leftTime);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "GlassAnimPart".hashCode();
    }
}
