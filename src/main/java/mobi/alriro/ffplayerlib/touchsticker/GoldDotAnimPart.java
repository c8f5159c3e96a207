/*
 * Sprays bursts of ten small tinted dots around the touch point, which drift, grow and fade.
 * onTouch spawns a burst on the first touch and then whenever more than duration/40 time units
 * have passed. addAnimImage gives each dot a random start, a random lifetime and its own set of
 * animators. The single dot bitmap is static and shared, and it is loaded or recycled only when
 * the create or delete record calls on this class return true.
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

public class GoldDotAnimPart extends AbsTouchAnimPart {
    /**
     * A single entry, so the random pick below always yields this color.
     */
    private String[] colors={
            "FEE253",
    };
    /**
     * Static and shared by every instance; it is null before loading and after release.
     */
    private  static Bitmap bmp;
    public GoldDotAnimPart(Context context,long duration) {
        super(context, duration);
        if(addCreateObjectRecord(GoldDotAnimPart.class)){
            bmp= getImageFromAssets("touchanim/colorstar/03.webp");
          }
    }
    @Override
    protected void onTouch(float x, float y, long time) {

        if(isFirst){
            for (int i = 0; i <10 ; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // With duration 4000 a new burst needs a gap above 100 time units.
        if(Math.abs(time-lastAddTime)>duration/40){
            for (int i = 0; i <10 ; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldDotAnimPart.class)) {
            // The bitmap is nulled only after recycling, and addAnimImage returns early when it is
            // null.
            if (bmp != null&&!bmp.isRecycled()) {
                bmp.recycle();
                bmp=null;
            }
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if(bmp==null) return;
        AnimImage ai=new AnimImage(context);
        List<Bitmap> images=new ArrayList<Bitmap>();
        images.add(bmp);
        ai.setImages(images);

        int colorsIndex=random.nextInt(colors.length);
            // The hex string is split into three two-digit bytes, which are scaled to 0..1 for
            // setRGB.
            int r=Integer.valueOf(colors[colorsIndex].substring(0,2), 16);
            int g=Integer.valueOf(colors[colorsIndex].substring(2,4), 16);
            int b=Integer.valueOf(colors[colorsIndex].substring(4,6), 16);
            ai.setRGB(r/255.0f,g/255.0f,b/255.0f);
        long animStart=0;
        long animStop=0;
        // random.nextInt needs a positive bound, so duration must be at least 40, or
        // (int)duration/40 is 0 and the call throws.
        animStart=time +random.nextInt((int)duration/40);
        // Subtracting (nextInt(100)-200) adds 101..200, so with duration 1000 a dot lives
        // 1101..1200 units after its 0..duration/40-1 delay.
        animStop=duration+animStart-(random.nextInt(100)-200);
        // endTime is absolute, hence the startTime offset, and it only grows.
        if(endTime<animStop+startTime){
            endTime=animStop+startTime;
        }
        long leftTime=animStop-animStart;
        ai.setStartTime(animStart);
        ai.setEndTime(animStop);

        int offsetRange=getIValueFromRelative(20);
        // Width is 5 plus 0..4 relative units, and the position offset of 0..offsetRange-1 only
        // shifts the dot right and down from centre.
        int showWidth= getIValueFromRelative(5)+random.nextInt(getIValueFromRelative(5));
        int showHeight=Math.round(showWidth/ai.getWhScale());
        ai.setX(random.nextInt(offsetRange)+x-showWidth/2);
        ai.setY(random.nextInt(offsetRange)+y-showHeight/2);
        ai.setShowWidth(showWidth);
        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();


        //放大
        ObjectAnimator anim5=ObjectAnimator.ofFloat(ai,"showWidth",
                new float[]{showWidth,showWidth+random.nextInt(offsetRange)});
        // Width grows by 0..offsetRange-1 over the lifetime.
        setAnim(anim5,leftTime);
        anims.add(anim5);

        // The dot drifts vertically and horizontally by -50..+49 relative units, linearly.
        ObjectAnimator a2= ObjectAnimator.ofFloat(ai, "y", new float[]{ai.getY(),ai.getY()-getIValueFromRelative(50)+random.nextInt(getIValueFromRelative(100))});
        setAnim(a2,leftTime);
        anims.add(a2);

        ObjectAnimator a22= ObjectAnimator.ofFloat(ai, "x",
                new float[]{ai.getX(),ai.getX()-getIValueFromRelative(50)+random.nextInt(getIValueFromRelative(100))});
        setAnim(a22,leftTime);
        anims.add(a22);

        //渐变
        ObjectAnimator anim=ObjectAnimator.ofInt(ai, "alpha",new int[]{255,250,240,0});
        setAnim(anim,leftTime);
        anims.add(anim);

        // Brightness rises from 70 to 80 or 90 with deceleration over the lifetime.
        ObjectAnimator fa=ObjectAnimator.ofInt(ai, "brightness",new int[]{70,(random.nextInt(2) == 0 ? 80: 90)});
        fa.setDuration(leftTime);
        fa.setInterpolator(new DecelerateInterpolator());
        fa.setRepeatCount(0);
        anims.add(fa);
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
        return "GoldDotAnimPart".hashCode();
    }
}
