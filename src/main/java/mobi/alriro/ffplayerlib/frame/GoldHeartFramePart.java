/*
 * Emits bursts of gold heart images that slide downward and fade out. On the first touch, and then
 * whenever a full duration has passed since the last burst, onTouch emits 21 images: seven large
 * ones from the first bitmap and fourteen small ones from the other three. addAnimImage gives each
 * image a random start within one duration, a random x across 1080 relative units, a 750-unit
 * downward slide and an alpha fade, then appends it to animImages. The static bitmaps are shared
 * across instances and are loaded and recycled only when the inherited create-record calls return
 * true.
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

public class GoldHeartFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/gold_heart/01.webp",
            "frame/gold_heart/010.webp",
            "frame/gold_heart/012.webp",
            "frame/gold_heart/013.webp"
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];

    public GoldHeartFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(GoldHeartFramePart.class)){
            for (int i = 0; i < paths.length; i++){
                bmps[i] = BitmapLoader.loadFromAssets(context.getResources(), paths[i]);
            }
        }
    }

    private long lastAddTime;

    private int flag = 0;

    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long touchTime) {
        if (isFirst){
            for (int i = 0; i < 7; i++){
                addAnimImage(touchTime - startTime, 0);
            }

            for (int i = 0; i < 14; i++){
                addAnimImage(touchTime - startTime, 1);
            }
            isFirst = false;
            lastAddTime = touchTime;
        }

        // Because the first branch sets lastAddTime, the gap is zero there, so a second burst
        // cannot fire on the first touch.
        if (Math.abs(touchTime - lastAddTime) > duration){
            for (int i = 0; i < 7; i++){
                addAnimImage(touchTime - startTime, 0);
            }

            for (int i = 0; i < 14; i++){
                addAnimImage(touchTime - startTime, 1);
            }
            lastAddTime = touchTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldHeartFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    /**
     * The flag parameter, not the field of the same name, selects the kind of heart: 1 gives a
     * small heart from bitmaps 1–3, and any other value gives a large heart from bitmap 0.
     */
    private void addAnimImage(long time, int flag){
        if (bmps != null) {
            final AnimImage stick = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();
            int index;
            if (flag == 1){
                // nextInt(bmps.length - 1) + 1 yields 1, 2 or 3, so it never picks index 0.
                index = random.nextInt(bmps.length - 1) + 1;
            }else {
                index = 0;
            }
            Bitmap bmp = bmps[index];
            bmpList.add(bmp);
            stick.setImages(bmpList);
            // The start delay spans a whole duration, so one burst spreads over twice that time;
            // (int) duration must be positive for nextInt.
            long start = time + random.nextInt((int) duration);
            long end = start + duration;
            stick.setStartTime(start);
            stick.setEndTime(end);
            // The horizontal range is 1080 relative units rather than canvasWidth.
            int width = getIValueFromRelative(1080.0f);
            int r;
            if (flag == 1){
                r = getIValueFromRelative(10.0f);
            }else {
                r = getIValueFromRelative(60.0f);
            }
            int showWidth;
            // Large hearts get 170 plus 0–59 units, and small ones get 10 plus 0–9 units.
            if (index == 0){
                showWidth = getIValueFromRelative(170.0f) + random.nextInt(r);
            }else {
                showWidth = getIValueFromRelative(10.0f) + random.nextInt(r);
            }
            stick.setX(random.nextInt(width) - showWidth / 2f);

            stick.setShowWidth(showWidth);

            List<ValueAnimator> animatorList = new ArrayList<>();
            ObjectAnimator anim1;
            // Both kinds travel 750 relative units downward; large hearts start 300 units above
            // the top.
            if (flag == 1) {
                anim1 = ObjectAnimator.ofFloat(stick, "y", -0, getIValueFromRelative(750.0f) - 0);
            }else {
                anim1 = ObjectAnimator.ofFloat(stick, "y", -getIValueFromRelative(300.0f), getIValueFromRelative(750.0f) - getIValueFromRelative(300.0f));
            }
            setAnim(anim1, duration);
            animatorList.add(anim1);

            // Six equal keyframes hold full opacity until the interpolated fraction reaches 0.8.
            // With DecelerateInterpolator's 1-(1-t)^2 that happens at t≈0.55, so the fade fills
            // roughly the last 45% of the life.
            ObjectAnimator anim3 = ObjectAnimator.ofInt(stick, "alpha", 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,0);
            anim3.setDuration(duration);
            anim3.setInterpolator(new DecelerateInterpolator());
            anim3.setRepeatCount(0);
            animatorList.add(anim3);

            stick.setAlpha(255);
            stick.setAnimators(animatorList);
            animImages.add(stick);

        }
    }

    private void setAnim(ObjectAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "snowman".hashCode();
    }
}
