/*
 * Builds a twinkling star field: each batch adds one coloured star from three asset bitmaps and
 * two white dots drawn at runtime, all placed at random spots on the canvas. The five bitmaps are
 * static and shared. The constructor loads the assets and draws the dots when
 * addCreateObjectRecord returns true, and onRelease recycles all of them when
 * delCreateObjectRecord returns true. onTouch calls the three add methods together, and each add
 * method checks its own bitmap before building an AnimImage with its start, end, colour, size and
 * animators.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

public class StarryFramePart extends AbsTouchAnimPart {
    private boolean isFirst=true;
    private static String[] paths = {
            "frame/starry/01.webp",
            "frame/starry/02.webp",
            "frame/starry/03.webp"};
    /**
     * bmp is the blurred dot and bmp1 the sharp dot; drawCircle makes both rather than loading
     * them.
     */
    private static Bitmap bmp=null;
    private static Bitmap bmp1=null;
    private static Bitmap[] bmps=new Bitmap[paths.length];
    /**
     * The colours are RRGGBB hex strings that the add methods split into channels scaled to 0–1;
     * colors feeds the stars and colors1 the dots.
     */
    private String[] colors={"FF76D8","FF00EC","00EEFF","2800FF","8600FF","FFFF00","FFFACD","FA8072","FDF5E6","FFE4E1"};
    private String[] colors1={"FFFFFF","F8F8FF"};
    public StarryFramePart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(StarryFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
            drawCircle();
        }
    }

    /**
     * Redraws both shared 80×80 dots, replacing any bitmaps held before: bmp is a radius-15 white
     * circle softened by a radius-10 blur, and bmp1 is the same circle with a hard edge.
     */
    public void drawCircle(){
        bmp=Bitmap.createBitmap(80,80, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bmp);
        Paint paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));//―内发光
        canvas.drawCircle(40, 40, 15,paint); //画小圆圈

        bmp1=Bitmap.createBitmap(80,80, Bitmap.Config.ARGB_8888);
        Canvas canvas1=new Canvas(bmp1);
        Paint paint1=new Paint();
        paint1.setColor(Color.WHITE);
        paint1.setAntiAlias(true);
        canvas1.drawCircle(40, 40, 15,paint1); //画小圆圈
    }
    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            isFirst=false;
            addAnimImage(x,y,time-startTime);
            addAnimImage1(x,y,time-startTime);
            addAnimImage2(x,y,time-startTime);
            lastAddTime=time;
        }

        // Math.abs lets a backward seek pass too. lastAddTime moves only when a batch is added,
        // so a new batch comes once more than duration/8 has passed since the last one.
        else if(Math.abs(time - lastAddTime) > duration/8) {
            addAnimImage(x,y,time-startTime);
            addAnimImage1(x,y,time-startTime);
            addAnimImage2(x,y,time-startTime);
            lastAddTime=time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(StarryFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if(bmp!=null&&!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            if(bmp!=null&&!bmp.isRecycled()) {
                bmp.recycle();
                bmp=null;
            }
            if(bmp1!=null&&!bmp1.isRecycled()) {
                bmp1.recycle();
                bmp1=null;
            }
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bmps!=null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imageList = new ArrayList<>();
            // One of the three star images is picked at random for each star.
            imageList.add(bmps[random.nextInt(bmps.length)]);
            animImage.setImages(imageList);

            // Stars start at four times the elapsed touch time, e.g. a touch 500 ms in starts the
            // star at 2000 ms, and each star lives for duration.
            long startTime1=time*4;
            long endTime=startTime1+duration;
            long duration1=endTime-startTime1;
            animImage.setStartTime(startTime1);
            animImage.setEndTime(endTime);

            int index1 = random.nextInt(colors.length);
            // Each pair of hex digits is parsed as one channel: "FF76D8" gives 255/255 = 1.0,
            // 118/255 ≈ 0.46 and 216/255 ≈ 0.85.
            animImage.setRGB(Integer.valueOf(colors[index1].substring(0,2),16)/255f,Integer.valueOf(colors[index1].substring(2,4),16)/255f,Integer.valueOf(colors[index1].substring(4,6),16)/255f);
            int bmpWidth=50+random.nextInt(30);
            animImage.setShowWidth(bmpWidth);//动画显示宽度

            List<ValueAnimator> animators = new ArrayList<>();
            // The canvas size is floored at 20, and the position is kept 30 px from the right and
            // bottom edges. Sizes of 30 or less put the image at 0, which also keeps nextInt from
            // getting a bound below 1.
            int width = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;
            int height = (int) canvasHeight < 20 ? 20 : (int) canvasHeight;
            animImage.setX(width-30>0?random.nextInt(width-30):0);
            animImage.setY(height-30>0?random.nextInt(height-30):0);

            // With only one value given, the animator reads its start from the object's current
            // showWidth.
            ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", bmpWidth);
            setAnim(scaleAnim, duration1);
            // setAnim leaves the repeat count at 0, so the count is raised again here to make the
            // star pulse back and forth while it lives.
            scaleAnim.setRepeatCount(ObjectAnimator.INFINITE);
            scaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
            animators.add(scaleAnim);

            // The seventeen keyframes are evenly spaced over duration, and the decelerate curve is
            // applied across the whole run, giving an uneven flicker.
            ObjectAnimator colorAlpha = ObjectAnimator.ofInt(animImage, "brightness",0,40,85,79,100,70,85,79,85,79,85,79,100,70,85,79,0);
            setAnim(colorAlpha, duration1);
            colorAlpha.setInterpolator(new DecelerateInterpolator());
            colorAlpha.setRepeatCount(ObjectAnimator.INFINITE);
            colorAlpha.setRepeatMode(ObjectAnimator.REVERSE);
            animators.add(colorAlpha);

            // Alpha fades in, wavers between 255 and 220, then fades out, reversing on each
            // repeat.
            colorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 0,255,220,255,220,0);
            setAnim(colorAlpha, duration1);
            colorAlpha.setInterpolator(new DecelerateInterpolator());
            colorAlpha.setRepeatCount(ObjectAnimator.INFINITE);
            colorAlpha.setRepeatMode(ObjectAnimator.REVERSE);
            animators.add(colorAlpha);

            animImage.setAlpha(255);
            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }
    private void addAnimImage1(float x,float y,long time){
        if(bmp!=null)
        {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imageList = new ArrayList<Bitmap>();
            imageList.add(bmp);
            animImage.setImages(imageList);

            // Dots start at 1.5 times the elapsed time plus up to duration/60 ms of jitter, e.g.
            // 0–99 ms for duration 6000.
            long startTime1=(long) (time*1.5)+random.nextInt((int) (duration/60));
            long endTime=startTime1+duration;
            long duration1=endTime-startTime1;
            animImage.setStartTime(startTime1);
            animImage.setEndTime(endTime);

            int index1 = random.nextInt(colors1.length);
            animImage.setRGB(Integer.valueOf(colors1[index1].substring(0,2),16)/255f,Integer.valueOf(colors1[index1].substring(2,4),16)/255f,Integer.valueOf(colors1[index1].substring(4,6),16)/255f);

            // Dots are 100–199 wide, against the stars' 50–79, and grow from 0 to that width once.
            int bmpWidth=100+random.nextInt(100);
            animImage.setShowWidth(bmpWidth);//动画显示宽度

            List<ValueAnimator> animators = new ArrayList<>();
            int width = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;
            int height = (int) canvasHeight < 20 ? 20 : (int) canvasHeight;
            animImage.setX(width-30>0?random.nextInt(width-30):0);
            animImage.setY(height-30>0?random.nextInt(height-30):0);


            ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth",0, bmpWidth);
            setAnim(scaleAnim, duration1);
            animators.add(scaleAnim);

            ObjectAnimator colorAlpha = ObjectAnimator.ofInt(animImage, "brightness", 85,70);
            colorAlpha.setDuration(duration1);
            colorAlpha.setInterpolator(new DecelerateInterpolator());
            colorAlpha.setRepeatCount(ObjectAnimator.INFINITE);
            colorAlpha.setRepeatMode(ObjectAnimator.REVERSE);
            // This last setRepeatCount wins, so the brightness goes from 85 to 70 once; the repeat
            // mode matters only if the count is raised again.
            colorAlpha.setRepeatCount(0);
            animators.add(colorAlpha);

            colorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 50,20);
            setAnim(colorAlpha, duration1);
            colorAlpha.setInterpolator(new DecelerateInterpolator());
            // Only the alpha keeps repeating, swinging between 50 and 20 while the dot lives.
            colorAlpha.setRepeatCount(ObjectAnimator.INFINITE);
            colorAlpha.setRepeatMode(ObjectAnimator.REVERSE);
            animators.add(colorAlpha);

            // The initial alpha of 20 matches the low end of the alpha animator's range.
            animImage.setAlpha(20);
            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }
    /**
     * Works like addAnimImage1, but with the hard-edged dot bmp1 and an alpha swing from 60 to 30.
     */
    private void addAnimImage2(float x,float y,long time){
        if(bmp1!=null)
        {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imageList = new ArrayList<Bitmap>();
            imageList.add(bmp1);
            animImage.setImages(imageList);

            long startTime1=(long) (time*1.5)+random.nextInt((int) (duration/60));
            long endTime=startTime1+duration;
            long duration1=endTime-startTime1;
            animImage.setStartTime(startTime1);
            animImage.setEndTime(endTime);

            int index1 = random.nextInt(colors1.length);
            animImage.setRGB(Integer.valueOf(colors1[index1].substring(0,2),16)/255f,Integer.valueOf(colors1[index1].substring(2,4),16)/255f,Integer.valueOf(colors1[index1].substring(4,6),16)/255f);
            int bmpWidth=100+random.nextInt(100);
            animImage.setShowWidth(bmpWidth);//动画显示宽度
            List<ValueAnimator> animators = new ArrayList<>();
            int width = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;
            int height = (int) canvasHeight < 20 ? 20 : (int) canvasHeight;
            animImage.setX(width-30>0?random.nextInt(width-30):0);
            animImage.setY(height-30>0?random.nextInt(height-30):0);

            ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth",0, bmpWidth);
            setAnim(scaleAnim, duration1);
            animators.add(scaleAnim);

            ObjectAnimator colorAlpha = ObjectAnimator.ofInt(animImage, "brightness", 85,70);
            colorAlpha.setDuration(duration1);
            colorAlpha.setInterpolator(new DecelerateInterpolator());
            colorAlpha.setRepeatCount(ObjectAnimator.INFINITE);
            colorAlpha.setRepeatMode(ObjectAnimator.REVERSE);
            colorAlpha.setRepeatCount(0);
            animators.add(colorAlpha);

            colorAlpha = ObjectAnimator.ofInt(animImage, "alpha", 60,30);
            setAnim(colorAlpha, duration1);
            colorAlpha.setInterpolator(new DecelerateInterpolator());
            colorAlpha.setRepeatCount(ObjectAnimator.INFINITE);
            colorAlpha.setRepeatMode(ObjectAnimator.REVERSE);
            animators.add(colorAlpha);

            animImage.setAlpha(20);
            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    /**
     * The final setRepeatCount(0) overrides INFINITE, so the result is one linear play with
     * REVERSE mode set; callers that want repetition set the count again afterwards.
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash.
        return "starry".hashCode();
    }
}
