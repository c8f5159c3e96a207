/*
 * Emits bursts of six animated ghost sprites that step through one of two frame sequences while
 * drifting upward and fading. When addCreateObjectRecord returns true, the constructor rebuilds
 * the static two-row bmps table of four and three frames. When delCreateObjectRecord returns true,
 * onRelease recycles every frame and sets the table to null, which addAnimImage's null check
 * guards against. onTouch allows one burst per quarter of duration. Each sprite gets its own
 * random delay, lifetime, tilt, drift and frame row, and is then appended to animImages with
 * endTime extended to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * 触摸特效：幽灵张合
 */
public class GhostAnimPart extends AbsTouchAnimPart{
    /**
     * Row 0 holds four frames and row 1 holds three; the constructor's loop bounds of 4 and 3 must
     * match these row lengths.
     */
    private static String[][] paths={
            {"touchanim/ghost/1.png",
            "touchanim/ghost/2.png",
            "touchanim/ghost/3.png",
            "touchanim/ghost/4.png"},
            {"touchanim/ghost/01.png",
            "touchanim/ghost/02.png",
            "touchanim/ghost/03.png",
    }};
    private static Bitmap[][] bmps=new Bitmap[2][];

    public GhostAnimPart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(GhostAnimPart.class)){
            // Reallocated on each load because onRelease sets bmps to null.
            bmps=new Bitmap[2][];
            bmps[0]=new Bitmap[4];
            bmps[1]=new Bitmap[3];
            Resources res=context.getResources();
            for (int i = 0; i < 4; i++) {
                bmps[0][i]=BitmapLoader.loadFromAssets(res,paths[0][i]);
            }
            for (int i = 0; i < 3; i++) {
                bmps[1][i]=BitmapLoader.loadFromAssets(res, paths[1][i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // With duration 1000, a new burst needs a gap above 250 since the previous one.
        if(Math.abs(time-lastAddTime)>duration/4){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x,y,time-startTime);
            }
            this.lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(GhostAnimPart.class)) {
            for (Bitmap bitmap : bmps[0]) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (Bitmap bitmap : bmps[1]) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bmps = null;
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if(bmps==null){
            return ;
        }
        // Each sprite picks a frame row at random with equal chance, so one burst usually mixes
        // both ghost styles.
        int type=random.nextInt(2);
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps=new ArrayList<>();
        if (type==0){
            for (Bitmap bitmap : bmps[0]) {
                bitmaps.add(bitmap);
            }
        }else {
            for (Bitmap bitmap : bmps[1]) {
                bitmaps.add(bitmap);
            }
        }

        animImage.setImages(bitmaps);

        // The delay is 0 up to duration/4-1, and the lifetime is from 1.5 up to just under 2.5
        // times duration. Example with duration 1000 and time 0: stime is at most 249 and dur is
        // 1500..2499. duration must be at least 4 for nextInt's bound.
        long stime=random.nextInt((int)duration/4)+time;
        long etime=duration+stime+ random.nextInt((int)duration)+duration/2;
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long dur=etime-stime;
        animImage.setStartTime(stime);
        animImage.setEndTime(etime);
        int angele=15-random.nextInt(30);
        animImage.setRotate(angele);
        animImage.setAlpha(255);
        int w= getIValueFromRelative(100);
        int h= Math.round(w/ animImage.getWhScale());
        animImage.setX(x -w/2);
        animImage.setY(y -h/2);
        animImage.setShowWidth(w);
        List<ValueAnimator> animators=new ArrayList<>();

        angele=random.nextInt(90);
        // The distance is relative 120 plus a random part under relative 100; only x gets a random
        // sign.
        int distances= getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));
        double ex=Math.cos(Math.toRadians(angele))*distances;
        double ey=Math.sin(Math.toRadians(angele))*distances;
        ex=random.nextInt(2)==0?-ex:ex;
        // Negating ey makes every y target smaller than the start, so all ghosts move toward
        // smaller y.
        ey=-ey;
        ObjectAnimator objectAnimator1= ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), Math.round(ex)+animImage.getX());
        setAnim(objectAnimator1,dur);
        animators.add(objectAnimator1);

        ObjectAnimator objectAnimator2= ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), Math.round(ey)+animImage.getY());
        setAnim(objectAnimator2,dur);
        animators.add(objectAnimator2);

        ObjectAnimator objectAnimator4= ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
        setAnim(objectAnimator4,dur);
        animators.add(objectAnimator4);

        // Frame stepping runs on its own 1500 ms clock, restarting from index 0 with no repeat
        // limit, independent of dur.
        ObjectAnimator objectAnimator5= ObjectAnimator.ofInt(animImage, "bmpIndex",0,bitmaps.size());
        objectAnimator5.setDuration(1500);
        objectAnimator5.setInterpolator(new LinearInterpolator());
        objectAnimator5.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator5.setRepeatMode(ValueAnimator.RESTART);
        animators.add(objectAnimator5);

        animImage.setAnimators(animators);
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
        return "GhostAnimPart".hashCode();
    }
}
