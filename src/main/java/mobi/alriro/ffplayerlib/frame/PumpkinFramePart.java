/*
 * Makes pumpkins rise from the bottom of the canvas to above its top as the effect is touched,
 * adding one AnimImage per throttle interval to the inherited animImages list. Its two frame
 * bitmaps live in a static array shared by all instances. They are decoded in the constructor and
 * recycled in onRelease only when the inherited create/delete record calls return true. Each
 * pumpkin steps through its frames, shrinks slightly and moves upward over one duration, with its
 * horizontal slot rotated through the canvas quarters by flag.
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
 * 南瓜从底部向上飘
 */


public class PumpkinFramePart extends AbsTouchAnimPart {
    private static String[] paths = {"frame/pumpkin/pumpkin_01.png", "frame/pumpkin/pumpkin_02.png"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private boolean isFirst = true;
    private long lastAddTime;

    public PumpkinFramePart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(PumpkinFramePart.class)){
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.getImageFromAssets(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns one pumpkin; after that, one more spawns whenever more than
        // duration/16 has passed, e.g. every 250 units for a 4000 duration.
        if (isFirst) {
            addAnimImage(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 16) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(PumpkinFramePart.class)){
            for (Bitmap bitmap : bmps) {
                if(bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }
    /**
     * Horizontal slot cycler: values 0, 1, 2, 3 place pumpkins in the first, third, second and
     * fourth quarter in turn, so consecutive pumpkins alternate sides.
     */
    private int flag = 0;

    private void addAnimImage(float x, float y, long time) {
        if (bmps != null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> imgs = new ArrayList<Bitmap>();
            for (int i = 0; i < bmps.length; i++) {
                imgs.add(bmps[i]);
            }
            animImage.setImages(imgs);
            // Start is 0 to 199 after time; dur always equals duration.
            long srcTime = random.nextInt(200) + time;
            long durTime = srcTime + duration;
            long dur = durTime - srcTime;
            animImage.setStartTime(srcTime);
            animImage.setEndTime(durTime);


            int width = 20;
            // Canvas widths under 20 fall back to 20, keeping width/4 at least 5 so nextInt gets a
            // positive bound.
            if (canvasWidth < width) {
                width = 20;
            } else {
                width = (int) canvasWidth;
            }
            int rand = getIValueFromRelative(20);
            int w = getIValueFromRelative(150) + random.nextInt(rand);

            if(flag==0){
                // Each x is a random point in the slot's quarter shifted left by half the pumpkin
                // width, e.g. on a 1080 canvas flag 1 gives 540 plus 0 to 269 minus w/2.
                animImage.setX(random.nextInt(width / 4) - w / 2);
                flag = 1;
            }else if(flag==1){
                animImage.setX(width / 2+random.nextInt(width / 4 ) - w / 2);
                flag = 2;
            }else if(flag==2){
                animImage.setX(width / 4+random.nextInt(width / 4) - w / 2);
                flag = 3;
            }else if(flag==3){
                animImage.setX(width * 3 / 4+random.nextInt(width / 4) - w / 2);
                flag = 0;
            }
            animImage.setShowWidth(w);
            final List<ValueAnimator> animators = new ArrayList<>();

            // Shrinks showWidth from w by the converted 20 over the pumpkin's lifetime.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(animImage, "showWidth", w , w- getIValueFromRelative(20));
            setAnim(alpha, dur);
            animators.add(alpha);
            // Rises from the bottom edge to the negated converted 300, which is above the top.
            ObjectAnimator rt =  ObjectAnimator.ofFloat(animImage, "y" , new float[]{ canvasHeight, -getIValueFromRelative(300)});
            setAnim(rt, dur);
            animators.add(rt);
            // Moves bmpIndex from 0 toward 2 every 200 units and restarts without end, so the
            // frame changes repeatedly for the image's whole life.
            ValueAnimator bitmapChange = ObjectAnimator.ofInt(animImage, "bmpIndex", new int[]{0, 2});
            bitmapChange.setDuration(200);
            bitmapChange.setInterpolator(new LinearInterpolator());
            bitmapChange.setRepeatCount(ValueAnimator.INFINITE);
            bitmapChange.setRepeatMode(ValueAnimator.RESTART);
            animators.add(bitmapChange);
            animImage.setAlpha(255);
            animImage.setAnimators(animators);
            animImages.add(animImage);
       }
    }

    private void setAnim(ObjectAnimator va, long duration) {
        va.setDuration(duration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }
    @Override
    public int hashCode() {
        // Fixed string hash, shared by every instance.
        return "pumpkin".hashCode();
    }
}
