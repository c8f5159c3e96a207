/*
 * Animates a gold snow overlay by adding AnimImage sprites to the inherited animImages list from
 * onTouch, with each sprite's timing measured from this part's startTime. addAnimImage makes
 * twinkling stars, addAnimImage1 makes small circles that fall straight down, and addAnimImage2
 * makes larger flakes that sway, spin and fall. The three static bitmap arrays are shared by all
 * instances. The constructor fills them only when addCreateObjectRecord returns true, and
 * onRelease recycles them only when delCreateObjectRecord returns true. If a randomly picked
 * bitmap is null or recycled, its spawner returns without adding a sprite.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CDGoldSnowFramePart extends AbsTouchAnimPart {
    /**
     * Flake images used by addAnimImage2, where indexes 0 and 3 get the wider size range.
     */
    private  static String[] paths={"frame/cd_goldsnow/01.webp"
            ,"frame/cd_goldsnow/02.webp"
            ,"frame/cd_goldsnow/05.webp"
            ,"frame/cd_goldsnow/06.webp"
    };
    /**
     * Star images that addAnimImage picks from at random.
     */
    private static String[] pathStar={"frame/cd_goldsnow/03.webp"
            ,"frame/cd_goldsnow/04.webp"};
    /**
     * Circle image that addAnimImage1 uses.
     */
    private static String[] pathCircle={"frame/cd_goldsnow/07.webp"};
    /**
     * Static, so every instance draws from the same loaded bitmaps, and a release by one instance
     * affects them all.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];
    private static Bitmap[] bmpStar=new Bitmap[pathStar.length];
    private static Bitmap[] bmpCircle=new Bitmap[pathCircle.length];
    /**
     * Times of the last star spawn and the last circle/flake spawn, kept separately so the two
     * kinds can be throttled at different rates.
     */
    private long lastAddTime,lastAddTime1;
    private boolean isFirst=true;

    public CDGoldSnowFramePart(Context context, long duration) {
        super(context, duration);
        // Assets are decoded only when the record call returns true; otherwise the bitmaps already
        // in the static arrays are reused.
        if(addCreateObjectRecord(CDGoldSnowFramePart.class)){
            for(int i = 0; i< paths.length; i++){
                bmps[i]=getImageFromAssets(paths[i]);
            }
            for(int i = 0; i< pathStar.length; i++){
                bmpStar[i]=getImageFromAssets(pathStar[i]);
            }
            for(int i = 0; i< bmpCircle.length; i++){
                bmpCircle[i]=getImageFromAssets(pathCircle[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long startTime) {
        // The first touch seeds the scene with one star, one flake and eight circles so the frame
        // is not empty, and it starts both throttle clocks.
        if(isFirst){
            addAnimImage(0,0,startTime-this.startTime);
            addAnimImage2(0,0,startTime-this.startTime);
            for(int i=0;i<8;i++) {
                addAnimImage1(0, 0, startTime - this.startTime);
            }
            isFirst=false;
            lastAddTime=startTime;
            lastAddTime1=startTime;
        }
        // Math.abs counts a gap in either direction; for example, with duration 6000 a new star is
        // added once touches are more than 600 apart.
        if(Math.abs(startTime-lastAddTime)>duration/10){
            addAnimImage(0,0,startTime-this.startTime);
            lastAddTime=startTime;
        }
        // With duration 6000, a circle and a flake are added whenever touches are more than 60
        // apart, which is ten times the star rate.
        if(Math.abs(startTime-lastAddTime1)>duration/100){
            addAnimImage1(0,0,startTime-this.startTime);
            addAnimImage2(0,0,startTime-this.startTime);
            lastAddTime1=startTime;
        }


    }

    private void addAnimImage(int x, int y, long startTime) {
        if(bmpStar==null)
            return;

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> imgs=new ArrayList<>();
        int j=random.nextInt(bmpStar.length);
        if(bmpStar[j]==null||bmpStar[j].isRecycled()){
            return;
        }
        imgs.add(bmpStar[j]);
        animImage.setImages(imgs);
        // Start jitter of 0 to 299 keeps stars added by the same touch from appearing together.
        long imgStartTime=startTime+random.nextInt(300);
        animImage.setStartTime(imgStartTime);
        animImage.setEndTime(imgStartTime+duration);
        animImage.setAlpha(200);
        // Width is 40 plus 0 to 79 relative units, converted by getIValueFromRelative.
        int scale=getIValueFromRelative(40)+getIValueFromRelative(random.nextInt(80));
        animImage.setShowWidth(scale);
        // Both canvas sides are clamped to at least 20 before they are used as random bounds.
        int showWidth= (int) (canvasWidth>20?canvasWidth:20);
        int showHeight= (int) (canvasHeight>20?canvasHeight:20);
        animImage.setX(random.nextInt(showWidth-30));
        // Stars are kept below the top quarter, since y starts at canvasHeight/4.
        animImage.setY(canvasHeight/4+random.nextInt((int)(showHeight-30-canvasHeight/4)));
        List<ValueAnimator> animators=new ArrayList<>();
        // one random offset shared by every brightness keyframe
        int brightnessOffset=random.nextInt(10);
        // The brightness keyframes run from 35 to 99 once the offset of 0 to 9 is added, and they
        // flicker back and forth over duration/15 with no end.
        ObjectAnimator vAlpha = ObjectAnimator.ofInt(animImage, "brightness",
                35+brightnessOffset,90+brightnessOffset,60+brightnessOffset,75+brightnessOffset,69+brightnessOffset,39+brightnessOffset,69+brightnessOffset,75+brightnessOffset,69+brightnessOffset,90+brightnessOffset,60+brightnessOffset,75+brightnessOffset,90+brightnessOffset);
        vAlpha.setDuration(duration/15);
        vAlpha.setRepeatCount(ValueAnimator.INFINITE);
        vAlpha.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(vAlpha);
        // Opacity starts at 116 to 175 and fades to 0 across the sprite's full lifetime.
        vAlpha = ObjectAnimator.ofInt(animImage, "alpha",
                116+random.nextInt(60),0);
        vAlpha.setDuration(duration);
        animators.add(vAlpha);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }
    private void addAnimImage1(int x, int y, long startTime) {
        if(bmpCircle==null)
            return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> imgs=new ArrayList<>();
        int j=random.nextInt(bmpCircle.length);
        if(bmpCircle[j]==null||bmpCircle[j].isRecycled()){
            return;
        }
        imgs.add(bmpCircle[j]);
        animImage.setImages(imgs);
        // Scaling the touch offset by 1.5 spreads spawn times out. A touch 2000 after startTime
        // gives a start of 3000 plus 0 to duration/60-1, so duration must be at least 60 for
        // nextInt to get a positive bound.
        long imgStartTime=(long) (1.5*startTime)+random.nextInt((int) (duration/60));
        long imgEndTime=imgStartTime+duration;
        long length=imgEndTime-imgStartTime;
        animImage.setStartTime(imgStartTime);
        animImage.setEndTime(imgEndTime);
        // Circles are 10 to 29 relative units wide.
        animImage.setShowWidth(getIValueFromRelative(random.nextInt(20))+getIValueFromRelative(10));
        int x1=random.nextInt((int) canvasWidth);
        // Circles start in the upper half of the canvas, and canvasWidth and canvasHeight must be
        // at least 1 for nextInt.
        int y1=random.nextInt((int) canvasHeight)/2;
        animImage.setX(x1);
        animImage.setY(y1);

        List<ValueAnimator> animators=new ArrayList<>();
        ObjectAnimator vAlpha = ObjectAnimator.ofInt(animImage, "alpha",
                116+random.nextInt(60),0);
        vAlpha.setDuration(duration);
        animators.add(vAlpha);

        // Falls linearly from the start y to the bottom edge over the sprite's lifetime.
        vAlpha = ObjectAnimator.ofFloat(animImage, "y",
                y1,canvasHeight);
        vAlpha.setDuration(duration);
        vAlpha.setInterpolator(new LinearInterpolator());
        animators.add(vAlpha);




        animImage.setAnimators(animators);
        animImages.add(animImage);
    }
    private void addAnimImage2(int x, int y, long startTime) {
        if(bmps==null)
            return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> imgs=new ArrayList<>();
        int j=random.nextInt(bmps.length);
        if(bmps[j]==null||bmps[j].isRecycled()){
            return;
        }
        imgs.add(bmps[j]);
        animImage.setImages(imgs);
        long imgStartTime=(long) (1.5*startTime)+random.nextInt((int) (duration/60));
        long imgEndTime=imgStartTime+duration;
        long length=imgEndTime-imgStartTime;
        animImage.setStartTime(imgStartTime);
        animImage.setEndTime(imgEndTime);
        // Flakes 01 and 06 get a width of 90 to 149 relative units, and the others get 39 to 98.
        if(j==0||j==3){
            animImage.setShowWidth(getIValueFromRelative(random.nextInt(60))+getIValueFromRelative(90));
        }else{
            animImage.setShowWidth(getIValueFromRelative(random.nextInt(60))+getIValueFromRelative(39));
        }
        int x1=random.nextInt((int) canvasWidth);
        int y1=random.nextInt((int) canvasHeight)/2;
        animImage.setX(x1);
        animImage.setY(y1);
        List<ValueAnimator> animators=new ArrayList<>();
        ObjectAnimator vAlpha = ObjectAnimator.ofInt(animImage, "alpha",
                118+random.nextInt(60),0);
        // A flake fades out within its first quarter, although it keeps moving until the end of
        // duration.
        vAlpha.setDuration(duration/4);
        animators.add(vAlpha);
        // A single-value animator starts from the current x. CycleInterpolator(1) follows one sine
        // period, so the flake swings 10 to 24 units to the chosen side, back, the same distance
        // to the other side, and home again.
        vAlpha = ObjectAnimator.ofFloat(animImage, "x",
                (random.nextInt(2)==0? -getIValueFromRelative(10)-getIValueFromRelative(random.nextInt(15)):getIValueFromRelative(10)+getIValueFromRelative(random.nextInt(15)))+animImage.getX());
        vAlpha.setDuration(duration);
        vAlpha.setInterpolator(new CycleInterpolator(1));
        animators.add(vAlpha);
        // The fall stops 200 relative units above the bottom edge.
        vAlpha = ObjectAnimator.ofFloat(animImage, "y",
                y1,canvasHeight-getIValueFromRelative(200));
        vAlpha.setDuration(duration);
        vAlpha.setInterpolator(new LinearInterpolator());
        animators.add(vAlpha);



        // Spins from 0 to between 60 and 109 degrees, clockwise or counter-clockwise at random.
        vAlpha = ObjectAnimator.ofFloat(animImage, "rotate",
                0,random.nextInt(2)==0?-60-random.nextInt(50):60+random.nextInt(50));
        vAlpha.setDuration(duration);
        animators.add(vAlpha);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and cleared only when the record call returns true, so
        // other instances can keep using them until then.
        if(delCreateObjectRecord(CDGoldSnowFramePart.class)){
            for(Bitmap b:bmps){
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i]=null;
            }
            for(Bitmap b:bmpStar){
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i=0;i<bmpStar.length;i++){
                bmpStar[i]=null;
            }
            for(Bitmap b:bmpCircle){
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i=0;i<bmpCircle.length;i++){
                bmpCircle[i]=null;
            }
        }

    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, taken from the class name string.
        return "CDGoldSnowFramePart".hashCode();
    }
}
