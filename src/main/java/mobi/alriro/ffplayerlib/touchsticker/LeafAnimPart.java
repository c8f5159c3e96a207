/*
 * Drifts leaves up from around a touch point, two images at a time. Each leaf uses one of four
 * shared bitmaps, and it rises, fades and turns a little. The static bitmaps are loaded when
 * addCreateObjectRecord returns true and recycled when delCreateObjectRecord returns true. onTouch
 * adds a pair on the first touch and then at most once per eighth of duration.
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

import mobi.alriro.lib.bitmap.BitmapLoader;

/**Leaf动画
 *
 */
public class LeafAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {"touchanim/leaf/01.png","touchanim/leaf/02.png","touchanim/leaf/03.png","touchanim/leaf/04.png"};
    private static Bitmap[] bmps=new Bitmap[paths.length];

    public LeafAnimPart(Context context, long endTime) {
        super(context, endTime);
        if (addCreateObjectRecord(LeafAnimPart.class)) {
            for(int i=0;i<paths.length;i++){
                // Each slot is written while holding the lock on the shared array.
                synchronized(bmps){
                   bmps[i]=BitmapLoader.getImageFromAssets(context.getResources(),paths[i]);
                }
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            for(int i=0;i<2;i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // With duration 800, a new pair needs a gap of more than 100 ms.
        if(Math.abs(time-lastAddTime)>duration/8){
            for(int i=0;i<2;i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(LeafAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) bmp.recycle();
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long starttime) {
        if(bmps==null) return;

        AnimImage img = new AnimImage(context);

        List<Bitmap> imgs = new ArrayList<>();
       // The index picks the bitmap and also, below, its width and life.
       int index =random.nextInt(bmps.length);
        imgs.add(bmps[index]);
        img.setImages(imgs);

        // The start jitter needs duration of at least 8.
        long stime = starttime + random.nextInt((int) duration / 8);
        long etime = stime + duration;
        // The first bitmap lives exactly duration. For the others, subtracting -200..-101 adds
        // 101..200 ms.
        if(index!=0){
            etime -= (random.nextInt(100)-200);
        }

        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long d = etime - stime;
        img.setStartTime(stime);
        img.setEndTime(etime);

        // The show width for each index, in relative units: 144, 131, 95 and 126.
        int sz = 0;
        if (index == 0) {
            sz = getIValueFromRelative(144);
        } else if (index == 1) {
            sz = getIValueFromRelative(131);
        } else if (index == 2) {
            sz = getIValueFromRelative(95);
        } else if (index == 3) {
            sz = getIValueFromRelative(126);
        }
        // w is sz divided by getWhScale and is used only to centre the image vertically.
        int w = Math.round(sz / img.getWhScale());
        int range=getIValueFromRelative(100);
        // The offsets of 0..range-1 only move the image right of and below the touch point.
        img.setX(x+random.nextInt(range) - sz / 2);
        img.setY(y+random.nextInt(range) - w / 2);
        img.setShowWidth(sz);

        List<ValueAnimator> anims = new ArrayList<>();
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(img, "y", img.getY(), img.getY() - getIValueFromRelative(300));
        setAnim(anim2, d);
        anims.add(anim2);

        ObjectAnimator anim3 = ObjectAnimator.ofInt(img, "alpha", 255, 250,240,0);
        setAnim(anim3, d);
        anims.add(anim3);

        // Turns from 0 to a random 0..44 degrees, decelerating. The repeat count of 1 makes it
        // play a second time from 0.
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(img, "rotate", 0,  random.nextInt(45));
        anim4.setDuration(d);
        anim4.setInterpolator(new DecelerateInterpolator());
        anim4.setRepeatCount(1);
        anims.add(anim4);
        img.setAnimators(anims);
        animImages.add(img);
    }

    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * The value is constant, so every leaf part has the same hash code.
     */
    @Override
    public int hashCode() {
        return "LeafAnimPart".hashCode();
    }
}
