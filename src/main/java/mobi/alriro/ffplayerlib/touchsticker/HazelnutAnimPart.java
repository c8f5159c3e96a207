/*
 * Releases one two-frame image at a touch point, then adds another whenever more than an eighth of
 * duration has passed. Each image flips between the frames, rises and fades. The two static
 * bitmaps are loaded when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true, so all instances share them.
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

/**榛子的动画
 *
 */
public class HazelnutAnimPart extends AbsTouchAnimPart {

    /**
     * Asset paths, in the same order as the bitmaps in bmps.
     */
    private static String[] paths = {"touchanim/hazelnut/01.png","touchanim/hazelnut/02.png"};
    private static Bitmap[] bmps=new Bitmap[paths.length];

    public HazelnutAnimPart(Context context, long endTime) {
        super(context, endTime);
        if (addCreateObjectRecord(HazelnutAnimPart.class)) {
            for(int i=0;i<paths.length;i++){
               bmps[i]=BitmapLoader.getImageFromAssets(context.getResources(),paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            addAnimImage(x, y, time - startTime);
            isFirst=false;
            lastAddTime=time;
        }
        // With duration 800, a new image needs a gap of more than 100 ms.
        if(Math.abs(time-lastAddTime)>duration/8){
            addAnimImage(x, y, time - startTime);
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HazelnutAnimPart.class)) {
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
        for (int i = 0; i < bmps.length; i++) {
            imgs.add(bmps[i]);
        }
        img.setImages(imgs);

        // The start jitter needs duration of at least 8.
        long stime = starttime + random.nextInt((int) duration / 8);
        // nextInt(100)-200 lies in -200..-101, so subtracting it makes the life duration plus
        // 101..200 ms; with duration 1000, d is 1101..1200.
        long etime = stime + duration- (random.nextInt(100)-200);
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long d = etime - stime;
        img.setStartTime(stime);
        img.setEndTime(etime);

        int sz = getIValueFromRelative(143);
        // The height is fixed at sz and the width is found by multiplying by getWhScale.
        int w = Math.round(sz * img.getWhScale());
        img.setX(x - w / 2);
        img.setY(y - sz / 2);
        img.setShowWidth(w);

        List<ValueAnimator> anims = new ArrayList<>();
        ObjectAnimator anim0 = ObjectAnimator.ofInt(img, "alpha", 255, 250,240,0);
        setAnim(anim0, d);
        anims.add(anim0);
        // The image rises 300 relative units at a steady speed over d.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(img, "y", img.getY(), img.getY() - getIValueFromRelative(300));
        setAnim(anim1, d);
        anims.add(anim1);
        // bmpIndex runs from 0 to 2 every 400 ms and restarts without end, apart from d.
        ObjectAnimator anim3 = ObjectAnimator.ofInt(img, "bmpIndex", 0, 2);
        anim3.setDuration(400);
        anim3.setInterpolator(new LinearInterpolator());
        anim3.setRepeatCount(ObjectAnimator.INFINITE);
        anim3.setRepeatMode(ObjectAnimator.RESTART);
        anims.add(anim3);
        img.setAnimators(anims);
        animImages.add(img);
    }

    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "HazelnutAnimPart".hashCode();
    }
}
