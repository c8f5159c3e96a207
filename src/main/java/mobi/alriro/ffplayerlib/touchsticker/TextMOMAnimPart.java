/*
 * Shoots text images outward from a touch point, taking the six images one after another in a
 * fixed cycle. Loading and recycling of the shared static bitmap array depend on
 * addCreateObjectRecord and delCreateObjectRecord returning true. onTouch adds one sprite on the
 * first touch and then one per duration/10 of movement. Each sprite shrinks, flies off at a random
 * angle and fades out near the end of its life.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class TextMOMAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[]{
            "touchanim/textmom/01.png",
            "touchanim/textmom/02.png",
            "touchanim/textmom/03.png",
            "touchanim/textmom/04.png",
            "touchanim/textmom/05.png",
            "touchanim/textmom/06.png"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];

    /**
     * Holds the index of the next image to use. It is per instance, so each new part starts at
     * image 0.
     */
    private int flag = 0;

    public TextMOMAnimPart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(TextMOMAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.getImageFromAssetsFile(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch adds one image. The part adds another only after more than duration/10
        // has passed since the last one.
        if (isFirst) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration / 10) {
            for (int i = 0; i < 1; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // Recycling runs only when this call returns true. The static array is shared, so other
        // instances lose these bitmaps too.
        if (delCreateObjectRecord(TextMOMAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmps!=null) {
            AnimImage animImage = new AnimImage(context);
            // cycle through the images in order
            int k = 0;
            // The images are used in order 0 to 5 and then wrap back to 0.
            if(flag == 0){
                k = 0;
                flag = 1;
            }else if(flag == 1){
                k = 1;
                flag = 2;
            }else if(flag == 2){
                k = 2;
                flag = 3;
            }else if(flag == 3){
                k = 3;
                flag = 4;
            }else if(flag == 4){
                k = 4;
                flag = 5;
            }else if(flag ==5){
                k = 5;
                flag = 0;
            }
            List<Bitmap> images = new ArrayList<Bitmap>();
            images.add(bmps[k]);
            animImage.setImages(images);//add bmps

            // With a duration of 1600, the image starts 0 to 99 ms after the touch and lives for
            // 2400 to 3999 ms.
            long startTime  = time + this.random.nextInt((int)this.duration/16);
            long endTime = startTime + this.duration + this.random.nextInt((int) duration) + (duration/2);
            // The time is relative, so adding this.startTime converts the sprite's end back to the
            // part's time base before widening endTime.
            if (this.endTime < this.startTime+endTime) {
                this.endTime = this.startTime+endTime;
            }

            long animD = endTime - startTime;
            animImage.setStartTime(startTime);
            animImage.setEndTime(endTime);
            animImage.setAlpha(255);

            int showWidth = 0;
            // Images 0, 1 and 2 each have their own width, while images 3 to 5 share a width of 95
            // relative units.
            if(k == 0){
                showWidth = getIValueFromRelative(81);
            }else if(k == 1){
                showWidth = getIValueFromRelative(85);
            }else if(k == 2){
                showWidth = getIValueFromRelative(51);
            }else {
                showWidth = getIValueFromRelative(95);
            }

            int showHeight = Math.round(showWidth / animImage.getWhScale());
            // Centres the image on the touch using its real height, which comes from the image's
            // aspect ratio.
            float _x = x - showWidth/2;
            float _y = y - showHeight/2;
            animImage.setX(_x);
            animImage.setY(_y);
            animImage.setShowWidth(showWidth);

            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
            // The image shrinks linearly from its chosen width down to 10 relative units over its
            // life.
            ObjectAnimator go5 = ObjectAnimator.ofFloat(animImage, "showWidth",showWidth,getIValueFromRelative(10));
            setAnim(go5,animD);
            animators.add(go5);

            // The angle in degrees is drawn below 90. The distance is
            // getIValueFromRelative(120) plus less than getIValueFromRelative(100). E.g. 60
            // degrees at distance 200 moves about 100 px across and 173 px down before the signs
            // are applied.
            int degree = 0 + this.random.nextInt(90);
            int d = getIValueFromRelative(120) + this.random.nextInt(getIValueFromRelative(100));
            double cos = Math.cos(Math.toRadians(degree));
            double sin = Math.sin(Math.toRadians(degree));
            cos *= d;sin *= d;

            // A random sign on each axis lets the motion go into any of the four quadrants.
            cos *= ((random.nextInt(2)==0 ? -1:1));
            sin *= ((random.nextInt(2)==0 ? -1:1));

            ObjectAnimator go3 = ObjectAnimator.ofFloat(animImage, "x",  animImage.getX(),animImage.getX() + Math.round(cos));
            setAnim(go3,animD);
            animators.add(go3);

            ObjectAnimator go4 = ObjectAnimator.ofFloat(animImage, "y",  animImage.getY(),animImage.getY() + Math.round(sin));
            setAnim(go4,animD);
            animators.add(go4);

            // The four alpha values make three equal intervals, so the image stays opaque for
            // two-thirds of its life and then fades out. For a life of 2100 ms, the fade runs from
            // 1400 to 2100 ms.
            ObjectAnimator go6 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 0);
            setAnim(go6,animD);
            animators.add(go6);

            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator go,long duration) {
        go.setDuration(duration);
        go.setInterpolator(new LinearInterpolator());
        go.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Returns a constant, so every TextMOMAnimPart has the same hash code.
        return "eighteen".hashCode();
    }
}
