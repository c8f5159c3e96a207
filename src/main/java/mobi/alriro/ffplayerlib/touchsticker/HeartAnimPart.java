/*
 * Emits bursts of six images at a touch point, each image using one of two shared bitmaps chosen
 * at random. Each image flies outward in a random direction while it shrinks and fades, and every
 * one of its animators decelerates. Loading and recycling of the static bitmaps follow
 * addCreateObjectRecord and delCreateObjectRecord. onTouch adds a burst on the first touch and
 * then at most once per quarter of duration.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**Heart动画
 *
 */
public class HeartAnimPart extends AbsTouchAnimPart {

    /**
     * Asset paths, matched by position with the bitmaps in bmps.
     */
    private static String[] paths = {"touchanim/heart/heart_01.webp", "touchanim/heart/heart_02.webp"};
    private static Bitmap[] bmps=new Bitmap[paths.length];

    public HeartAnimPart(Context context, long endTime) {
        super(context, endTime);
        if (addCreateObjectRecord(HeartAnimPart.class)) {
            for(int i=0;i<paths.length;i++){
               bmps[i]=getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            for(int i=0;i<6;i++){
            addAnimImage(x, y, time - startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }
        if(Math.abs(time-lastAddTime)>duration/4){
            for(int i=0;i<6;i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(HeartAnimPart.class)) {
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
        // The index picks the bitmap and also the size below: 150 relative units for the first
        // bitmap, 100 for the second.
        int index=random.nextInt(bmps.length);
        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bmps[index]);
        img.setImages(imgs);

        // random.nextInt needs duration of at least 4. With duration 1000, the life d is
        // 1500..2499 ms.
        long stime = starttime + random.nextInt((int) duration / 4);
        long etime = stime + duration + random.nextInt((int) duration)+duration/2;
        // etime is relative and endTime absolute, so startTime is added back before comparing.
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long d = etime - stime;
        img.setStartTime(stime);
        img.setEndTime(etime);

        img.setAlpha(255);

        //设置宽度、x、y
        int w;
        if(index==0) {
            w = getIValueFromRelative(150);
        }else{
            w = getIValueFromRelative(100);
        }
        int h = Math.round(w /img.getWhScale());

        img.setX(x - w / 2);
        img.setY(y - h / 2);
        img.setShowWidth(w);

        List<ValueAnimator> anims = new ArrayList<>();
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(img, "showWidth", w, getIValueFromRelative(10));
        setAnim(anim0, d);
        anims.add(anim0);

        // An angle of 0..89 degrees plus sign flips on each axis covers all four quadrants. The
        // distance is 120..219 relative units.
        int angel= random.nextInt(90);
        int range=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));

        double tx=  Math.cos(Math.toRadians(angel))*(range);
        double ty=  Math.sin(Math.toRadians(angel))*(range);

        tx=tx*(random.nextInt(2)==0?-1:1);
        ty=ty*(random.nextInt(2)==0?-1:1);

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(img, "x", img.getX(), img.getX() + Math.round(tx));
        setAnim(anim1, d);
        anims.add(anim1);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(img, "y", img.getY(), img.getY() + Math.round(ty));
        setAnim(anim2, d);
        anims.add(anim2);

        ObjectAnimator anim3 = ObjectAnimator.ofInt(img, "alpha", 220, 0);
        setAnim(anim3, d);
        anims.add(anim3);
        img.setAnimators(anims);
        animImages.add(img);
    }

    /**
     * Every animator of a heart decelerates, so it moves, shrinks and fades fast at first and then
     * slows.
     */
    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * The value is constant, so all instances have the same hash code.
     */
    @Override
    public int hashCode() {
        return "heart".hashCode();
    }
}
