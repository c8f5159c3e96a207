/*
 * Drops flower sprites along a touch track, at most one per 100 ms of touch time. Each flower has
 * a random image from the shared static set and is centered on the touch point. Its alpha rises
 * over 600 ms, then holds before fading near the end of a lifetime of 1.5 × duration. endTime is
 * pushed out to cover the latest flower, and onRelease recycles the set.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class MotherFlowerAnimPart extends AbsTouchAnimPart {
    private static String[] paths={
            "touchanim/motherflower/01.webp",
            "touchanim/motherflower/02.webp",
            "touchanim/motherflower/03.webp",
            "touchanim/motherflower/06.webp",
            "touchanim/motherflower/04.png",
            "touchanim/motherflower/05.png",
    };
    private static Bitmap[]bmps=new Bitmap[paths.length];

    public MotherFlowerAnimPart(Context context, long starTime){
        super(context,starTime);
        if(addCreateObjectRecord(MotherFlowerAnimPart.class)){
            for(int i=0;i<paths.length;i++) {
                bmps[i]= BitmapLoader.getImageFromAssets(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            addAnimImage(x,y,time-startTime,0);
            isFirst=false;
            lastAddTime=time;
        }
        // Every call from onTouch passes type 0, so flowers are centered on the touch point.
        if(Math.abs(time-lastAddTime)>=100){
            addAnimImage(x,y,time-startTime,0);
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        // Only when the delete record returns true are the shared bitmaps recycled and nulled.
        if(delCreateObjectRecord(MotherFlowerAnimPart.class)){
            for (Bitmap b : bmps) {
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                    Log.i("MyData"," mother flower onRelease ");
                }
            }
            for(int i=0;i<bmps.length;i++) {
                bmps[i]=null;
            }
            Log.i("MyData"," mother flower onRelease ");
        }
    }

    private void addAnimImage(float x,float y,long startTime,int type){
        if(bmps!=null){
            AnimImage animImage=new AnimImage(context);
            List<Bitmap> bs=new ArrayList<Bitmap>();
            bs.add(bmps[random.nextInt(bmps.length)]);
            animImage.setImages(bs);

            // Lifetime is 1.5 × duration: et first serves as an absolute end for endTime, then
            // becomes a length. Duration 1000 gives 1500.
            long et=startTime+duration+duration/2;
            if(endTime<this.startTime+et){
                endTime=this.startTime+et;
            }
            et=et-startTime;

            animImage.setStartTime(startTime);
            animImage.setEndTime(startTime+et);
            // Display width is the bitmap's pixel width passed through getIValueFromRelative.
            int w=getIValueFromRelative(bs.get(0).getWidth());
            int h=Math.round(w/animImage.getWhScale());
            if(type==0){
                animImage.setX(x - w / 2);
                animImage.setY(y - h / 2);
            }else {
                // For any nonzero type, each axis is either nudged by 1 or pulled back by 130..149
                // relative units, chosen at random.
                animImage.setX(x-w/2+(random.nextBoolean()?1:getIValueFromRelative(random.nextInt(20)+130)*-1));
                animImage.setY(y - h / 2+(random.nextBoolean()?1:getIValueFromRelative(random.nextInt(20)+130)*-1));
            }
            animImage.setShowWidth(w);

            List<ValueAnimator>animators=new ArrayList<>();

            // Eleven keyframes over et − 600 hold full opacity and fade only in the last tenth.
            // With duration 1000, that is 900 ms, fading over the final 90 ms. The duration must
            // be at least 400, or setDuration gets a negative value.
            ObjectAnimator alpha2=ObjectAnimator.ofInt(animImage,"alpha",new int[]{255,255,255,255,255,255,255,255,255,255,0});
            setAnim(alpha2, et - 600);
            ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
            setAnim(alpha, 600);
            // Runs the 600 ms fade-in first, then the hold-and-fade stage.
            animators.add(new LinearPlayAnimator(alpha, alpha2));
            animImage.setAnimators(animators);

            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator animator, long d) {
        animator.setDuration(d);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "rose".hashCode();
    }
}
