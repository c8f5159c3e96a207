/*
 * Drops single feather sprites near the touch point that drift sideways, rise, stay tilted at a
 * random angle and fade out. onTouch adds one sprite at most every duration/16 through
 * addAnimImage. addAnimImage builds the AnimImage and its animators and appends it to the
 * inherited animImages list. The nine bitmaps are in static arrays shared by all instances; they
 * are decoded in the instance initializer and recycled in onRelease, each step gated by the base
 * class's create and delete record calls.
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

public class FeatherAnimPart extends AbsTouchAnimPart {
    public FeatherAnimPart(Context context,long startTime) {
        super(context,startTime);
    }
    private static  String[] paths={"touchanim/feather/01.png","touchanim/feather/02.png","touchanim/feather/03.png","touchanim/feather/04.png",
            "touchanim/feather/05.png","touchanim/feather/06.png","touchanim/feather/07.png","touchanim/feather/08.png",
            "touchanim/feather/09.png"};
    private static Bitmap[] bmps=new Bitmap[paths.length];

    {
        // The initializer runs after super(...), so context is set. Each slot is written while
        // holding the array's monitor.
        if(addCreateObjectRecord(FeatherAnimPart.class)){
            for (int j = 0; j < paths.length; j++) {
                synchronized (bmps){
                    bmps[j]=BitmapLoader.loadFromAssets(context.getResources(),paths[j]);
                }
            }
        }
    }
    @Override
    protected void onTouch(float touchX, float touchY,long touchTime) {
        // The first touch always adds a sprite; later touches add one only after more than
        // duration/16 since the last add.
        if(isFirst){
            addAnimImage(touchX,touchY,touchTime-startTime);
            isFirst=false;
            lastAddTime=touchTime;
        }else{
            if(Math.abs(touchTime-lastAddTime)>duration/16){
                addAnimImage(touchX,touchY,touchTime-startTime);
                lastAddTime=touchTime;
            }
        }
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled only when delCreateObjectRecord returns true, and their
        // slots are then nulled.
        if(delCreateObjectRecord(FeatherAnimPart.class)){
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
        return "FeatherAnimPart".hashCode();
    }


    private void addAnimImage(float touchX, float touchY, long currentTime){
        if(bmps==null){return;}
        AnimImage animImage=new AnimImage(context);
        // This local list shadows the animImages field, which is why the finished sprite is added
        // through this.animImages at the end.
        List<Bitmap> animImages=new ArrayList<>();
        int pos=random.nextInt(bmps.length);
        animImages.add(bmps[pos]);
        animImage.setImages(animImages);
        // Start jitter is below duration/16, so duration must be at least 16. For pos other than
        // 0, subtracting nextInt(100)-200 adds 101..200: a draw of 50 extends endW by 150.
        long startW=currentTime+random.nextInt((int) duration/16);
        long endW=duration+startW;
        if(pos!=0){
            endW -=(random.nextInt(100) - 200);
        }
        // Raises the absolute endTime to cover this sprite's end.
        if(endTime<startTime+endW){
            endTime=startTime+endW;
        }
        long tr = endW - startW;
        animImage.setStartTime(startW);
        animImage.setEndTime(endW);
        int showW;
        // Width depends on the image: images 1, 3 and 8 get 48 relative units, images 2 and 7 get
        // 60, and the rest get 78.
        if(pos==1||pos==3||pos==8){
            showW=getIValueFromRelative(48);
        }else if(pos==2||pos==7){
            showW=getIValueFromRelative(60);
        }else{
            showW=getIValueFromRelative(78);
        }
        int showH=Math.round(showW/animImage.getWhScale());
        // Adds 0..49 relative units of jitter to the right and down from a start centred on the
        // touch.
        int xran=getIValueFromRelative(50);
        animImage.setX(touchX-showW/2+random.nextInt(xran));
        animImage.setY(touchY-showH/2+random.nextInt(xran));
        animImage.setShowWidth(showW);
        List<ValueAnimator> anims=new ArrayList<>();
        // x moves by -100..99 relative units, and y decreases by 300.
        ObjectAnimator iAnimx= ObjectAnimator.ofFloat(animImage, "x",animImage.getX(),animImage.getX()-getIValueFromRelative(100)+random.nextInt(getIValueFromRelative(200)));
        setAnim(iAnimx,tr);
        anims.add(iAnimx);
        ObjectAnimator iAni= ObjectAnimator.ofFloat(animImage, "y",animImage.getY(),animImage.getY()-getIValueFromRelative(300));
        setAnim(iAni,tr);
        anims.add(iAni);
        ObjectAnimator  alphaAnim= ObjectAnimator.ofInt(animImage, "alpha", 255,250,240,0);
        setAnim(alphaAnim,tr);
        anims.add(alphaAnim);
        int randomLef;
        // Tilt is 30..59 or 210..239 degrees. The start and end values are equal, so the rotate
        // animator holds that fixed angle.
        if(random.nextInt(2)==0) {
            randomLef = 30+random.nextInt(30);
        }else{
            randomLef = 210+random.nextInt(30);
        }
        ObjectAnimator  lefAnim= ObjectAnimator.ofFloat(animImage, "rotate",randomLef,randomLef);
        lefAnim.setDuration(tr);
        lefAnim.setInterpolator(new LinearInterpolator());
        lefAnim.setRepeatCount(1);
        anims.add(lefAnim);
        animImage.setAnimators(anims);
        this.animImages.add(animImage);
    }

    /**
     * Common setup for the movement and fade animators: the sprite's lifetime, constant speed,
     * played once.
     */
    private void setAnim(ObjectAnimator anim,long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }
}
