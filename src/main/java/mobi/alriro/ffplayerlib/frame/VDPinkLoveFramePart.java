/*
 * Spawns sprites while the user touches. They drift upward and fade in and out. Two spawners run
 * at different rates: addAnimImage adds a smaller sprite every 300 ms or more, and addAnimImage2
 * adds a larger one every 600 ms or more. Both start low on the canvas with a random delay, size,
 * tilt and opacity. The shared flag field cycles the horizontal spawn point through the four
 * quarters of the width, so consecutive sprites spread out. The two bitmaps are static, loaded in
 * the constructor and recycled in onRelease, both depending on the base class's creation record.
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
import mobi.alriro.lib.filter.blur.util.BlurUtil;

public class VDPinkLoveFramePart extends AbsTouchAnimPart {

    private static String[] paths = {
            "frame/vd_pink_love/01.webp",
            "frame/vd_pink_love/02.webp"
    };
    private static Bitmap[] bmps;
    static {
        bmps = new Bitmap[paths.length];
    }

    private boolean isFirst = true;

    private long lastAddTime;
    private long lastAddTime2;
    /**
     * Shared by both spawners and cycled 0→1→2→3→0. It selects the first, third, second and then
     * fourth quarter of the width in turn.
     */
    private int flag;

    public VDPinkLoveFramePart(Context context, long duration) {
        super(context, duration);

        // Bitmaps are decoded only when addCreateObjectRecord returns true; other instances reuse
        // the static array.
        if(addCreateObjectRecord(VDPinkLoveFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

    }

    @Override
    public void onTouch(float rx, float ry, long globalTime) {
        // The first touch seeds one large and two small sprites at once.
        if (isFirst){
            addAnimImage2(globalTime - this.startTime);
            addAnimImage(globalTime - this.startTime);
            addAnimImage(globalTime - this.startTime);
            isFirst = false;
            lastAddTime = globalTime;
            lastAddTime2 = globalTime;
        }

        // Each spawner keeps its own last-add time, so the 600 ms and 300 ms rates run
        // independently.
        if (Math.abs(globalTime - lastAddTime2) > 600) {
            addAnimImage2(globalTime - this.startTime);
            lastAddTime2 = globalTime;
        }

        if (Math.abs(globalTime - lastAddTime) > 300) {
            addAnimImage(globalTime - this.startTime);
            lastAddTime = globalTime;
        }
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled only when delCreateObjectRecord returns true.
        if(delCreateObjectRecord(VDPinkLoveFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(long touchActionTime){
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        // Picks one of the two loaded bitmaps; a missing or recycled one aborts this spawn.
        int i = random.nextInt(2);
        if (bmps[i] != null && !bmps[i].isRecycled()) {
            bitmaps.add(bmps[i]);
        }else {
            return;
        }
        animImage.setImages(bitmaps);

        // Delays the start by up to half the duration, so sprites added together do not appear
        // together. duration must be at least 2, since nextInt needs a positive bound.
        long startTime = touchActionTime + random.nextInt((int) duration /2);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);

        int width = getIValueFromRelative(1080);

        //随机大小
        int w = getIValueFromRelative(60 + random.nextInt(100));

        // Each branch subtracts w/2 to centre the sprite on the chosen point. With a width of 1080
        // and flag 1, the point falls between 540 and 809.
        if (flag == 0) {
            //随机位置
            int x1 = random.nextInt(width/4);
            animImage.setX(x1 - w/2);
            flag = 1;
        }else if (flag == 1) {
            //随机位置
            int x1 = random.nextInt(width/4) + width/2;
            animImage.setX(x1 - w/2);
            flag = 2;
        }else if (flag == 2) {
            //随机位置
            int x1 = random.nextInt(width/4) + width/4;
            animImage.setX(x1 - w/2);
            flag = 3;
        }else if (flag == 3) {
            //随机位置
            int x1 = random.nextInt(width/4) + width * 3/4;
            animImage.setX(x1 - w/2);
            flag = 0;
        }

        // The start height sits 760 relative units down, plus up to 199, in the lower part of the
        // canvas.
        int y = 760;

        //随机位置
        int offset_y = random.nextInt(200);
        offset_y = getIValueFromRelative(offset_y);
        y = getIValueFromRelative(y);
        animImage.setY(y+offset_y);

        animImage.setShowWidth(w);

        //随机角度
        int dunm = random.nextInt(120);
        animImage.setRotate(dunm - 60);

        List<ValueAnimator> list = new ArrayList<>();

        //移动动画
        ObjectAnimator a2 = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(), - w);
        setAnim(a2, duration - random.nextInt(200));
        list.add(a2);

        //alpha动画
        int a3 = 200+ random.nextInt(50);
        // Five evenly spaced keyframes over the duration. Opacity fades in during the first
        // quarter, holds at a3 (200 to 249), and fades out in the last quarter.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, a3, a3, a3, 0);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new LinearInterpolator());
        list.add(alphaAnim);

        // Starts transparent, so the sprite stays hidden during its start delay.
        animImage.setAlpha(0);

        animImage.setAnimators(list);
        animImages.add(animImage);
    }

    private void addAnimImage2(long touchActionTime){
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        int i = random.nextInt(2);
        if (bmps[i] != null && !bmps[i].isRecycled()) {
            bitmaps.add(bmps[i]);
        }else {
            return;
        }
        animImage.setImages(bitmaps);

        long startTime = touchActionTime + random.nextInt((int) duration /2);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);

        int width = getIValueFromRelative(1080);

        //随机大小
        int w = 200 + random.nextInt(260);
        w = getIValueFromRelative(w);

        if (flag == 0) {
            //随机位置
            int x1 = random.nextInt(width/4);
            animImage.setX(x1 - w/2);
            flag = 1;
        }else if (flag == 1) {
            //随机位置
            int x1 = random.nextInt(width/4) + width/2;
            animImage.setX(x1 - w/2);
            flag = 2;
        }else if (flag == 2) {
            //随机位置
            int x1 = random.nextInt(width/4) + width/4;
            animImage.setX(x1 - w/2);
            flag = 3;
        }else if (flag == 3) {
            //随机位置
            int x1 = random.nextInt(width/4) + width * 3/4;
            animImage.setX(x1 - w/2);
            flag = 0;
        }

        // Starts higher than the small sprites, at 500 plus up to 99 relative units.
        int y = 500;
        y = getIValueFromRelative(y);
        //随机位置
        int offset_y = random.nextInt(100);
        offset_y = getIValueFromRelative(offset_y);
        animImage.setY(y+offset_y);

        animImage.setShowWidth(w);

        //随机角度
        int dunm = random.nextInt(100);
        animImage.setRotate(dunm - 50);

        List<ValueAnimator> list = new ArrayList<>();

        //移动动画
        int offset = random.nextInt(100) + 100;
        offset = getIValueFromRelative(offset);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(), - offset);
        setAnim(a2, duration);
        list.add(a2);


        //alpha动画
        int a3 = 10+ random.nextInt(240);
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, a3, a3, a3, 0);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new LinearInterpolator());
        list.add(alphaAnim);

        animImage.setAlpha(0);

        animImage.setAnimators(list);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator, long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        // Plays once, so each sprite makes a single pass.
        objectAnimator.setRepeatCount(0);

    }

    public void drawLoveBitmap(){
        bmps[2] = BlurUtil.doBlur(bmps[0], 25, false);
        bmps[3] = BlurUtil.doBlur(bmps[1], 25, false);
    }

    @Override
    public int hashCode() {
        return "VDPinkLoveFramePart".hashCode();
    }
}
