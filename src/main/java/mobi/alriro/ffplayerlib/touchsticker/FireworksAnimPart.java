/*
 * Places one fading sprite at the touch point on the first touch and then at most one every 60 ms
 * of touch time. The constructor loads the class-wide bitmap when addCreateObjectRecord returns
 * true. onRelease recycles it when delCreateObjectRecord returns true. addAnimImage appends each
 * AnimImage to the inherited animImages list and extends endTime to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 触摸特效：烟花
 */
public class FireworksAnimPart extends AbsTouchAnimPart {
    private static Bitmap bitmap;
    public FireworksAnimPart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(FireworksAnimPart.class)){
            bitmap= getImageFromAssets("touchanim/fireworks/touch01.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch always adds a sprite. Setting lastAddTime here makes the 60 ms check
        // below fail for the same event, so the sprite is not doubled.
        if(isFirst){
            addAnimImage(x,y,time-startTime);
            isFirst=false;
            this.lastAddTime=time;
        }
        if(Math.abs(time-lastAddTime)>=60){
            addAnimImage(x,y,time-startTime);
            this.lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(FireworksAnimPart.class)){
            if(bitmap!=null&&!bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap=null;
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if(bitmap==null){
            return ;
        }
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps=new ArrayList<>();
        bitmaps.add(bitmap);
        animImage.setImages(bitmaps);
        // Each sprite lasts 1.5 times duration: with duration 1000 and time 300, etime is 1800 and
        // dur is 1500.
        long etime=duration+time+duration/2;
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long dur=etime-time;
        animImage.setStartTime(time);
        animImage.setEndTime(etime);
        int w= getIValueFromRelative(100);
        int h= Math.round(w/ animImage.getWhScale());
        animImage.setX(x -w/2);
        animImage.setY(y -h/2);
        animImage.setShowWidth(w);
        List<ValueAnimator> animators=new ArrayList<>();

        // Twelve keyframes give eleven equal fraction segments: fade in over the first, hold full
        // opacity, fade out over the last. The DecelerateInterpolator moves fastest at the start,
        // so the fade-in takes less real time than the fade-out.
        ObjectAnimator objectAnimator1= ObjectAnimator.ofInt(animImage, "alpha", 0,255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0);
        // Runs over the image's start-to-end span.
        setAnim(objectAnimator1,dur);
        animators.add(objectAnimator1);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator ,long dur) {
        objectAnimator.setDuration(dur);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, since it comes from a constant string.
        return "FireworksAnimPart".hashCode();
    }
}
