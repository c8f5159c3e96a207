/*
 * Spawns falling leaf sprites along a touch track. onTouch throttles spawning, and addAnimImage
 * builds each sprite with a random leaf, a curved drop path and an alpha envelope. It then adds
 * the sprite to animImages and pushes endTime out so the part lasts until its last sprite ends.
 * The bitmaps are static and shared by every instance, loaded and recycled according to the
 * create/delete record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LeafageAnimPart extends AbsTouchAnimPart {
    private static String[] paths={
            "touchanim/leafage/touch_01.webp",
            "touchanim/leafage/touch_02.webp",
            "touchanim/leafage/touch_03.webp",
            "touchanim/leafage/touch_04.webp",
            "touchanim/leafage/touch_05.webp",
            "touchanim/leafage/touch_06.webp",
            "touchanim/leafage/touch_07.webp",
            "touchanim/leafage/touch_08.webp",
            "touchanim/leafage/touch_09.webp",
            "touchanim/leafage/touch_10.webp",
            "touchanim/leafage/touch_11.webp",
            "touchanim/leafage/touch_12.webp",
            "touchanim/leafage/touch_13.webp",
            "touchanim/leafage/touch_14.webp",
    };
    /**
     * Slots are filled only when addCreateObjectRecord returns true, and nulled in onRelease.
     */
    private static Bitmap[]bmps=new Bitmap[paths.length];

    public LeafageAnimPart(Context context,long starTime){
        super(context,starTime);
        if(addCreateObjectRecord(LeafageAnimPart.class)){
            for(int i=0;i<paths.length;i++) {
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns at once. Later touches spawn only when at least 40 ms separate
        // them from the last spawn, in either direction because of Math.abs.
        if(isFirst){
            addAnimImage(x,y,time-startTime);
            isFirst=false;
            lastAddTime=time;
        }
        if(Math.abs(time-lastAddTime)>=40){
            addAnimImage(x,y,time-startTime);
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(LeafageAnimPart.class)){
            for(int i=0;i<bmps.length;i++) {
                bmps[i].recycle();
                bmps[i]=null;
            }
        }
    }

    private void addAnimImage(float x,float y,long startTime){
        if(bmps!=null){
            int index=random.nextInt(bmps.length);
            final AnimImage animImage=new AnimImage(context);
            List<Bitmap> bs=new ArrayList<Bitmap>();
            bs.add(bmps[index]);
            animImage.setImages(bs);
            animImage.setAlpha(255);
            // The sprite's relative end is 1.5 × duration after its start; with duration 1000 and
            // a touch 200 ms in, it ends at 1700, while its animators run a fixed 2300 ms.
            long et=startTime+duration+duration/2;
            if(endTime<this.startTime+et){
                endTime=this.startTime+et;
            }
            animImage.setStartTime(startTime);
            animImage.setEndTime(et);
            animImage.setShowWidth(getIValueFromRelative(50));
            List<ValueAnimator>animators=new ArrayList<>();

            // Jitters x by about ±canvasWidth/6. nextInt needs a positive bound, so canvasWidth
            // must be at least 3. Example: canvasWidth 900 and x 400 give x2 in 250..549.
            float x2=(x)+(random.nextInt((int)(canvasWidth/3))-canvasWidth/6);
            float x3;
            float y3;
            // One draw in five (value 1 of 0..4) tilts the leaf and sends it 0.7 canvas widths
            // right and further down. Otherwise it drifts left with a vertical spread of
            // ±canvasWidth/4.
            if(random.nextInt(5)==1){
                animImage.setRotate(315f);
                x3=x2+canvasWidth*0.7f;
                y3=canvasWidth+y+random.nextInt((int)(canvasWidth/2));
            }else{
                x3=x2-canvasWidth*0.7f;
                y3=canvasWidth+y+(random.nextInt((int)(canvasWidth/2))-canvasWidth/4);
            }
            final Path path=new Path();
            path.moveTo(x2, y);
            path.quadTo(x2/2, getFValueFromRelative(500)+y3 / 2, x3, y3);
            final PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, false);

            // Animates distance along the curve instead of x/y; getPosTan turns each distance into
            // a point.
            ValueAnimator valueAnimator=ValueAnimator.ofFloat(0,pathMeasure.getLength());
            setAnim(valueAnimator, 2300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float h = (float) animation.getAnimatedValue();
                    float[] pos = new float[2];
                    pathMeasure.getPosTan(h,pos,null);
                    animImage.setX(pos[0]);
                    animImage.setY(pos[1]);
                }
            });

            // Nine evenly spaced keyframes over 2300 ms fade in during the first 287.5 ms and
            // hold. They fade out between 1725 and 2012.5 ms, then stay at zero.
            ObjectAnimator alpha=ObjectAnimator.ofInt(animImage,"alpha",new int[]{0,255,255, 255, 255, 255, 255, 0, 0});
            setAnim(alpha, 2300);
            animators.add(alpha);

            animators.add(valueAnimator);
            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator animator, long d) {
        animator.setDuration(d);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Java picks this overload for the plain ValueAnimator, so the path eases in and out. The
     * ObjectAnimator alpha binds to the decelerate overload above.
     */
    private void setAnim(ValueAnimator animator, long d) {
        animator.setDuration(d);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Hash of a fixed string, so all instances hash equally.
     */
    @Override
    public int hashCode() {
        return "FireworksAnimPart".hashCode();
    }
}
