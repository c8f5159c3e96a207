/*
 * Sprays bursts of seven gold flakes around the touch point, which drift, spin, grow, flash and
 * fade. The constructor loads seven shared static bitmaps and, when the last one is present,
 * replaces each of the first six with a mutable copy that has the last bitmap drawn blurred at its
 * centre as a glow. onTouch spawns a burst on the first touch and whenever more than duration/60
 * time units have passed. addAnimImage picks one of those six glowing images, so the seventh
 * serves only as the glow source. onRelease recycles all seven bitmaps when delCreateObjectRecord
 * returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class GoldSnowAnimPart extends AbsTouchAnimPart {
    /**
     * Indices 0 to 5 are particle images, and the last entry is used only as the glow drawn into
     * the others.
     */
    private  static String[] paths={
            "touchanim/goldsnow/01.webp",
            "touchanim/goldsnow/02.webp",
            "touchanim/goldsnow/01.webp",
            "touchanim/goldsnow/02.webp",
            "touchanim/goldsnow/03.webp",
            "touchanim/goldsnow/04.webp",

            "touchanim/colorstar/03.webp",
    };
    /**
     * Static and shared across instances, with nulls before loading and after release.
     */
    private  static Bitmap[] bmps=new Bitmap[paths.length];
    public GoldSnowAnimPart(Context context,long duration) {
        super(context, duration);
        if(addCreateObjectRecord(GoldSnowAnimPart.class)){
            for (int i = 0; i <paths.length ; i++) {
                // Each store into the shared array is done while holding its monitor.
                synchronized (bmps) {
                    bmps[i] = BitmapLoader.loadAssetBitmap(context.getResources(), paths[i]);
                }
            }
            //加模糊光圈
            if(paths.length>4&&bmps[paths.length-1]!=null){
                for (int i = 0; i <paths.length-1 ; i++) {
                    // A mutable ARGB_8888 copy is needed so the Canvas can draw onto it, and the
                    // copy then replaces the slot.
                    Bitmap bitmap=bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                    if(bitmap!=null){
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
                        // The glow covers the centred half-size rectangle: for a 100x80 bitmap,
                        // left = (100-50)/2 = 25 and top = (80-40)/2 = 20, giving dst 25..75 by
                        // 20..60, blurred with radius 50.
                        int left=(canvas.getWidth()-canvas.getWidth()/2)/2;
                        int top=(canvas.getHeight()-canvas.getHeight()/2)/2;
                        Rect src = new Rect(0,0,bmps[paths.length-1].getWidth(),bmps[paths.length-1].getHeight());//图片
                        RectF dst = new RectF(left,top,left+canvas.getWidth()/2,top+canvas.getHeight()/2);//位置
                        canvas.drawBitmap(bmps[paths.length-1], src, dst, paint);
                        bmps[i]=bitmap;
                    }


                }
            }
        }
    }
    @Override
    protected void onTouch(float x, float y, long time) {

        if(isFirst){
            for (int i = 0; i <7 ; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // With duration 6000 a new burst needs a gap above 100 time units.
        if(Math.abs(time-lastAddTime)>duration/60){
            for (int i = 0; i <7 ; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldSnowAnimPart.class)) {

            // Recycles all seven bitmaps, including the glow source and the glowing copies, and
            // then nulls every slot.
            for (Bitmap b : bmps) {
                if (b != null&&!b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }

        }
    }

    private void addAnimImage(float x, float y, long time) {
        if(bmps==null) return;
        AnimImage ai=new AnimImage(context);
        List<Bitmap> images=new ArrayList<Bitmap>();
        // The bound of 6 picks indices 0..5 and never the glow source at index 6.
        int strIndex=random.nextInt(6);

        images.add(bmps[strIndex]);
        ai.setImages(images);
        long animStart=0;
        long animStop=0;
        // nextInt needs a positive bound, so duration must be at least 60.
        animStart=time +random.nextInt((int)duration/60);
        // The lifetime is duration plus 101..200, because (nextInt(100)-200) is -200..-101 and is
        // subtracted.
        animStop=duration+animStart-(random.nextInt(100)-200);
        // endTime is absolute, hence the startTime offset, and it only grows.
        if(endTime<animStop+startTime){
            endTime=animStop+startTime;
        }
        long leftTime=animStop-animStart;


        ai.setStartTime(animStart);
        ai.setEndTime(animStop);
        int offsetRange=getIValueFromRelative(10);
        int showWidth;
        // Indices 4 and 5 are drawn at 20..29 relative units wide, and the rest at 10..14.
        if(strIndex==4||strIndex==5){
            showWidth= getIValueFromRelative(20)+random.nextInt(getIValueFromRelative(10));
        }else {
            showWidth= getIValueFromRelative(10)+random.nextInt(getIValueFromRelative(5));
        }

        int showHeight=Math.round(showWidth/ai.getWhScale());
        // The random offset of 0..offsetRange-1 only shifts the flake right and down from centre.
        ai.setX(random.nextInt(offsetRange)+x-showWidth/2);
        ai.setY(random.nextInt(offsetRange)+y-showHeight/2);
        ai.setShowWidth(showWidth);
        List<ValueAnimator> anims=new ArrayList<ValueAnimator>();

         // The fixed hex color is split into three two-digit bytes and scaled to 0..1 for the
         // tint.
         int r=Integer.valueOf("FEE253".substring(0,2), 16);
            int g=Integer.valueOf("FEE253".substring(2,4), 16);
            int b=Integer.valueOf("FEE253".substring(4,6), 16);
            ai.setRGB(r / 255.0f, g / 255.0f, b / 255.0f);

        if(strIndex==4||strIndex==5){
            // The large flakes grow by a random 0..29 relative units plus twice offsetRange, while
            // the small ones grow by 0..4.
            ObjectAnimator anim5=ObjectAnimator.ofFloat(ai,"showWidth",
                    new float[]{showWidth,showWidth+getIValueFromRelative(random.nextInt(30))+offsetRange* 2});
            setAnim(anim5,leftTime);
            anims.add(anim5);
        }else {
            ObjectAnimator anim5=ObjectAnimator.ofFloat(ai,"showWidth",
                    new float[]{showWidth,showWidth+getIValueFromRelative(random.nextInt(5))});
            setAnim(anim5,leftTime);
            anims.add(anim5);
        }

        // Vertical and horizontal drift are each -50..+49 relative units, and both decelerate.
        ObjectAnimator a2= ObjectAnimator.ofFloat(ai, "y", new float[]{ai.getY(),
                ai.getY()-getIValueFromRelative(50)+random.nextInt(getIValueFromRelative(100))});
        a2.setDuration(leftTime);
        a2.setInterpolator(new DecelerateInterpolator());
        a2.setRepeatCount(0);
        anims.add(a2);

        ObjectAnimator a22= ObjectAnimator.ofFloat(ai, "x", new float[]{ai.getX(),
                ai.getX()-getIValueFromRelative(50)+random.nextInt(getIValueFromRelative(100))});
        a22.setDuration(leftTime);
        a22.setInterpolator(new DecelerateInterpolator());
        a22.setRepeatCount(0);
        anims.add(a22);

        ObjectAnimator ar;
        // isRet 0..2 picks increasing rotation with a 1-in-3 chance and decreasing rotation
        // otherwise, and it also chooses the yScale branch below.
        int isRet=random.nextInt(3);
        if (isRet==0) {
            ar = ObjectAnimator.ofFloat(ai, "rotate", new float[]{0,  360});
        } else {
            ar = ObjectAnimator.ofFloat(ai, "rotate", new float[]{360,0});
        }
        // A turn takes the lifetime minus 0..199 and restarts, so most flakes make just under one
        // full turn before they end.
        long leftTime2=leftTime-random.nextInt(Math.round(200));
        ar.setDuration(leftTime2);
        ar.setInterpolator(new LinearInterpolator());
        ar.setRepeatCount(ValueAnimator.INFINITE);
        ar.setRepeatMode(ValueAnimator.RESTART);
        anims.add(ar);

        // Only indices 4 and 5 get the flip: isRet 0 squashes from 0.1 to 1, isRet 1 runs from 1
        // to 0.1, and isRet 2 adds no flip.
        if(strIndex>=4){
            //  2d转3d
            ObjectAnimator a5 = null;
            if (isRet == 0) {
                a5 = ObjectAnimator.ofFloat(ai, "yScale", new float[]{0.1f, 1});
            } else if (isRet == 1) {
                 a5 = ObjectAnimator.ofFloat(ai, "yScale", new float[]{1,0.1f});
            }
            if(a5!=null){
                // The flip period is leftTime/10 plus up to leftTime/10-1, so a 1200-unit life
                // flips every 120..239 units, reversing each cycle.
                a5.setDuration(leftTime/10+random.nextInt((int)leftTime/10));
                a5.setInterpolator(new LinearInterpolator());
                a5.setRepeatCount(ValueAnimator.INFINITE);
                a5.setRepeatMode(ValueAnimator.REVERSE);
                anims.add(a5);
            }
        }
        //渐变
        ObjectAnimator anim=ObjectAnimator.ofInt(ai, "alpha",new int[]{255,250,240,0});
        setAnim(anim,leftTime);
        anims.add(anim);

        // Brightness rises from 50 to 90 or 110 over the first third of the lifetime only.
        ObjectAnimator fa=ObjectAnimator.ofInt(ai, "brightness",new int[]{50,(random.nextInt(2) == 0 ? 90: 110)});
        fa.setDuration(leftTime/3);
        fa.setInterpolator(new LinearInterpolator());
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
        return "GoldSnowAnimPart".hashCode();
    }
}
