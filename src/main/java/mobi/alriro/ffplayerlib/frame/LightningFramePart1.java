/*
 * Spawns lightning flashes in response to touches, building short-lived AnimImage entries that the
 * AbsTouchAnimPart base keeps in animImages. The bitmaps are static and shared by every instance:
 * the constructor fills them only when addCreateObjectRecord agrees, and onRelease recycles them
 * only when delCreateObjectRecord agrees. Each burst pairs a randomly chosen lightning bolt from
 * addAnimImage with a full-frame white flash from addAnimLightning. Both use the same fast 0-255-0
 * alpha pulse and a random start within the first half of duration.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class LightningFramePart1 extends AbsTouchAnimPart {
    /**
     * Only these three bolt images are drawn by addAnimImage; the extra slot after them in bmps
     * holds the generated white flash.
     */
    private static String[] paths = {
            "frame/lightning/lightning_1.png",
            "frame/lightning/lightning_2.png",
            "frame/lightning/lightning_3.png",
    };

    /**
     * One slot longer than paths so index paths.length (3) can hold the white overlay built in the
     * constructor.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length + 1];
    private long lastAddTime;
    private boolean isFirst = true;

    public LightningFramePart1(Context context, long startTime) {
        super(context, startTime);

        Log.e("TAG"," inde1xss-11111");
        // The shared bitmaps are loaded only when the create record call returns true, so later
        // instances reuse what an earlier one loaded.
        if (addCreateObjectRecord(LightningFramePart1.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            //最后一张半透明白色图片
            int[] dataGooo = new int[1920 * 1080];

            for (int i = 0; i < dataGooo.length; i++) {
                dataGooo[i] = Color.argb(150, 255, 255, 255);
            }
            Bitmap whiteGoo = Bitmap.createBitmap(dataGooo, 1080, 1920, Bitmap.Config.ARGB_8888);
            bmps[paths.length] = whiteGoo;

            Log.e("TAG"," inde1xss-22222");
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        Log.e("TAG"," inde1xss0000");
        // The first touch always emits two bolt-plus-flash pairs, then stamps lastAddTime so the
        // throttle check below sees a zero gap and does not fire in the same call.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                Log.e("TAG"," inde1xss1111");
               addAnimImage(time - startTime);
             addAnimLightning(time - startTime);
            }

            isFirst = false;
            lastAddTime = time;
        }

        // Later touches add two more pairs only after more than a third of duration has passed;
        // with a duration of 900 ms, a touch 301 ms after the last burst fires and one at 300 ms
        // does not.
        if (Math.abs(time - lastAddTime) > duration / 3)
        {
            for (int i = 0; i < 2; i++) {
                Log.e("TAG"," inde1xss2222");
                    addAnimImage(time - startTime);
                addAnimLightning(time - startTime);
            }

            lastAddTime = time;
        }
    }

    /**
     * Maps a value from a 1080-unit reference width onto the real canvas, e.g. 540 on a 720-pixel
     * canvas gives 360.
     */
    public float getFWidthFromRelative(float relativeWidth) {
        return relativeWidth / 1080f * canvasWidth;
    }

    public float getFHeightFromRelative(float relativeHeight) {
        // Heights are also divided by 1080, so 1080 relative units span the full canvas height.
        return relativeHeight / 1080f * canvasHeight;
    }

    public int getIWidthFromRelative(float relativeWidth) {
        return Math.round(relativeWidth / 1080f * canvasWidth);
    }

    public float getIHeightFromRelative(float relativeHeight) {
        return relativeHeight / 1080f * canvasHeight;
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when the delete record call returns true, so
        // other live instances keep using them until then.
        if (delCreateObjectRecord(LightningFramePart1.class)) {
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


        private static final int alpha_all_single = 255;
        private static final int alpha_av_single = 100;
        private static final int alpha_low_single = 0;
        /**
         * Bolt index used by the previous addAnimImage call, kept to lower the chance of drawing
         * the same bolt twice in a row.
         */
        int lastIndex = -1;
        /**
         * Adds one white full-frame flash; it depends on the constructor having filled slot 3 and
         * returns without adding anything if that slot is empty or recycled.
         */
        private void addAnimLightning(long animaStart){
            if (bmps == null) return;

            AnimImage animImage = new AnimImage(context);
            List<Bitmap> bmpss = new ArrayList<>();
                int index = 3;
            if (bmps[index]==null || bmps[index].isRecycled()) return;

            Log.e("TAG"," index="+index);
            bmpss.add(bmps[index]);

            animImage.setImages(bmpss);


            // The start is offset by a random 0 to duration/2 - 1 ms so flashes in a burst do not
            // line up; Random.nextInt throws if duration/2 is not positive.
            long startTime1 = animaStart + this.random.nextInt((int) duration / 2);
            animImage.setStartTime(startTime1);
            animImage.setEndTime(startTime1 + duration);


            List<ValueAnimator> animators = new ArrayList<>();

            //透明度动画0-1-0
            ValueAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha"
                    , alpha_low_single,alpha_all_single,alpha_all_single,alpha_all_single,alpha_all_single,alpha_all_single,
                    alpha_low_single);
            // The keyframes 0,255,255,255,255,255,0 over 100 ms ramp up in about the first sixth,
            // hold, and fade in the last sixth.
            setAnim(alphaAnim, alpha_av_single);
            // This must come after setAnim, because setAnim installs an accelerate-decelerate
            // interpolator that this line replaces with a linear one.
            alphaAnim.setInterpolator(new LinearInterpolator());
            animators.add(alphaAnim);

            // Shown at 2.5 times the bitmap width, so the 1080-wide white overlay is displayed
            // 2700 wide from the origin.
            animImage.setShowWidth(Math.round(bmpss.get(0).getWidth() * 2.5f));
            animImage.setX(0);
            animImage.setY(0);
            animImage.setAlpha(alpha_all_single);

            animImage.setAnimators(animators);

            animImages.add(animImage);


        }


    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long animaStart) {
        if (bmps == null) return;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bmpss = new ArrayList<>();
        // The bound bmps.length - 1 gives 0 to 2, so only bolt images are picked and never the
        // white overlay.
        int index = this.random.nextInt(bmps.length - 1);
        // A repeat of the previous index is redrawn once only, so the same bolt can still appear
        // twice in a row.
        if(index == lastIndex)
        {
             index = this.random.nextInt(bmps.length - 1);
        }
        // lastIndex is updated before the null check, so an index whose bitmap is missing still
        // counts as the last one chosen.
        lastIndex = index;
        if (bmps[index]==null || bmps[index].isRecycled()) return;

        Log.e("TAG"," index="+index);
        bmpss.add(bmps[index]);

        animImage.setImages(bmpss);


        long startTime1 = animaStart + this.random.nextInt((int) duration / 2);
        animImage.setStartTime(startTime1);
        animImage.setEndTime(startTime1 + duration);


        List<ValueAnimator> animators = new ArrayList<>();

        //透明度动画0-1-0
          ValueAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha"
                  , alpha_low_single,alpha_all_single,alpha_all_single,alpha_all_single,alpha_all_single,alpha_all_single,
                  alpha_low_single);
          setAnim(alphaAnim, alpha_av_single);
          alphaAnim.setInterpolator(new LinearInterpolator());
          animators.add(alphaAnim);

        animImage.setShowWidth(Math.round(bmpss.get(0).getWidth() * 2.5f));
        // Each bolt has a fixed placement: index 0 at (0,0), 1 at (200,0), 2 at (500,100).
        if(index == 0)
        {
            animImage.setX(0);
            animImage.setY(0*0);
        }
        else if(index == 1)
        {
            animImage.setX(200);
            animImage.setY(index*0);
        }
        else if(index == 2)
        {
            animImage.setX(500);
            animImage.setY(100);
        }

        animImage.setAlpha(alpha_all_single);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }
    /**
     * Sets a single, non-repeating run of the given length with an accelerate-decelerate curve,
     * which callers may then override.
     */
    private void setAnim(ValueAnimator anim, long during) {
        anim.setDuration(during);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);
    }
    /**
     * Every instance returns the same hash, derived from a constant string rather than from
     * instance state.
     */
    @Override
    public int hashCode() {
        return "PetalFramePart".hashCode();
    }
}
