/*
 * Spawns falling, rotating images in batches. The first touch adds ten, and a touch more than an
 * eighth of the duration after the last batch adds ten more. Each image picks one of six shared
 * bitmaps at random, gets a delay under 200, a width set by that bitmap's index, and an x position
 * from four quarter-width bands taken in turn. Animators then move it down, shrink it and rotate
 * it. The static bitmaps are loaded when addCreateObjectRecord returns true for this class, and
 * recycled and nulled when delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * 雪花
 */

public class SnowFramePart extends AbsTouchAnimPart{
    private static String[] paths = new String[]{
            "frame/snow/snow_01.png","frame/snow/snow_02.png","frame/snow/snow_03.png","frame/snow/snow_04.png","frame/snow/snow_05.png","frame/snow/snow_06.png",
    };
    /**
     * Shared by all instances; the slots are null between the freeing release and the next load.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Rotates 0 to 3, so successive images land in the first, third, second and fourth quarter of
     * the width.
     */
    private int flag = 0;
    private long lastAddTime;
    private boolean isFirst = true;

    public SnowFramePart(Context context, long startTime) {
        super(context, startTime);

        if (addCreateObjectRecord(SnowFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long currentTime) {
        if(isFirst){
            for (int i = 0; i < 10; i++) {
                // Times passed on are relative to the part's start.
                addAnimImage(0,0, currentTime-startTime);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }
        // E.g. with duration 4000, a touch adds a batch only if more than 500 has passed since the
        // last one.
        if(Math.abs(currentTime- lastAddTime ) > duration/8){
            for (int i = 0; i < 10; i++) {
                addAnimImage(0,0,currentTime-startTime);
            }
            lastAddTime = currentTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(SnowFramePart.class)) {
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
        // Any of the six bitmaps; a slot already nulled by release makes this image be skipped.
        int index = random.nextInt(bmps.length);
        if (bmps[index] == null)
            return;
        list.add(bmps[index]);
        animImage.setImages(list);

        //start从 startTime下开始延迟
        int delayTime = random.nextInt(200);
        long start = startTime + delayTime;
        long end = start + duration;
        // Always equal to duration, so every image moves for the same time.
        long perTime = end - start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int cWidth = (int) canvasWidth;
        // A floor of 20 keeps cWidth / 4 positive for nextInt.
        if (cWidth < 20){
            cWidth = 20;
        }

        int xScop = getIValueFromRelative(20);
        int width = 0;
        // Base widths per index are 70, 7, 15, 25, 30 and 10 via getIValueFromRelative, plus a
        // random 0 to xScop - 1. The index is always 0 to 5, so one branch always runs.
        if (index == 0){
         width = getIValueFromRelative(70) + random.nextInt(xScop);
        }else if (index==1){
         width = getIValueFromRelative(7)  + random.nextInt(xScop);
        }else if (index==2){
         width = getIValueFromRelative(15)  + random.nextInt(xScop);
        }else if (index==3){
         width = getIValueFromRelative(25)  + random.nextInt(xScop);
        }else if (index==4){
         width = getIValueFromRelative(30)  + random.nextInt(xScop);
        }else if (index==5){
         width = getIValueFromRelative(10)  + random.nextInt(xScop);
        }


        if (flag == 0)
        {
            // Half the width is subtracted to center the image on the picked x.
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


        // Moves linearly from getIValueFromRelative(100) above the top to
        // getIValueFromRelative(300) below the bottom.
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(100), canvasHeight+getIValueFromRelative(300));
        setAnim(upAnim, perTime);
        anims.add(upAnim);

        // Decelerating change of rotate from 0 to 90; repeatCount 1 plays it a second time, so the
        // turn restarts once.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(animImage, "rotate",0, 90);
        animator2.setDuration(perTime);
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.setRepeatCount(1);
        anims.add(animator2);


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
        return "snow".hashCode();
    }
}
