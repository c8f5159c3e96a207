/*
 * Spawns short-lived sugar sprites around a touch point for a touch-sticker effect, using two
 * kinds of sprite: seven large pieces and four small sparkle images. The constructor builds the
 * asset paths and fills the static bitmap arrays only when addCreateObjectRecord returns true.
 * onRelease recycles and clears those arrays only when delCreateObjectRecord returns true. Every
 * instance shares the arrays because they are static. onTouch adds sprites at a fixed rate, and
 * each sprite gets its own start and end times plus a list of ObjectAnimators. Each new sprite can
 * push the part's endTime later.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class SugarAnimPart extends AbsTouchAnimPart {
    public SugarAnimPart(Context context, long duration) {
        super(context, duration);

        for (int i = 0; i < paths1.length; i++) {
            // Gives 01.png to 07.png for the seven large pieces, while the loop below gives
            // 001.png to 004.png for the four small ones.
            paths1[i] = "touchanim/sugar/0"+(i+1)+".png";
        }
        for (int i = 0; i < paths2.length; i++) {
            paths2[i] = "touchanim/sugar/00"+(i+1)+".png";
        }

        // Loading happens only when this call returns true; otherwise the static arrays keep
        // whatever bitmaps they already hold.
        if (addCreateObjectRecord(SugarAnimPart.class)) {
            for (int i = 0; i < paths1.length; i++) {
                bmps1[i] = BitmapLoader.getImageFromAssetsFile(context.getResources(), paths1[i]);
            }
            for (int i = 0; i < paths2.length; i++) {
                bmps2[i] = BitmapLoader.getImageFromAssetsFile(context.getResources(), paths2[i]);
            }
        }
    }

    private static String[] paths1 = new String[7];
    private static String[] paths2 = new String[4];
    private static Bitmap[] bmps1 = new Bitmap[paths1.length];
    private static Bitmap[] bmps2 = new Bitmap[paths2.length];

    @Override
    protected void onTouch(float x, float y, long time) {
        // On the first touch the part adds two pieces and two sparkles at once. The next check
        // then sees a gap of zero and adds nothing more.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
                addAnimImage1(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // After that, every move spaced more than duration/10 apart adds another two of each. With
        // a duration of 1000, that means at most one batch per 100 ms of touch time.
        if (Math.abs(time - lastAddTime) > duration / 10) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(x, y, time - startTime);
                addAnimImage1(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // Recycling runs only when this call returns true. Because the arrays are static,
        // recycling here affects every instance that still uses them.
        if (delCreateObjectRecord(SugarAnimPart.class)) {
            for (Bitmap bmp : bmps1) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps1.length; i++) {
                bmps1[i] = null;
            }
            for (Bitmap bmp : bmps2) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps2.length; i++) {
                bmps2[i] = null;
            }
        }
    }

    /**
     * Builds one large rotating piece. The time argument is relative to the part's startTime, so
     * the part's end is widened using this.startTime + endTime.
     */
    private void addAnimImage(float x, float y, long time) {
        if (bmps1!=null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> images = new ArrayList<Bitmap>();
            int k = random.nextInt(bmps1.length);
            images.add(bmps1[k]);
            animImage.setImages(images);//add bmps

            // With a duration of 1000, the piece starts 0 to 249 ms after the touch and lives for
            // 1500 to 2499 ms. The life is duration + duration/2 + a random 0 to 999.
            long startTime  = time + random.nextInt((int)duration/4);
            long endTime = startTime + duration + random.nextInt((int)duration) + (duration/2);
            if (this.endTime < this.startTime+endTime) {
                this.endTime = this.startTime+endTime;
            }

            long animD = endTime - startTime;
            animImage.setStartTime(startTime);
            animImage.setEndTime(endTime);
            animImage.setAlpha(255);

            // The width is a relative base of 130 plus up to 40 relative units more, so pieces
            // vary in size.
            int showWidthOrg = getIValueFromRelative(130);
            int showWidth = showWidthOrg + random.nextInt(getIValueFromRelative(40));

            int showHeight = Math.round(showWidth / animImage.getWhScale());
            float _x = x - showWidth/2;
            // Shifts the piece by up to 54 px either way on each axis, so a batch scatters around
            // the finger.
            _x += (random.nextInt(2)==0 ? -random.nextInt(55):random.nextInt(55));
            float _y = y - showWidth/2;
            _y += (random.nextInt(2)==0 ? -random.nextInt(55):random.nextInt(55));
            animImage.setX(_x);
            animImage.setY(_y);
            animImage.setShowWidth(showWidth);

            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
            // The start and end values are equal, so showWidth stays constant over the piece's
            // life.
            ObjectAnimator go5 = ObjectAnimator.ofFloat(animImage, "showWidth",showWidth,showWidth);
            go5.setInterpolator(new DecelerateInterpolator());
            setAnim(go5,animD);
            animators.add(go5);


            ObjectAnimator go2;
            // Picks a random direction for a half turn over the full life.
            if (random.nextBoolean()) {
                go2 = ObjectAnimator.ofFloat(animImage, "rotate", 0,180);
            } else {
                go2 = ObjectAnimator.ofFloat(animImage, "rotate",  0,-180);
            }
            setAnim(go2,animD);
            animators.add(go2);

            // The piece fades from fully opaque to 60 over its life, so it never fully disappears
            // before it ends.
            ObjectAnimator go6 = ObjectAnimator.ofInt(animImage, "alpha", 255, 60);
            setAnim(go6,animD);
            animators.add(go6);


            // The scale runs over duration instead of animD, so the piece halves in size before it
            // stops rotating and fading.
            ObjectAnimator go7 = ObjectAnimator.ofFloat(animImage, "xScale", 1, 0.5f);
            setAnim(go7,duration);
            animators.add(go7);

            ObjectAnimator go8 = ObjectAnimator.ofFloat(animImage, "yScale", 1, 0.5f);
            setAnim(go8,duration);
            animators.add(go8);

            // The drift target is centred on the touch and offset by up to 60 relative units
            // either way, measured from the original touch rather than from the scattered start.
            float x2 = x - showWidth/2;
            x2 += (random.nextInt(2)==0 ? random.nextInt(getIValueFromRelative(60)):-random.nextInt(getIValueFromRelative(60)));
            ObjectAnimator go3 = ObjectAnimator.ofFloat(animImage, "x",  animImage.getX(),x2);
            go3.setInterpolator(new DecelerateInterpolator());
            setAnim(go3,animD);
            animators.add(go3);

            float y2 = y - showWidth/2;
            y2 += (random.nextInt(2) == 0 ? random.nextInt(getIValueFromRelative(60)) : -random.nextInt(getIValueFromRelative(60)));
            ObjectAnimator go4 = ObjectAnimator.ofFloat(animImage, "y",  animImage.getY(),y2);
            go4.setInterpolator(new DecelerateInterpolator());
            setAnim(go4,animD);
            animators.add(go4);


            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    /**
     * Builds one small flickering sparkle. Its timing is tighter than a large piece, and its width
     * stays fixed.
     */
    private void addAnimImage1(float x, float y, long time) {
        if (bmps2!=null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> images = new ArrayList<Bitmap>();
            int k = random.nextInt(bmps2.length);
            images.add(bmps2[k]);
            animImage.setImages(images);//add bmps

            // With a duration of 1000, the sparkle starts 0 to 32 ms after the touch. The
            // expression -(nextInt(100) - 200) adds 101 to 200 ms, giving a life of 1101 to 1200
            // ms.
            long startTime  = time + random.nextInt((int)(duration/30));
            long endTime = startTime + duration  -(random.nextInt(100)-200);
            if (this.endTime < this.startTime+endTime) {
                this.endTime = this.startTime+endTime;
            }

            long animD = endTime - startTime;
            animImage.setStartTime(startTime);
            animImage.setEndTime(endTime);
            animImage.setAlpha(255);

            int showWidthOrg = getIValueFromRelative(10);
            int showWidth = showWidthOrg + random.nextInt(getIValueFromRelative(10));

            int showHeight = Math.round(showWidth / animImage.getWhScale());
            float _x = x - showWidth/2;
            // Places the sparkle exactly 95 px away on each axis, in one of four diagonal corners
            // around the touch.
            _x += (random.nextInt(2)==0 ? -95:95);
            float _y = y - showWidth/2;
            _y += (random.nextInt(2)==0 ? -95:95);
            animImage.setX(_x);
            animImage.setY(_y);
            animImage.setShowWidth(showWidth);

            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
            // This animator has a single value, so it animates from the current showWidth to the
            // same width.
            ObjectAnimator go5 = ObjectAnimator.ofFloat(animImage, "showWidth",showWidth);
            go5.setInterpolator(new DecelerateInterpolator());
            setAnim(go5,animD);
            animators.add(go5);

            // The brightness alternates between 80 and 50 over nine keyframes, giving four dips
            // over the life. This animator skips setAnim, so it keeps the animator's default
            // interpolator.
            ObjectAnimator go6 = ObjectAnimator.ofInt(animImage, "brightness",80,50,80,50,80,50,80,50,80);
            go6.setDuration(animD);
            animators.add(go6);

            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    /**
     * This helper replaces any interpolator set earlier, so every animator passed to it runs
     * linearly once.
     */
    private void setAnim(ObjectAnimator go,long duration) {
        go.setDuration(duration);
        go.setInterpolator(new LinearInterpolator());
        go.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Returns a constant, so every SugarAnimPart has the same hash code.
        return "SugarAnimPart".hashCode();
    }
}
