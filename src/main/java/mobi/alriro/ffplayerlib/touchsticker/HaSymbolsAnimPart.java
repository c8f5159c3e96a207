/*
 * Scatters images from one shared bitmap around a touch point. Each image is tilted, placed at
 * random and drifted further out while it shrinks and fades. The constructor loads the static
 * bitmap only when addCreateObjectRecord returns true, and onRelease frees it only when
 * delCreateObjectRecord returns true. onTouch adds one image on the first touch and then four at a
 * time, at most once per quarter of duration. addAnimImage derives each image's timing, start box,
 * offset and animators, then appends it to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**"Ha"文字符号动画
 *
 */
public class HaSymbolsAnimPart extends AbsTouchAnimPart {

    private static Bitmap bmps;

    public HaSymbolsAnimPart(Context context, long endTime) {
        super(context, endTime);
        if (addCreateObjectRecord(HaSymbolsAnimPart.class)) {
            bmps=getImageFromAssets("touchanim/literalsymbols/Ha.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            for(int i=0;i<1;i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }

        if(Math.abs(time-lastAddTime)>duration/4){
            for(int i=0;i<4;i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        // The field is nulled whenever the record is removed, even if the bitmap was already
        // recycled, so later calls to addAnimImage stop early.
        if (delCreateObjectRecord(HaSymbolsAnimPart.class)) {
            if(bmps!=null&&!bmps.isRecycled()) bmps.recycle();
            bmps=null;
        }
    }

    private void addAnimImage(float x, float y, long starttime) {
        if (bmps == null) return;
        AnimImage img = new AnimImage(context);

        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bmps);
        img.setImages(imgs);

        // random.nextInt needs a positive bound, so duration must be at least 4. The timing
        // matches GoodAnimPart: with duration 1000 the life is 1500..2499 ms.
        long stime = starttime + random.nextInt((int) duration / 4);
        long etime = stime + duration + random.nextInt((int) duration)+duration/2;
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long d = etime - stime;
        img.setStartTime(stime);
        img.setEndTime(etime);

        img.setAlpha(255);

        //设置宽度、x、y
        int w = getIValueFromRelative( 180);
        int h = Math.round(w / img.getWhScale());

        // A box reaching 60 relative units each way from the touch point, clipped to the canvas
        // edges.
        float left=x-getFValueFromRelative(60);
        float right=x+getFValueFromRelative(60);
        float top=y-getFValueFromRelative(60);
        float bottom=y+getFValueFromRelative(60);
        if(left<0){
            left=0;
        }
        if(right>canvasWidth){
            right=canvasWidth;
        }
        if(top<0){
            top=0;
        }
        if(bottom>canvasHeight){
            bottom=canvasHeight;
        }
        int width = (int)(right-left);
        // random.nextInt below needs a bound of at least 1, so a box clipped to nothing falls back
        // to 10.
        if(width<1){
            width=10;
        }
        int height = (int)(bottom-top);
        if(height<1){
            height=10;
        }

        // The tilt is fixed at -60..59 degrees for the whole life of the image.
        img.setRotate(random.nextInt(120)-60);
        img.setShowWidth(random.nextInt(w/2));

        List<ValueAnimator> anims = new ArrayList<>();

        // The scale and width animators run for duration, while the position and alpha animators
        // run for d, the full life of the image.
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(img, "xScale", 1f, 0.7f);
        setAnim(anim0, duration);
        anims.add(anim0);

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(img, "yScale", 1f, 0.7f);
        setAnim(anim1, duration);
        anims.add(anim1);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(img, "showWidth", w, getIValueFromRelative(80));
        setAnim(anim2, duration);
        anims.add(anim2);

        // An angle of 0..179 degrees with random sign flips; the distance is 120..179 relative
        // units.
        int angel= random.nextInt(180);
        int range=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(60));

        double tx=  Math.cos(Math.toRadians(angel))*(range);
        double ty=  Math.sin(Math.toRadians(angel))*(range);

        tx=tx*(random.nextInt(2)==0?-1:1);
        ty=ty*(random.nextInt(2)==0?-1:1);
        // The image starts at a random point in the box, centred by half its size and already
        // shifted by (tx, ty). The animators below add the same offset again, so it ends twice as
        // far out.
        img.setX(left+random.nextInt(width) - w / 2+Math.round(tx));
        img.setY(random.nextInt(height)+top - h / 2+Math.round(ty));

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(img, "x", img.getX(), img.getX() + Math.round(tx));
        setAnim(anim3, d);
        anims.add(anim3);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(img, "y", img.getY(), img.getY() + Math.round(ty));
        setAnim(anim4, d);
        anims.add(anim4);

        // Alpha passes 255, 230, 210, 180 and 10 at evenly spaced points over d, with straight
        // lines between them under the linear interpolator.
        ObjectAnimator anim5 = ObjectAnimator.ofInt(img, "alpha", 255, 230,210, 180,10);
        setAnim(anim5, d);
        anims.add(anim5);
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
        return "HaSymbolsAnimPart".hashCode();
    }
}
