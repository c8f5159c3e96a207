/*
 * Spawns short-lived flakes drawn from one shared bitmap: onTouch adds batches of five AnimImage
 * objects, and addAnimImage gives each a random start point, a drift down and to the left, a
 * shrink to a third of its size and a brightness change. The bitmap is static, so the constructor
 * loads it and onRelease recycles it only when the create and delete record calls return true.
 * Once the bitmap is null, addAnimImage adds nothing.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class SnowNewFramePart extends AbsTouchAnimPart {
    private static Bitmap bmps;
    private boolean isFirst=true;
    private long lastAddTime;
    public SnowNewFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(SnowNewFramePart.class)) {

            bmps=getImageFromAssets("frame/snow/_s_fire.png");
        }
    }
    @Override
    public void onTouch(float x, float y, long time) {
        if(isFirst){
            for (int i = 0; i <5 ; i++) {
                addAnimImage(0,0,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // The first call sets lastAddTime to time, so this check fails on that same call. Later
        // batches need more than duration/8 to pass, e.g. one every 500 ms of playback when
        // duration is 4000.
        if(Math.abs(time - lastAddTime) > duration/8) {
            for (int i = 0; i <5 ; i++) {
                addAnimImage(0,0,time-startTime);
            }
            lastAddTime = time;
        }

    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(SnowNewFramePart.class)) {
            if(bmps!=null&&!bmps.isRecycled()) {
                bmps.recycle();
            }
            bmps = null;
        }
    }

    private void addAnimImage(float x,float y,long startTime1){
        if(bmps!=null)
        {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imageList = new ArrayList<Bitmap>();
            imageList.add(bmps);
            animImage.setImages(imageList);

            // The start is jittered by 0–199 ms, and the end subtracts (-200 + 0..99), so each
            // flake lives from duration+101 to duration+200 ms, e.g. 4150 ms for duration 4000 and
            // a draw of 50.
            long startTime=startTime1+random.nextInt(200);
            long endTime=startTime+duration-(-200+random.nextInt(100));
            long duration1=endTime-startTime;

            animImage.setStartTime(startTime);
            animImage.setEndTime(endTime);
            animImage.setAlpha(255);
            animImage.setBrightness(50);//画面的亮度

            int imgWidth1=getIValueFromRelative(25);
            int showWidth1=getIValueFromRelative(55);
            // The width is showWidth1 plus 0 to imgWidth1-1, both scaled by getIValueFromRelative.
            int showWidth=random.nextInt(imgWidth1)+showWidth1;
            animImage.setX(canvasWidth);
            animImage.setShowWidth(showWidth);
            animImage.setY(canvasHeight);
            List<ValueAnimator> animators = new ArrayList<>();

            // The start point is random inside the canvas; the x and y animators below move it 150
            // relative units left and down over the flake's life.
            int startY=random.nextInt((int) canvasHeight);
            int startX=random.nextInt((int) canvasWidth);
            try{

                ObjectAnimator y1 = ObjectAnimator.ofFloat(animImage, "y",startY,startY+getIValueFromRelative(150));
                setAnim(y1, duration1);
                animators.add(y1);
                ObjectAnimator x2 = ObjectAnimator.ofFloat(animImage, "x", startX,startX-getIValueFromRelative(150));
                setAnim(x2, duration1);
                animators.add(x2);

                // Four evenly spaced keyframes: the scale falls from 1 to a third during the first
                // third of the life and then holds.
                ObjectAnimator xx=ObjectAnimator.ofFloat(animImage,"xScale",1.0f,0.3333f,0.3333f,0.3333f);

                xx.setDuration(duration1);
                xx.setInterpolator(new AccelerateDecelerateInterpolator());
                xx.setRepeatCount(0);
                animators.add(xx);

                ObjectAnimator yy=ObjectAnimator.ofFloat(animImage,"yScale",1.0f,0.3333f,0.3333f,0.3333f);
                yy.setDuration(duration1);
                yy.setInterpolator(new AccelerateDecelerateInterpolator());
                yy.setRepeatCount(0);
                animators.add(yy);

                // 120 appears twice, so the brightness target is 120 with odds of two in three and
                // 60 with odds of one in three. As with the scale, it is reached a third of the
                // way through and then held.
                int[] indx={120,120,60};
                int i=random.nextInt(3);

                ObjectAnimator colorAlpha = ObjectAnimator.ofInt(animImage, "brightness", 50,indx[i], indx[i],indx[i]);
                setAnim(colorAlpha, duration1);
                // Replaces the linear interpolator that setAnim just set.
                colorAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
                colorAlpha.setRepeatCount(0);
                animators.add(colorAlpha);

                animImage.setAnimators(animators);
                animImages.add(animImage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void setAnim(ObjectAnimator anim, long duration1) {
        anim.setDuration(duration1);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "SnowNewFramePart".hashCode();
    }
}
