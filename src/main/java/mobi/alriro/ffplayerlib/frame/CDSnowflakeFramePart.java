/*
 * Animates a snowfall overlay with three kinds of AnimImage sprites that onTouch adds to the
 * inherited animImages list, with times measured from this part's startTime. addAnimImage uses
 * snowflake images from assets, while addAnimImage1 and addAnimImage2 reuse one blurred white dot
 * that drawCircle paints in code. addAnimImage1 pulses or drifts briefly, and addAnimImage2 falls
 * from the upper half to the bottom edge. The static flake array is filled only when
 * addCreateObjectRecord returns true and recycled in onRelease only when delCreateObjectRecord
 * returns true. The dot bitmap is redrawn by every constructor. Spawners skip a sprite when their
 * bitmap is null or recycled.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CDSnowflakeFramePart extends AbsTouchAnimPart {
    private static String[] paths={"frame/cd_snowflake/01.png"
    ,"frame/cd_snowflake/02.webp"
    ,"frame/cd_snowflake/03.webp"
    ,"frame/cd_snowflake/04.webp"
    ,"frame/cd_snowflake/05.webp"
    ,"frame/cd_snowflake/06.webp"
    ,"frame/cd_snowflake/07.webp"
    ,"frame/cd_snowflake/08.webp"};
    /**
     * Shared by all instances, so one instance's release affects every other.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];
    /**
     * Static dot bitmap that both addAnimImage1 and addAnimImage2 use, replaced each time
     * drawCircle runs.
     */
    private static Bitmap bmp;
    /**
     * Time of the last throttled spawn batch, set on the first touch and on each later batch.
     */
    private long lastAddTime;
    public CDSnowflakeFramePart(Context context, long duration) {
        super(context, duration);
        // Runs before the record check, so the dot is drawn whether or not the flake assets get
        // loaded.
        drawCircle();
        if(addCreateObjectRecord(CDSnowflakeFramePart.class)){
            for(int i = 0; i< paths.length; i++){
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }
    }
    private boolean isFirst=true;
    @Override
    protected void onTouch(float x, float y, long startTime) {
        // The first touch adds eight flakes, eight falling dots and ten sparkles at once.
        if(isFirst){
            for(int i = 0; i<8; i++) {
                addAnimImage(0, 0, startTime - this.startTime);
                addAnimImage2(0, 0, startTime - this.startTime);
            }
            for(int i=0;i<10;i++) {
                addAnimImage1(0, 0, startTime - this.startTime);
            }
            isFirst=false;
            lastAddTime=startTime;
        }
        // With duration 10000, each batch of one flake, one falling dot and three sparkles needs
        // touches more than 100 apart, measured in either direction.
        if(Math.abs(startTime-lastAddTime)>duration/100){

            addAnimImage(0,0,startTime-this.startTime);
            addAnimImage2(0, 0, startTime - this.startTime);
            for(int i=0;i<3;i++) {
                addAnimImage1(0, 0, startTime - this.startTime);
            }
            lastAddTime=startTime;
        }

    }

    private void addAnimImage(int x, int y, long startTime) {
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
        // Start jitter of 0 to 299 so flakes from one touch do not appear in step.
        long imgStartTime=startTime+random.nextInt(300);
        animImage.setStartTime(imgStartTime);
        animImage.setEndTime(imgStartTime+duration);
        animImage.setAlpha(200);
        int scale=0;
        // Size depends on the picked image. Image 01 spans 150 to 209 relative units, image 03
        // spans 35 to 49, and the rest span 50 to 89.
        if(j==0){
            scale=getIValueFromRelative(150)+getIValueFromRelative(random.nextInt(60));
        }else if(j==2) {
            scale=getIValueFromRelative(35)+getIValueFromRelative(random.nextInt(15));
        }else{
            scale=getIValueFromRelative(50)+getIValueFromRelative(random.nextInt(40));
        }
        animImage.setX(random.nextInt((int) (canvasWidth)));
        animImage.setShowWidth(scale);
        animImage.setY(random.nextInt((int) (canvasHeight)));
        // Starting tilt is up to 29 degrees either way.
        animImage.setRotate(random.nextInt(2)==0?-random.nextInt(30):random.nextInt(30));

        List<ValueAnimator> animators=new ArrayList<>();
        random.nextInt((int) canvasWidth);
        random.nextInt((int) canvasHeight);
        // Opacity starts at 100 to 169 and fades to 0 over the flake's lifetime.
        ObjectAnimator vAlpha = ObjectAnimator.ofInt(animImage, "alpha",
                100+random.nextInt(70),0);
        vAlpha.setDuration(duration);
        animators.add(vAlpha);


        // Spins from 0 to between 50 and 99 degrees in a random direction.
        ObjectAnimator vAlpha1 = ObjectAnimator.ofFloat(animImage, "rotate",
                0,random.nextInt(2)==0?-50-random.nextInt(50):50+random.nextInt(50));
        vAlpha1.setDuration(duration);
        animators.add(vAlpha1);
        ObjectAnimator vAlpha2 = null;
        ObjectAnimator vAlpha3 = null;
        // A coin flip decides whether the flake shrinks to 0.3 scale or grows to 1.3 scale while
        // it moves. The two branches share the same sway and fall.
        int x1= random.nextInt(2);
        if(x1==0){
             vAlpha2= ObjectAnimator.ofFloat(animImage, "xScale",
                    1,0.3f);
            vAlpha2.setDuration(duration);
            vAlpha3= ObjectAnimator.ofFloat(animImage, "yScale",
                    1,0.3f);
            vAlpha3.setDuration(duration);


            // With a single value, the animator starts from the current x, and
            // CycleInterpolator(1) swings it to the offset, back through the start to the mirror
            // offset, and home.
            vAlpha = ObjectAnimator.ofFloat(animImage, "x",
                    (random.nextInt(2)==0?-getIValueFromRelative(10)-getIValueFromRelative(random.nextInt(15)):
                            getIValueFromRelative(10)+getIValueFromRelative(random.nextInt(15)))+animImage.getX());
            vAlpha.setDuration(duration);
            vAlpha.setInterpolator(new CycleInterpolator(1));
            animators.add(vAlpha);
            // Drops 100 to 299 relative units below the starting y over the full lifetime.
            vAlpha = ObjectAnimator.ofFloat(animImage, "y",
                    animImage.getY()+getIValueFromRelative(random.nextInt(200)+100));
            vAlpha.setDuration(duration);
            animators.add(vAlpha);
        }else if(x1==1){
             vAlpha2= ObjectAnimator.ofFloat(animImage, "xScale",
                    1,1.3f);
            vAlpha2.setDuration(duration);
            vAlpha3= ObjectAnimator.ofFloat(animImage, "yScale",
                    1,1.3f);
            vAlpha3.setDuration(duration);

            vAlpha = ObjectAnimator.ofFloat(animImage, "x",
                    (random.nextInt(2)==0?-getIValueFromRelative(10)-getIValueFromRelative(random.nextInt(15)):
                            getIValueFromRelative(10)+getIValueFromRelative(random.nextInt(15)))+animImage.getX());
            vAlpha.setDuration(duration);
            vAlpha.setInterpolator(new CycleInterpolator(1));
            animators.add(vAlpha);
            vAlpha = ObjectAnimator.ofFloat(animImage, "y",
                    animImage.getY()+getIValueFromRelative(random.nextInt(200)+100));
            vAlpha.setDuration(duration);
            animators.add(vAlpha);
        }
        // The scale animators are added only after a branch has created them, so both are null
        // unless x1 is 0 or 1.
        if(vAlpha2!=null&&vAlpha3!=null){
            vAlpha2.setDuration(duration);
            vAlpha3.setDuration(duration);
            animators.add(vAlpha2);
            animators.add(vAlpha3);
        }


        animImage.setAnimators(animators);
        animImages.add(animImage);
    }
    private void addAnimImage1(int x, int y, long startTime) {
        if(bmp==null)
            return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> imgs=new ArrayList<>();
        imgs.add(bmp);
        animImage.setImages(imgs);
        // Start is 1.5 times the touch offset plus jitter below duration/60. An offset of 400 with
        // duration 6000 gives 600 to 699, so duration must be at least 60.
        long imgStartTime=(long) (1.5*startTime)+random.nextInt((int) (duration/60));
        // Sparkles live only a quarter of duration.
        long imgEndTime=imgStartTime+duration/4;
        long length=imgEndTime-imgStartTime;
        animImage.setStartTime(imgStartTime);
        animImage.setEndTime(imgEndTime);
        // The random part is added in raw pixels and the base goes through getIValueFromRelative,
        // so on a canvas where 40 relative units come to 40, the width is 40 to 89.
        int radius=random.nextInt(50)+getIValueFromRelative(40);
        animImage.setShowWidth(radius);
        int x1=random.nextInt((int) canvasWidth);
        int y1=random.nextInt((int) canvasHeight);
        animImage.setX(x1);
        animImage.setY(y1);
        List<ValueAnimator> animators=new ArrayList<>();
        // Half of the sparkles pulse: they widen and dim to 50 within duration/5.
        if(random.nextInt(2)==0){
            ObjectAnimator vAlpha = ObjectAnimator.ofFloat(animImage, "showWidth",
                    radius+getIValueFromRelative(random.nextInt(50)),radius+getIValueFromRelative(random.nextInt(100)+50));
            vAlpha.setDuration(duration/5);
            animators.add(vAlpha);
            vAlpha = ObjectAnimator.ofInt(animImage, "alpha",
                    100+random.nextInt(50),50);
            vAlpha.setDuration(duration/5);
            vAlpha.setInterpolator(new DecelerateInterpolator());
            animators.add(vAlpha);
        }else{
            // The other half drift up to 49 relative units sideways and 100 down. Their opacity
            // stays at 150 through the first half of the interpolated progress and then fades to
            // 0.
            ObjectAnimator vAlpha = ObjectAnimator.ofFloat(animImage, "x",
                    x1,x1+(random.nextInt(2)==0?-getIValueFromRelative(random.nextInt(50)):getIValueFromRelative(random.nextInt(50))));
            vAlpha.setDuration(duration/4);
            animators.add(vAlpha);
            vAlpha = ObjectAnimator.ofFloat(animImage, "y",
                    y1,y1+getIValueFromRelative(100));
            vAlpha.setDuration(duration/4);
            animators.add(vAlpha);
            vAlpha = ObjectAnimator.ofInt(animImage, "alpha",
                    150,150,0);
            vAlpha.setDuration(duration/4);
            vAlpha.setInterpolator(new DecelerateInterpolator());
            animators.add(vAlpha);
        }
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void addAnimImage2(int x, int y, long startTime) {
        if(bmp==null)
            return;

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> imgs=new ArrayList<>();
        imgs.add(bmp);
        animImage.setImages(imgs);
        // Uses the same 1.5 stretch and duration/60 jitter as addAnimImage1, so duration must be
        // at least 60 here too.
        long imgStartTime=(long) (1.5*startTime)+random.nextInt((int) (duration/60));
        long imgEndTime=imgStartTime+duration;
        long length=imgEndTime-imgStartTime;
        animImage.setStartTime(imgStartTime);
        animImage.setEndTime(imgEndTime);
        // Falling dots are 30 relative units wide plus 0 to 19 raw pixels.
        animImage.setShowWidth(random.nextInt(20)+getIValueFromRelative(30));
        int x1=random.nextInt((int) canvasWidth);
        // Dots start in the upper half, and canvas sides must be at least 1 for nextInt.
        int y1=random.nextInt((int) canvasHeight)/2;
        animImage.setX(x1);
        animImage.setY(y1);
        List<ValueAnimator> animators=new ArrayList<>();
        // A fixed 180 opacity fades out under DecelerateInterpolator, dropping fast at first and
        // then lingering faint until the dot reaches the bottom edge.
        ObjectAnimator vAlpha = ObjectAnimator.ofInt(animImage, "alpha",
                180,0);
        vAlpha.setDuration(duration);
        vAlpha.setInterpolator(new DecelerateInterpolator());
        animators.add(vAlpha);
        vAlpha = ObjectAnimator.ofFloat(animImage, "y",
                y1,canvasHeight);
        vAlpha.setDuration(duration);
        animators.add(vAlpha);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }
    private void setAnim(ObjectAnimator vAlpha,long dura){
        vAlpha.setDuration(dura);
        vAlpha.setInterpolator(new LinearInterpolator());
        vAlpha.setRepeatCount(0);
    }
    /**
     * Paints a white dot on a transparent 70 by 70 bitmap. The dot is centred at (40,40) with
     * radius 15 and a 3-pixel normal blur, so it stays within about 22 to 58 on each axis.
     */
    public void drawCircle(){
        bmp= Bitmap.createBitmap(70,70, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bmp);
        Paint paint=new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(40,40,15,paint);
    }
    @Override
    public void onRelease() {
        // Flake bitmaps are recycled and nulled only when the record call returns true. The dot
        // bitmap is recycled and nulled in the same case if it is still live.
        if(delCreateObjectRecord(CDSnowflakeFramePart.class)){
            for(Bitmap b:bmps){
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i]=null;
            }
            if(bmp!=null&&!bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, taken from the class name string.
        return "CDSnowflakeFramePart".hashCode();
    }
}
