/*
 * Launches pairs of ghost sprites that drift away from the touch point in a random diagonal
 * direction while fading out. A single static bitmap backs every sprite. It is loaded with
 * BitmapLoader when addCreateObjectRecord returns true and recycled when delCreateObjectRecord
 * returns true. onTouch allows one burst per quarter of duration. addAnimImage randomises start
 * delay, lifetime, tilt and drift, appends the AnimImage to animImages and extends endTime to
 * cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * 触摸特效：幽灵
 */
public class Ghost2AnimPart extends AbsTouchAnimPart{

    private static Bitmap bitmap;
    public Ghost2AnimPart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(Ghost2AnimPart.class)){
            Resources res=context.getResources();
            bitmap = BitmapLoader.loadFromAssets(res,"touchanim/ghost2/01.png");
        }
    }


    @Override
    protected void onTouch(float x, float y, long time) {
        // A burst of two sprites fires only when more than duration/4 has passed since the last
        // burst; with duration 1000 the gap must exceed 250.
        if(Math.abs(time-lastAddTime)>duration/4){
            for (int i = 0; i < 2; i++) {
                addAnimImage(x,y,time-startTime);
            }
            this.lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(Ghost2AnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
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

        // The cast applies before the division, and nextInt needs duration/4 above zero, so
        // duration must be at least 4. Example with duration 1000: the start delay is 0..249 and
        // dur ranges from 1500 to 2499.
        long stime=random.nextInt((int)duration/4)+time;
        long etime=duration+stime+ random.nextInt((int)duration)+duration/2;
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long dur=etime-stime;
        animImage.setStartTime(stime);
        animImage.setEndTime(etime);
        // The initial tilt lies between -14 and 15.
        int angele=15-random.nextInt(30);
        animImage.setRotate(angele);
        animImage.setAlpha(255);
        // The fixed 200 is added after getIValueFromRelative, so that part does not scale.
        int w= getIValueFromRelative(100)+200;
        int h= Math.round(w/ animImage.getWhScale());
        animImage.setX(x -w/2);
        animImage.setY(y -h/2);
        animImage.setShowWidth(w);
        List<ValueAnimator> animators=new ArrayList<>();

        // A drift angle of 0..89 with each component's sign flipped independently reaches all four
        // diagonal quadrants. The distance is relative 120 plus a random part under relative 100,
        // and nextInt needs that bound to be positive.
        angele=random.nextInt(90);
        int distances= getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));
        double ex=Math.cos(Math.toRadians(angele))*distances;
        double ey=Math.sin(Math.toRadians(angele))*distances;
        ex=random.nextInt(2)==0?-ex:ex;
        ey=random.nextInt(2)==0?-ey:ey;
        ObjectAnimator objectAnimator1= ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), Math.round(ex)+animImage.getX());
        setAnim(objectAnimator1,dur);
        animators.add(objectAnimator1);

        ObjectAnimator objectAnimator2= ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), Math.round(ey)+animImage.getY());
        setAnim(objectAnimator2,dur);
        animators.add(objectAnimator2);

        // Opacity eases from 220 to 0 over the whole lifetime, changing fastest at first.
        ObjectAnimator objectAnimator4= ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
        setAnim(objectAnimator4,dur);
        animators.add(objectAnimator4);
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
        return "Ghost2AnimPart".hashCode();
    }
}
