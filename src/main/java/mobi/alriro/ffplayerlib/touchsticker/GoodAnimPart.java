/*
 * Spawns bursts of six copies of one shared bitmap at a touch point, each copy flying outward in a
 * random direction while it shrinks and fades. The constructor loads the static bitmap only when
 * addCreateObjectRecord returns true, and onRelease recycles it only when delCreateObjectRecord
 * returns true, so all instances share that one bitmap. onTouch sets the pace of the bursts, and
 * addAnimImage builds each AnimImage with its animators and appends it to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**点赞动画
 *
 */
public class GoodAnimPart extends AbsTouchAnimPart {

    /**
     * Shared by all instances; it is null before loading and after release, and then addAnimImage
     * adds nothing.
     */
    private static Bitmap bmp;

    public GoodAnimPart(Context context, long endTime) {
        super(context, endTime);
        if (addCreateObjectRecord(GoodAnimPart.class)) {
            bmp = getImageFromAssets("touchanim/good/img_good.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            for(int i=0;i<6;i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        // This check also runs right after the first burst, but time then equals lastAddTime, so
        // nothing more is added. With duration 1000, a new burst needs a gap of more than 250 ms.
        if(Math.abs(time-lastAddTime)>duration/4){
            for(int i=0;i<6;i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoodAnimPart.class)&&bmp!=null&&!bmp.isRecycled()) {
            bmp.recycle();
            bmp=null;
        }
    }

    /**
     * starttime is relative to startTime. random.nextInt needs a positive bound, so duration must
     * be at least 4.
     */
    private void addAnimImage(float x, float y, long starttime) {
        if (bmp == null) return;
        AnimImage img = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bmp);
        img.setImages(imgs);

        long stime = starttime + random.nextInt((int) duration / 4);
        // With duration 1000, stime is starttime plus 0..249 and the life d = etime - stime is
        // 1500..2499 ms.
        long etime = stime + duration + random.nextInt((int) duration)+duration/2;
        // etime is relative and endTime absolute, so startTime is added back before the part's end
        // is pushed out.
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long d = etime - stime;
        img.setStartTime(stime);
        img.setEndTime(etime);

        img.setAlpha(255);

        //设置宽度、x、y
        int w =  getIValueFromRelative(120);
        int h = Math.round(w / img.getWhScale());
        img.setX(x - w / 2);
        img.setY(y - h / 2);
        img.setShowWidth(w);

        List<ValueAnimator> anims = new ArrayList<>();
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(img, "showWidth", w, getIValueFromRelative(10));
        setAnim(anim0, d);
        anims.add(anim0);

        int angel= random.nextInt(90);
        // An angle of 0..89 degrees, with each axis sign flipped at random below, gives a
        // direction in any quadrant. The distance is 120..219 relative units.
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

    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * The value is constant, so every instance of this class has the same hash code.
     */
    @Override
    public int hashCode() {
        return "GoodAnimPart".hashCode();
    }
}
