/*
 * Spawns bursts of randomly chosen sprites around a touch point. Each sprite grows, drifts
 * sideways and upward, and fades over a randomized lifetime. onTouch throttles touches and calls
 * addAnimImage, which builds one AnimImage with its bitmap, timing, start position and five linear
 * animators, then appends it to the inherited animImages list. The bitmaps are held in static
 * arrays shared by every instance. They are loaded in the instance initializer and recycled in
 * onRelease, each step gated by the base class's create and delete record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class EasterEggAnimPart extends AbsTouchAnimPart {
    public EasterEggAnimPart(Context context,long startTime) {
        super(context,startTime);
    }

    /**
     * Both arrays are static, so all instances share the same paths and decoded bitmaps, and
     * recycling them in onRelease affects every instance.
     */
    private static  String[] paths=new String[14];
    private static Bitmap[] bmps=new Bitmap[paths.length];
    {
        int i=0;
        for (i = 0; i < 9; i++) {
            paths[i]="touchanim/easter_egg/0"+(i+1)+".webp";
        }
        for (i= 9; i < 14; i++) {
            paths[i]="touchanim/easter_egg/"+(i+1)+".webp";
        }
        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise the static
        // array is left as it is.
        if(addCreateObjectRecord(EasterEggAnimPart.class)){
            for (int j = 0; j < paths.length; j++) {
                bmps[j]=getImageFromAssets(paths[j]);
            }
        }
    }
    @Override
    protected void onTouch(float touchX, float touchY,long touchTime) {
        // The first touch always adds four sprites. Later touches add four more only when more
        // than duration/4 has passed since the last batch. Math.abs keeps the gap test working
        // even if touchTime goes backwards.
        if(isFirst){
            for (int i = 0; i <4 ; i++) {
                addAnimImage(touchX,touchY,touchTime-startTime);
            }
            isFirst=false;
            lastAddTime=touchTime;
        }else{
            if(Math.abs(touchTime-lastAddTime)>duration/4){
                for (int i = 0; i <4 ; i++) {
                    addAnimImage(touchX,touchY,touchTime-startTime);
                }
                lastAddTime=touchTime;
            }
        }
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled only when delCreateObjectRecord returns true. The slots
        // are then nulled, so later reads see null instead of a recycled bitmap.
        if(delCreateObjectRecord(EasterEggAnimPart.class)){
            //清空资源
            for(Bitmap bm:bmps){
                if(bm!=null&&!bm.isRecycled()){
                    bm.recycle();
                }
            }
            for (int j = 0; j < bmps.length; j++) {
                bmps[j]=null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash code, derived from a fixed string.
        return "EasterEggAnimPart".hashCode();
    }
    private void addAnimImage(float touchX, float touchY, long currentTime){
        if(bmps==null){return;}
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmapList=new ArrayList<>();
        int pos=random.nextInt(bmps.length);
        bitmapList.add(bmps[pos]);
        animImage.setImages(bitmapList);
        // Times here are relative to startTime, because currentTime is touchTime-startTime. With
        // duration 2000, startW lies in currentTime..currentTime+499 and endW =
        // startW+2000+[0,1999]+1000, so the lifetime tr runs from 3000 to 4999. nextInt needs a
        // positive bound, so duration must be at least 4.
        long startW=random.nextInt((int) duration/4)+currentTime;
        long endW=duration+startW+random.nextInt((int) duration)+duration/2;
        // endTime is absolute, so the relative endW is shifted by startTime. It only grows,
        // tracking the latest end of any sprite added so far.
        if(endTime<startTime+endW){
            endTime=startTime+endW;
        }
        long tr = endW - startW;
        animImage.setStartTime(startW);
        animImage.setEndTime(endW);
        animImage.setAlpha(255);
        int showW = getIValueFromRelative(60+random.nextInt(20));
        int showH=Math.round(showW/animImage.getWhScale());
        // The spawn box reaches 60 relative units on each side of the touch and is clipped to the
        // canvas.
        float showX1=touchX-getFValueFromRelative(60);
        float showX2=touchX+getFValueFromRelative(60);
        float showY1=touchY-getFValueFromRelative(60);
        float showY2=touchY+getFValueFromRelative(60);
        if(showX1<0){
            showX1=0;
        }
        if(showX2>canvasWidth){
            showX2=canvasWidth;
        }
        if(showY1<0){
            showY1=0;
        }
        if(showY2>canvasHeight){
            showY2=canvasHeight;
        }
        int crange=(int)(showX2-showX1);
        // A box clipped to nothing would give nextInt a zero or negative bound and throw, so a
        // width or height under 1 falls back to 10.
        if(crange<1){
            crange=10;
        }
        int hrange=(int)(showY2-showY1);
        if(hrange<1){
            hrange=10;
        }
        // Picks a random point in the box and shifts it by half the sprite size, so that point
        // becomes the sprite's centre.
        animImage.setX(showX1+random.nextInt(crange)-showW/2);
        animImage.setY(showY1+random.nextInt(hrange)-showH/2);
        animImage.setShowWidth(showW);
        List<ValueAnimator> animators=new ArrayList<>();
        // Horizontal drift is 50..219 relative units with a random sign. The vertical move is
        // 230..379 units with a negative sign, so y decreases over the lifetime.
        double distanceX=getIValueFromRelative( random.nextInt(170)+50);
        //y轴移动
        double moveY=-getIValueFromRelative(230+random.nextInt(150));
        double moveX=distanceX*(random.nextInt(2)==0?-1:1);
        // The start and end x/y values are read from the position just set, so the movement is
        // relative to the spawn point. Scale grows from 0.4 to 1 on both axes.
        ObjectAnimator  iAnim= ObjectAnimator.ofFloat(animImage, "xScale", 0.4f,1.0f);
        setAnim(iAnim,tr);
        animators.add(iAnim);
        ObjectAnimator  iAnimy= ObjectAnimator.ofFloat(animImage, "yScale", 0.4f,1.0f);
        setAnim(iAnimy,tr);
        animators.add(iAnimy);
        ObjectAnimator  iAnimx= ObjectAnimator.ofFloat(animImage, "x",animImage.getX(),animImage.getX()+Math.round(moveX));
        setAnim(iAnimx,tr);
        animators.add(iAnimx);
        ObjectAnimator  iAni= ObjectAnimator.ofFloat(animImage, "y",animImage.getY(),animImage.getY()+Math.round(moveY));
        setAnim(iAni,tr);
        animators.add(iAni);
        // The five keyframes are spread evenly, so alpha eases from 255 to 220 over three quarters
        // of tr and falls to 10 in the final quarter.
        ObjectAnimator  alphaAnim= ObjectAnimator.ofInt(animImage, "alpha", 255,240,230,220,10);
        setAnim(alphaAnim,tr);
        animators.add(alphaAnim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Common setup for every animator: the same length as the sprite's lifetime, constant speed,
     * played once.
     */
    private void setAnim(ObjectAnimator anim,long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }
}
