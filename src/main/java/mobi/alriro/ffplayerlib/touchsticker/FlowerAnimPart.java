/*
 * Scatters petal sprites along a touch path: one at the first touch and then one per 100 ms of
 * touch time. Eight petal images are decoded into a static array shared by all instances when
 * addCreateObjectRecord returns true, and recycled when delCreateObjectRecord returns true.
 * addAnimImage picks a random petal and sizes it by its index. It wraps the alpha fade in a
 * LinearPlayAnimator, appends the image to animImages and extends endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 触摸特效：花瓣
 */
public class FlowerAnimPart extends AbsTouchAnimPart {
    private static String[] paths=new String[]{
            "touchanim/flower/01.webp",
            "touchanim/flower/02.webp",
            "touchanim/flower/03.webp",
            "touchanim/flower/04.webp",
            "touchanim/flower/05.webp",
            "touchanim/flower/06.webp",
            "touchanim/flower/07.webp",
            "touchanim/flower/08.webp",
    };
    private static Bitmap[] bmps=new Bitmap[paths.length];
    public FlowerAnimPart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(FlowerAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i]= getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // Setting lastAddTime on the first event makes the 100 ms check below fail for that same
        // event.
        if(isFirst){
            addAnimImage(x,y,time-startTime);
            isFirst=false;
            this.lastAddTime=time;
        }
        if(Math.abs(time-lastAddTime)>=100){
            addAnimImage(x,y,time-startTime);
            this.lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(FlowerAnimPart.class)){
            for (Bitmap bitmap : bmps) {
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if(bmps==null){
            return ;
        }
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps=new ArrayList<>();
        // Each of the eight petals is equally likely; the index also selects the display size
        // below.
        int index=random.nextInt(bmps.length);
        bitmaps.add(bmps[index]);
        animImage.setImages(bitmaps);
        // The lifetime is 1.5 times duration whichever petal is chosen: duration 1000 gives a dur
        // of 1500.
        long etime=duration+time+duration/2;
        if(endTime<startTime+etime){
            endTime=startTime+etime;
        }
        long dur=etime-time;
        animImage.setStartTime(time);
        animImage.setEndTime(etime);
        int w;
        // Sizes follow the order of paths: the first five images show widest, the next two
        // smaller, the last narrowest.
        if(index<5){
            w= getIValueFromRelative(150);
        }else if(index==5||index==6){
            w= getIValueFromRelative(110);
        }else {
            w= getIValueFromRelative(90);
        }
        int h= Math.round(w/ animImage.getWhScale());
        animImage.setX(x -w/2);
        animImage.setY(y -h/2);
        animImage.setShowWidth(w);
        List<ValueAnimator> animators=new ArrayList<>();

        // The two alpha animators together span dur. With dur 1500 that is 600 for the 0 to 255
        // fade and 900 for the hold then fade-out. setDuration rejects negative values, so
        // duration must be at least 400 to keep dur-600 valid.
        ObjectAnimator objectAnimator1= ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0);
        setAnim(objectAnimator1,dur-600);
        ObjectAnimator objectAnimator2= ObjectAnimator.ofInt(animImage, "alpha", 0,255);
        setAnim(objectAnimator2,600);
        // The fade-in animator is passed first and the hold-and-fade one second; only the combined
        // animator goes into the list.
        LinearPlayAnimator playAnimator=new LinearPlayAnimator(objectAnimator2,objectAnimator1);
        animators.add(playAnimator);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator ,long dur) {
        objectAnimator.setDuration(dur);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "FlowerAnimPart".hashCode();
    }
}
