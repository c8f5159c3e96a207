/*
 * Emits single sprites that cycle through four images in a fixed order. Each starts centred on the
 * touch, shrinks, slides off in a random direction and fades out. onTouch throttles touches to one
 * sprite per duration/10 and hands each to addAnimImage, which builds the AnimImage and its linear
 * animators and appends it to the inherited animImages list. The four bitmaps sit in static arrays
 * shared by all instances; they are loaded in the constructor and recycled in onRelease, behind
 * the base class's create and delete record calls.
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

public class EighteenAnimPart extends AbsTouchAnimPart {
    private static  String[] paths={"touchanim/eighteen/01.png","touchanim/eighteen/02.png","touchanim/eighteen/03.png","touchanim/eighteen/04.png"};
    private static Bitmap[] bmps=new Bitmap[paths.length];
    /**
     * Index of the next image to use. addAnimImage advances it 0,1,2,3 and wraps back to 0,
     * separately for each instance.
     */
    private int  flag=0;
    public EighteenAnimPart(Context context,long startime) {
        super(context,startime);
        // Bitmaps are loaded here, after super, only when addCreateObjectRecord returns true.
        if (addCreateObjectRecord(EighteenAnimPart.class)) {
            for (int j = 0; j < paths.length; j++) {
                bmps[j]= BitmapLoader.loadFromAssets(context.getResources(),paths[j]);
            }
        }
    }

    @Override
    protected void onTouch(float touchX, float touchY,long touchTime) {

        // The first touch always adds one sprite; later touches add one only after more than
        // duration/10 since the last add.
        if(isFirst){
            for (int i = 0; i <1; i++) {
                addAnimImage(touchX,touchY,touchTime-startTime);
            }
            isFirst=false;
            lastAddTime=touchTime;
        }else{
            if(Math.abs(touchTime-lastAddTime)>duration/10){
                for (int i = 0; i <1 ; i++) {
                    addAnimImage(touchX,touchY,touchTime-startTime);
                }
                lastAddTime=touchTime;
            }
        }
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled only when delCreateObjectRecord returns true, and their
        // slots are then nulled.
        if(delCreateObjectRecord(EighteenAnimPart.class)){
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
        return "eighteen".hashCode();
    }

    private void addAnimImage(float touchX, float touchY, long currentTime){
        if(bmps==null){return;}
        AnimImage animImage=new AnimImage(context);
        int pos=0;
        // Round-robin image choice: four calls in a row use images 0, 1, 2 and 3.
        if(flag==0){
            pos=0;
            flag=1;
        }else if(flag==1){
            pos=1;
            flag=2;
        }else  if(flag==2){
            pos=2;
            flag=3;
        }
        else  if(flag==3){
            pos=3;
            flag=0;
        }
        List<Bitmap> bitmapList=new ArrayList<>();
        bitmapList.add(bmps[pos]);
        animImage.setImages(bitmapList);
        // The start jitter is below duration/16, so duration must be at least 16 for nextInt to
        // get a positive bound. With duration 1600, startW is currentTime+0..99 and tr ranges from
        // 2400 to 3999.
        long startW=random.nextInt((int) duration/16)+currentTime;
        long endW=duration+startW+random.nextInt((int) duration)+duration/2;
        // Raises the absolute endTime to cover this sprite's end.
        if(endTime<startTime+endW){
            endTime=startTime+endW;
        }
        long tr = endW - startW;
        animImage.setStartTime(startW);
        animImage.setEndTime(endW);
        animImage.setAlpha(255);
        // Width depends on the image: 81, 85 and 51 relative units for images 0-2, while image 3
        // keeps 95.
        int showW=getIValueFromRelative(95);
        if(pos==0){
            showW=getIValueFromRelative(81);
        }else if(pos==1){
            showW=getIValueFromRelative(85);
        }
        else if(pos==2){
            showW=getIValueFromRelative(51);
        }
        int showH=Math.round(showW/animImage.getWhScale());
        // Centred exactly on the touch point, with no jitter.
        animImage.setX(touchX-showW/2);
        animImage.setY(touchY-showH/2);
        animImage.setShowWidth(showW);
        List<ValueAnimator> animators=new ArrayList<>();
        //关闭
        ObjectAnimator  anim= ObjectAnimator.ofFloat(animImage, "showWidth",showW,getIValueFromRelative(10));
        setAnim(anim,tr);
        animators.add(anim);
        //整体移动
        //随机角度
        int arc= random.nextInt(getIValueFromRelative(90));
        int d= getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));
        // Angle arc, in degrees, and distance d give a vector in the first quadrant. The two
        // random sign flips below then pick any of the four quadrants. For arc 30 and d 150, moveX
        // is about 129.9 and moveY is 75 before the flips.
        double moveX= Math.cos(Math.toRadians(arc))*d;
        double moveY= Math.sin(Math.toRadians(arc))*d;
        moveX *=(random.nextInt(2)==0?-1:1);
        moveY *=(random.nextInt(2)==0?-1:1);

        ObjectAnimator  iAnimx= ObjectAnimator.ofFloat(animImage, "x",animImage.getX(),animImage.getX()+Math.round(moveX));
        setAnim(iAnimx,tr);
        animators.add(iAnimx);
        ObjectAnimator  iAnimy= ObjectAnimator.ofFloat(animImage, "y",animImage.getY(),animImage.getY()+Math.round(moveY));
        setAnim(iAnimy,tr);
        animators.add(iAnimy);
        // Alpha starts at 220 rather than the 255 set above, and falls linearly to 0.
        ObjectAnimator  alphaAnim= ObjectAnimator.ofInt(animImage, "alpha", 220,0);
        setAnim(alphaAnim,tr);
        animators.add(alphaAnim);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim,long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }
}
