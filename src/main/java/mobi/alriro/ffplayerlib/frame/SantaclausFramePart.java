/*
 * Spawns falling images that cross the canvas from top to bottom in batches. The first touch adds
 * fifteen, and a touch arriving more than a quarter of the duration after the last batch adds
 * fifteen more. Each image gets one bitmap, a random delay, a size chosen by bitmap index, an x
 * position taken in turn from four quarter-width bands, and linear animators that move it down and
 * shrink it. The six static bitmaps are loaded when addCreateObjectRecord returns true for this
 * class, and recycled and nulled when delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * 圣诞老人
 */

public class SantaclausFramePart extends AbsTouchAnimPart{
    private static String[] paths = new String[]{
            "frame/santaclaus/01.png","frame/santaclaus/02.png","frame/santaclaus/03.png","frame/santaclaus/04.png","frame/santaclaus/05.png","frame/santaclaus/06.png",
    };

    /**
     * Shared with all instances; slots are null after the freeing release until a constructor
     * reloads them.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Cycles 0, 1, 2, 3 to pick the x band of the next image: first quarter, third quarter, second
     * quarter, fourth quarter.
     */
    private int flag = 0;
    private long lastAddTime;
    /**
     * When true, the next image uses bitmap 0. It starts true and is set again before every later
     * batch, so each batch holds exactly one bitmap-0 image.
     */
    private boolean isAdd = true;
    private boolean isFirst = true;

    public SantaclausFramePart(Context context, long startTime) {
        super(context, startTime);

        if (addCreateObjectRecord(SantaclausFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long currentTime) {
        if(isFirst){
            for (int i = 0; i < 15; i++) {
                // Times passed on are relative to the part's start.
                addAnimImage(0,0, currentTime-startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }
        if(Math.abs(currentTime- lastAddTime ) > duration/4){
            isAdd = true;
            for (int i = 0; i < 15; i++) {
                addAnimImage(0,0,currentTime-startTime);
            }
            lastAddTime = currentTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(SantaclausFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i<bmps.length ; i++){
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float centerX, float centerY, long startTime) {
        if (bmps == null)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        // Random index 1 to 5; index 0 is chosen only through isAdd.
        int index = random.nextInt(bmps.length-1) + 1;
        if (isAdd ){
            index = 0;
            isAdd = false;
        }
        list.add(bmps[index]);

        animImage.setImages(list);

        //start从 startTime下开始延迟
        int delayTime = random.nextInt((int) duration/4);
        long start = startTime + delayTime;
        long end = start + duration;
        if (index !=0){
            // nextInt(100) - 200 lies between -200 and -101, so images other than bitmap 0 live
            // 101 to 200 units longer than duration.
            end = end - (random.nextInt(100) - 200);
        }
        // Animator length equals the image's lifetime: duration for bitmap 0, longer for the rest.
        long perTime = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int cWidth = (int) canvasWidth;
        // A floor of 20 keeps cWidth / 4 at 5 or more, so the nextInt calls below get a positive
        // bound.
        if (cWidth < 20){
            cWidth = 20;
        }

        int xScop = getIValueFromRelative(20);
        int width;
        // Bitmap 0 is the largest at getIValueFromRelative(200); index 4 gets 75, index 5 gets 50,
        // and indices 1 to 3 get 25. Each adds a random 0 to xScop - 1.
        if (index == 0){
         width = getIValueFromRelative(200) + random.nextInt(xScop);
        }else if (index==4){
         width = getIValueFromRelative(75)  + random.nextInt(xScop);
        }else if (index==5){
         width = getIValueFromRelative(50)  + random.nextInt(xScop);
        }else {
         width = getIValueFromRelative(25)  + random.nextInt(xScop);
        }
        if (flag == 0)
        {
            // Subtracting half the width centers the image on the chosen x, so it can start partly
            // left of the canvas.
            animImage.setX(random.nextInt(cWidth / 4) - width/2);
            flag = 1;
        }
        else if (flag == 1)
        {
            animImage.setX(cWidth / 2 + random.nextInt(cWidth / 4) - width/2);
            flag = 2;
        }
        else if (flag == 2)
        {
            animImage.setX(cWidth / 4 + random.nextInt(cWidth / 4) - width/2);
            flag = 3;
        }
        else if (flag == 3)
        {
            animImage.setX(cWidth *3/ 4 + random.nextInt(cWidth / 4) - width/2);
            flag = 0;
        }
        animImage.setShowWidth(width);

        List<ValueAnimator> anims = new ArrayList<>();

        // Width shrinks by getIValueFromRelative(20) over the lifetime.
        ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(animImage, "showWidth", width, width - getIValueFromRelative(20));
        setAnim(sizeAnim, perTime);
        anims.add(sizeAnim);


        // Starts getIValueFromRelative(240) above the canvas and ends getIValueFromRelative(300)
        // below its bottom, so each image enters and leaves off-screen.
        ObjectAnimator downAnim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(240), canvasHeight+getIValueFromRelative(300));
        setAnim(downAnim, perTime);
        anims.add(downAnim);


        animImage.setAlpha(255);

        animImage.setAnimators(anims);
        animImages.add(animImage);
    }

    /**
     * Linear, single-run animation lasting the given time.
     */
    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Constant hash shared by every instance.
        return "santaclaus".hashCode();
    }
}
