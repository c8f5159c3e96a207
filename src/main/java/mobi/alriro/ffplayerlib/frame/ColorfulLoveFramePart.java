/*
 * Builds a rising-hearts frame: two small images and two large images float upward while fading in
 * and out. The bitmaps are static and shared, loaded when addCreateObjectRecord returns true and
 * recycled when delCreateObjectRecord returns true. onTouch spawns one large and two small images
 * on its first call. After that it adds a large image whenever more than 600 ms have passed and a
 * small one after more than 400 ms, each timer tracked separately. Both spawners advance one
 * shared flag, which cycles the horizontal quarter slot so that consecutive images spread across
 * the width. drawLoveBitmap replaces slots 2 and 3 with blurred copies of slots 0 and 1.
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
import mobi.alriro.lib.filter.image.blur.BitmapBlur;

public class ColorfulLoveFramePart extends AbsTouchAnimPart {
    public ColorfulLoveFramePart(Context context,long startTime) {
        super(context,startTime);
        if (addCreateObjectRecord(ColorfulLoveFramePart.class)) {
            for(int i=0;i<paths.length;i++){
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }
    private static String [] paths= {"frame/colorfullove/01.webp","frame/colorfullove/02.webp","frame/colorfullove/03.webp","frame/colorfullove/04.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Stays true until the first onTouch, which seeds the initial images and both timers.
     */
    private boolean isFirst = true;
    private long lastAddTime;// 记录上次生成图片的时间，保存数据;
    private long lastAddTime2;// 记录上次生成图片的时间，保存数据;

    @Override
    public void onTouch(float x, float y, long currentTime) {
        if (isFirst) {
            addAnimImage2(currentTime - startTime);
            addAnimImage(currentTime - startTime);
            addAnimImage(currentTime - startTime);

            isFirst = false;
            lastAddTime = currentTime;
            lastAddTime2 =currentTime;
        }
        // Checked before the small-image timer. Math.abs also fires when currentTime falls below
        // the last add time.
        if (Math.abs(currentTime - lastAddTime2) > 600) {
            addAnimImage2(currentTime - startTime);
            lastAddTime2 =currentTime;
        }
        if (Math.abs(currentTime - lastAddTime) > 400) {
            addAnimImage(currentTime - startTime);
            lastAddTime = currentTime;
        }
    }
    /**
     * Slot state for both spawners. 0 is the first quarter, 1 the third, 2 the second and 3 the
     * fourth, and each value then moves to the next. Because the two methods share it, interleaved
     * calls continue one sequence.
     */
    private int flag;
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(ColorfulLoveFramePart.class)) {
            if (bmps != null) {
                for (Bitmap bitmap : bmps) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                for(int i=0;i<bmps.length;i++){
                    bmps[i] =null;
                }
            }
        }
    }
    private void addAnimImage(long startTime) {
        if (bmps != null) {
            AnimImage face = new AnimImage(context);
            List<Bitmap> bs = new ArrayList<Bitmap>();
            // Small images use bmps[0] or bmps[1]. Nothing is added if the chosen bitmap is null
            // or recycled.
            int index = random.nextInt(2);
            if (bmps[index] != null && !bmps[index].isRecycled())
                bs.add(bmps[index]);
            else
                return;
            face.setImages(bs);
            // The start is delayed by a random 0..duration/2-1 ms, and the image then lives for
            // duration. nextInt needs duration/2 to be at least 1.
            long offsetTime = random.nextInt((int)duration/2);
            face.setStartTime(startTime+offsetTime);
            face.setEndTime(startTime+offsetTime+duration);

            // xx is the full 1080-unit width in canvas units, and the random x falls within one
            // quarter of it.
            int xx =getIValueFromRelative(1080);
            int width = getIValueFromRelative(60+random.nextInt(130));
            // Subtracting width/2 centres the image on its random point. With xx = 720 and width =
            // 100, flag 1 gives x in [310, 489].
            if(flag==0){
                face.setX(random.nextInt(xx/4)-width/2);
                flag = 1;
            }else if(flag==1) {
                face.setX(random.nextInt(xx/4)+xx/2-width/2);
                flag = 2;
            }else if(flag==2){
                face.setX(random.nextInt(xx/4)+xx/4-width/2);
                flag =3;
            }else if(flag ==3) {
                face.setX(random.nextInt(xx/4)+xx*3/4-width/2);
                flag = 0;
            }
            // Small images start near the bottom, at 880..979 in 1080-based units.
            face.setY(getIValueFromRelative(880)+getIValueFromRelative(random.nextInt(100)));
            face.setShowWidth(width);

            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
            // The image rises linearly from its start y to -width, above the top edge.
            ObjectAnimator move2 = ObjectAnimator.ofFloat(face, "y", face.getY(),- width);
            setAnim(move2, duration);
            animators.add(move2);

            int alpha =random.nextInt(200)+50;
            // Alpha goes 0 → peak, holds, then returns to 0, with a random peak of 50..249.
            // setAlpha(0) keeps the image hidden until its animator runs.
            ObjectAnimator alphaAnimator =ObjectAnimator.ofInt(face,"alpha",0,alpha,alpha,alpha,0);
            alphaAnimator.setDuration(duration);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            animators.add(alphaAnimator);
            face.setAlpha(0);
            face.setAnimators(animators);
            animImages.add(face);
        }
    }
    private void addAnimImage2(long startTime) {
        if (bmps != null) {
            AnimImage face = new AnimImage(context);
            List<Bitmap> bs = new ArrayList<Bitmap>();
            // Large images use bmps[2] or bmps[3].
            int index = random.nextInt(2)+2;
            if (bmps[index] != null && !bmps[index].isRecycled())
                bs.add(bmps[index]);
            else
                return;
            face.setImages(bs);
            long offsetTime = random.nextInt((int)duration/2);
            face.setStartTime(startTime+offsetTime);
            face.setEndTime(startTime+offsetTime+duration);
            int xx =getIValueFromRelative(1080);
            // The width is the bitmap width × 1.2 plus a random 0..259, all in 1080-based units,
            // rounded.
            int width = Math.round(getIValueFromRelative(bmps[index].getWidth()*1.2f)+getIValueFromRelative(random.nextInt(260)));

            if(flag==0){
                face.setX(random.nextInt(xx/4)-width/2);
                flag = 1;
            }else if(flag==1) {
                face.setX(random.nextInt(xx/4)+xx/2-width/2);
                flag = 2;
            }else if(flag==2){
                face.setX(random.nextInt(xx/4)+xx/4-width/2);
                flag =3;
            }else if(flag ==3) {
                face.setX(random.nextInt(xx/4)+xx*3/4-width/2);
                flag = 0;
            }
            // Large images start higher than small ones, at 600..699 in 1080-based units.
            face.setY(getIValueFromRelative(600)+getIValueFromRelative(random.nextInt(100)));
            face.setShowWidth(width);

            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
            // Rises to 100..199 units above the top edge.
            ObjectAnimator move2 = ObjectAnimator.ofFloat(face, "y", face.getY(),-(getIValueFromRelative(100+random.nextInt(100))));
            setAnim(move2, duration);
            animators.add(move2);

            // Large images reach a brighter peak alpha, 155..254.
            int alpha =random.nextInt(100)+155;
            ObjectAnimator alphaAnimator =ObjectAnimator.ofInt(face,"alpha",0,alpha,alpha,alpha,0);
            alphaAnimator.setDuration(duration);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            animators.add(alphaAnimator);

            face.setAlpha(0);
            face.setAnimators(animators);
            animImages.add(face);
        }
    }
    /**
     * Sets a linear, single run lasting the given duration.
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }
    /**
     * Blurs with radius 25 and stores the results in the shared slots 2 and 3, so every instance
     * draws the blurred versions.
     */
    public void drawLoveBitmap(){
        bmps[2]= BitmapBlur.blur(bmps[0],25,false);
        bmps[3]= BitmapBlur.blur(bmps[1],25,false);
    }

    @Override
    public int hashCode() {
        // Every instance of this class returns the same hash.
        return "ColorfulLoveFramePart".hashCode();
    }
}
