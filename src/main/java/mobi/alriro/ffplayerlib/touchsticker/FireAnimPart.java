/*
 * Spawns flame sprites at each touch point; they rise, spin and fade. The constructor fills the
 * class-wide bmps array when addCreateObjectRecord returns true. onTouch calls addFireAnim twice
 * for each new timestamp. Each call builds an AnimImage with its own start and end offsets and
 * ObjectAnimators, appends it to the inherited animImages list and pushes the inherited endTime
 * out when needed. onRelease recycles the shared bitmaps when delCreateObjectRecord returns true.
 * Times passed to addFireAnim are offsets from startTime, not absolute times.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 触摸特效：火焰燃烧
 */
public class FireAnimPart extends AbsTouchAnimPart{
    private static String[] paths=new String[]{
            "touchanim/fire/tex_fire_flame.webp",
            "touchanim/fire/tex_fullscreen_fog.webp"
    };
    /**
     * Static, so all instances share one set of decoded images, indexed the same way as paths.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];
    private PointF lastPoint=new PointF();
    public FireAnimPart(Context context, long duration) {
        super(context, duration);

        if(addCreateObjectRecord(FireAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                // The lock is the static array itself, so it is shared by every instance.
                synchronized (bmps){
                    bmps[i]= getImageFromAssets(paths[i]);
                }
            }
        }

    }
    @Override
    protected void onTouch(float x, float y, long time) {
        // Timestamps are longs, so this is true only when time equals lastAddTime: a repeated
        // event at the same millisecond adds nothing.
        if(Math.abs(time-lastAddTime)<1){
            return;
        }
        for (int i = 0; i < 2; i++) {
            addFireAnim(x,y,time-startTime);
        }
        this.lastAddTime=time;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(FireAnimPart.class)){
            for (Bitmap bitmap : bmps) {
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }

    private void addFireAnim(float x, float y, long time) {
        if(bmps==null){
            return;
        }
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps=new ArrayList<>();
        bitmaps.add(bmps[0]);
        animImage.setImages(bitmaps);

        // Example with duration 1000 and time 500: stime falls in 500..599 and etime is 1000 +
        // stime + 0..1999, so each flame lives 1000 to 2999. random.nextInt needs duration*2 to be
        // a positive int.
        long stime=random.nextInt(100)+time;
        long etime=duration+stime+ random.nextInt((int)duration*2);
        // endTime is absolute, so the offset is added back to startTime before comparing; endTime
        // only ever grows here.
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long dur=etime-stime;
        animImage.setStartTime(stime);
        animImage.setEndTime(etime);
        animImage.setAlpha(255);
        int w= getIValueFromRelative(100);
        // h is derived from w through getWhScale() and is used only to centre the sprite
        // vertically on the touch point.
        int h= Math.round(w/ animImage.getWhScale());
        animImage.setX(x -w/2);
        animImage.setY(y -h/2);
        animImage.setShowWidth(w);
        List<ValueAnimator> animators=new ArrayList<>();
        // An angle of 80 to 89 keeps the motion close to vertical: the cosine part becomes a small
        // sideways drift and the sine part the main rise.
        int angele=random.nextInt(10)+80;

        int distance= getIValueFromRelative(500);
        // Travel ends up between one and two times the base distance; nextInt throws unless the
        // base is positive.
        distance+= random.nextInt(distance);
        double ex=Math.cos(Math.toRadians(angele))*distance;
        double ey=Math.sin(Math.toRadians(angele))*distance;
        if(random.nextInt(2)==0){
            ex=-ex;
        }
        ObjectAnimator objectAnimator1= ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), Math.round(ex)+animImage.getX());
        objectAnimator1.setDuration(dur);
        objectAnimator1.setInterpolator(new LinearInterpolator());
        objectAnimator1.setRepeatCount(0);
        animators.add(objectAnimator1);
        // ey is subtracted, so every flame moves toward smaller y, speeding up under the
        // AccelerateInterpolator.
        ObjectAnimator objectAnimator2= ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY()-Math.round(ey));
        objectAnimator2.setDuration(dur);
        objectAnimator2.setInterpolator(new AccelerateInterpolator());
        objectAnimator2.setRepeatCount(0);
        animators.add(objectAnimator2);
        // Width grows by 10 over the first quarter of the lifetime, then holds.
        ObjectAnimator objectAnimator3= ObjectAnimator.ofFloat(animImage, "showWidth", w-10, w);
        objectAnimator3.setDuration(dur/4);
        objectAnimator3.setInterpolator(new LinearInterpolator());
        objectAnimator3.setRepeatCount(0);
        animators.add(objectAnimator3);
        ObjectAnimator objectAnimator4= ObjectAnimator.ofInt(animImage, "alpha", 250, 0);
        setAnim(objectAnimator4,dur);
        animators.add(objectAnimator4);
        ObjectAnimator objectAnimator5= ObjectAnimator.ofFloat(animImage, "rotate",0,360+random.nextInt(600));
        objectAnimator5.setDuration(dur);
        objectAnimator5.setInterpolator(new DecelerateInterpolator());
        // A repeat count of 1 plays the spin a second time once the first dur has elapsed.
        objectAnimator5.setRepeatCount(1);
        animators.add(objectAnimator5);
        // Brightness falls from 90 to either 0 or 20, each chosen with equal chance.
        ObjectAnimator objectAnimator6= ObjectAnimator.ofInt(animImage, "brightness", 90,0+(random.nextInt(2)==0?0:20));
        objectAnimator6.setDuration(dur);
        objectAnimator6.setInterpolator(new DecelerateInterpolator());
        objectAnimator6.setRepeatCount(0);
        animators.add(objectAnimator6);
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
        return "fire".hashCode();
    }
}
