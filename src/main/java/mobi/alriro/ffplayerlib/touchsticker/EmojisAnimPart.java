/*
 * Releases emoji sprites from the touch point that grow, spin continuously, rise a long way with
 * random sideways drift, and fade out. onTouch adds one sprite at most every 60 time units through
 * addStarAnim. addStarAnim sets the AnimImage's bitmap, timing, size, position and animators, then
 * appends it to the inherited animImages list. The five bitmaps are static and shared; they are
 * decoded in the instance initializer and recycled in onRelease, each step gated by the base
 * class's create and delete record calls.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class EmojisAnimPart extends AbsTouchAnimPart {
    public EmojisAnimPart(Context context,long startTime) {
        super(context,startTime);
    }
    private PointF lastPoint;

    private static  String[] paths={"touchanim/amojis/01.webp","touchanim/amojis/02.webp","touchanim/amojis/03.webp","touchanim/amojis/04.webp","touchanim/amojis/05.webp"};
    private static Bitmap[] bmps=new Bitmap[paths.length];

    {
        // The instance initializer runs after super(context,startTime); bitmaps are decoded only
        // when addCreateObjectRecord returns true.
        if(addCreateObjectRecord(EmojisAnimPart.class)){
            for (int i = 0; i <paths.length ; i++) {
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }

    }

    @Override
    protected void onTouch(float touchX, float touchY,long touchTime) {
        // On the first touch lastAddTime becomes touchTime, so the check below sees a gap of 0 and
        // adds nothing more. After that, a touch adds a sprite only when at least 60 units have
        // passed.
        if(isFirst){
            addStarAnim(touchX,touchY,touchTime-startTime);
            isFirst=false;
            lastAddTime=touchTime;
        }
        if(Math.abs(touchTime-lastAddTime)>=60){
            addStarAnim(touchX,touchY,touchTime-startTime);
            lastAddTime=touchTime;
        }
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled only when delCreateObjectRecord returns true, and their
        // slots are then nulled.
        if(delCreateObjectRecord(EmojisAnimPart.class)){
            //清空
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
        // Every instance gets the same hash code, derived from a fixed string.
        return "gift".hashCode();
    }

    private void addStarAnim(float touchX, float touchY, long currentTime){
        if(bmps==null){return;}
        AnimImage animImage=new AnimImage(context);
        // Image and size are picked independently: sizePos 0-3 maps to widths of 180, 160, 170 and
        // 150 relative units.
        int pos =random.nextInt(bmps.length);
        int sizePos=random.nextInt(4);
        List<Bitmap> bitmapList=new ArrayList<>();
        bitmapList.add(bmps[pos]);
        animImage.setImages(bitmapList);
        // startW jitters by 0..99 units, and endW adds duration plus 0..2*duration-1. With
        // duration 1000, the lifetime tr is 1000..2999.
        long startW=random.nextInt(100)+currentTime;
        long endW=duration+startW+random.nextInt((int)duration*2);
        // Raises the absolute endTime to the latest sprite end seen so far.
        if(endTime<startTime+endW){
            endTime=startTime+endW;
        }
        long tr = endW - startW;
        animImage.setStartTime(startW);
        animImage.setEndTime(endW);
        animImage.setAlpha(255);
        int showW=getIValueFromRelative(220);
        if(sizePos==0){
            showW=getIValueFromRelative(180);
        }else if(sizePos==1){
            showW=getIValueFromRelative(160);
        }else if(sizePos==2){
            showW=getIValueFromRelative(170);
        }else if(sizePos==3){
            showW=getIValueFromRelative(150);
        }
        // Height comes from the full width and is used to centre the start position, even though
        // the width animates up from a quarter of it.
        int showH=Math.round(showW/animImage.getWhScale());
        animImage.setShowWidth(showW);
        List<ValueAnimator> animators=new ArrayList<>();

        //y轴移动
        double moveY= getIValueFromRelative(900);
        // The start point is the touch, centred on the sprite, plus 0..xran-1 relative units of
        // jitter on each axis; xran must be positive for nextInt.
        int xran=getIValueFromRelative(20);
        animImage.setX(touchX-showW/2+random.nextInt(xran));
        animImage.setY(touchY-showH/2+random.nextInt(xran));
        // x ends anywhere from 500 relative units left of the start to just under 500 right; y
        // decreases by 900 units.
        ObjectAnimator iAnimx= ObjectAnimator.ofFloat(animImage, "x",animImage.getX(),animImage.getX()-getIValueFromRelative(500)+random.nextInt(getIValueFromRelative(1000)));
        iAnimx.setDuration(tr);
        iAnimx.setInterpolator(new LinearInterpolator());
        iAnimx.setRepeatCount(0);
        animators.add(iAnimx);
        ObjectAnimator iAni= ObjectAnimator.ofFloat(animImage, "y",animImage.getY(),animImage.getY()-Math.round(moveY));
        iAni.setDuration(tr);
        iAni.setInterpolator(new LinearInterpolator());
        iAni.setRepeatCount(0);
        animators.add(iAni);
        // Width passes through a quarter, two thirds, four fifths and the full value on a
        // decelerating curve, so it grows fast and then settles.
        ObjectAnimator anim= ObjectAnimator.ofFloat(animImage, "showWidth",showW/4,showW*2/3f,showW*4/5f,showW);
        anim.setDuration(tr);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
        animators.add(anim);

            ObjectAnimator ianim;
            // Spin direction is random. One turn takes tr*2 plus up to 199 units and repeats
            // indefinitely, so within the lifetime tr the sprite turns just under half a turn.
            if(random.nextInt(2)==0){
                ianim= ObjectAnimator.ofFloat(animImage, "rotate",0,360);
            }else{
                ianim= ObjectAnimator.ofFloat(animImage, "rotate",360,0);
            }
            ianim.setDuration(tr*2+random.nextInt(Math.round(200)));
            ianim.setInterpolator(new LinearInterpolator());
            ianim.setRepeatCount(ValueAnimator.INFINITE);
            ianim.setRepeatMode(ValueAnimator.RESTART);
            animators.add(ianim);

        // Eight evenly spaced keyframes give a slight flicker between 255 and 250, then a fade to
        // 0 in the last stretch.
        ObjectAnimator  alphaAnim= ObjectAnimator.ofInt(animImage, "alpha", 255,250,255,250,255,240,200,0);
        alphaAnim.setDuration(tr);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(0);
        animators.add(alphaAnim);
        animImage.setAnimators(animators);
        animImages.add(animImage);


    }
}
