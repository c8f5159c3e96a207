/*
 * Sprays small glowing stars from each touch point. One star bitmap is kept in a static array
 * shared by every instance. It is loaded under a lock on that array when addCreateObjectRecord
 * returns true, and recycled when delCreateObjectRecord returns true. onTouch adds five stars per
 * call. addAnimImage gives each star a short random delay, a jittered position, a growing width, a
 * random drift, a late alpha cut and a brightness rise, then stores it in animImages and extends
 * endTime.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class PinkStarAnimPart extends AbsTouchAnimPart {

    /**
     * A single path, so bmps holds one bitmap.
     */
    private static String[] paths = {"touchanim/pinkstar/01.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public PinkStarAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(PinkStarAnimPart.class)){
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i] = BitmapLoader.loadFromAssets(context.getResources(), paths[i]);
                }
            }
            if (paths.length > 2 && bmps[paths.length-1] != null){
                for (int i = 0; i < paths.length -1; i++) {
                    Bitmap bitmap = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                    if (bitmap != null){
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
                        int left = (canvas.getWidth() - canvas.getWidth() / 2) / 2;
                        int top = (canvas.getHeight() - canvas.getHeight() / 2) / 2;
                        Rect src = new Rect(0, 0, bmps[0].getWidth(), bmps[2].getHeight() );
                        RectF dst = new RectF(left, top, left + canvas.getWidth() / 2, top + canvas.getHeight() / 2);
                        canvas.drawBitmap(bmps[0], src, dst, paint);
                        bmps[i] = bitmap;
                    }
                }
            }
        }
    }

    @Override
    public void onTouch(float actionX, float actionY, long currentTimeMillis) {
        // No rate limit: every touch event adds five stars, so the star count grows with the event
        // rate.
        for (int i = 0; i < 5; i++){
            addAnimImage(actionX, actionY, currentTimeMillis - startTime);
        }
        lastAddTime = currentTimeMillis;
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmap only when delCreateObjectRecord returns true;
        // otherwise the bitmap stays in place.
        if (delCreateObjectRecord(PinkStarAnimPart.class)) {
            for (Bitmap b:bmps) {
                if (b!=null && !b.isRecycled())
                    b.recycle();
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i]=null;
            }
        }
    }

    private void addAnimImage(float actionX, float actionY, long currentTimeMillis){
        if (bmps != null){
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> list = new ArrayList<Bitmap>();
            // nextInt(1) always returns 0, so every star uses bmps[0] and takes the first width
            // branch below.
            int BmpIndex = random.nextInt(1);
            list.add(bmps[BmpIndex]);
            animImage.setImages(list);

            //设置开始时间
            long start = currentTimeMillis + random.nextInt((int)duration/30);
            // The start is delayed by up to duration/30 ms, and the end adds duration plus 101 to
            // 200 ms, since subtracting (nextInt(100) - 200) adds 200 - nextInt(100). With
            // duration 1500, a star touched at offset 3000 may start at 3040 and end between 4641
            // and 4740.
            long duration_ = duration + start -(random.nextInt(100)-200);
            // endTime only moves later, so the part outlives its last star.
            if (endTime < startTime + duration_ ){
                endTime = startTime + duration_;
            }
            long duration1 = duration_ - start;
            animImage.setStartTime(start);
            animImage.setEndTime(duration_);

            //相对width设置
            int w_1 = getIValueFromRelative((float)10);    //范围值
            int w1 = 0;	//最小值
            int w0;
            if (BmpIndex == 0){
                w1 = getIValueFromRelative((float)(10));
                // Width is relative 10 plus a random part below relative 10, e.g. 10 + 7 = 17 when
                // both relative values are 10.
                w0 = w1 + random.nextInt(w_1);
            }else {
                w1 = getIValueFromRelative((float)43);
                w0 = w1 + random.nextInt(w_1);
            }
            //根据图片宽高比设置高
            int h0 = Math.round(w0 / animImage.getWhScale());

            //相对xy坐标设置
            animImage.setX(actionX + random.nextInt(w_1) - w0/2);
            animImage.setY(actionY + random.nextInt(w_1) - h0/2);
            animImage.setShowWidth(w0);

            List<ValueAnimator> list_anim = new ArrayList<ValueAnimator>();
            //宽度放大动画
            float toShowWidth_ = w0;
            // Width grows linearly by relative 40 over the run time.
            float toShowWidth0 = w0+ getIValueFromRelative((float)40);
            ObjectAnimator animator_w = ObjectAnimator.ofFloat(animImage,
                    "showWidth", toShowWidth_,toShowWidth0 );
            setAnim(animator_w, duration1);
            list_anim.add(animator_w);

            //y方向上移动
            int y_1 = getIValueFromRelative((float)(200));
            float toY;
            // The drift target lies anywhere within relative 100 either side of the start,
            // vertically here and horizontally below.
            toY = (animImage.getY() - getIValueFromRelative((float)100)) + (random.nextInt(y_1));
            ObjectAnimator animator_y = ObjectAnimator.ofFloat(animImage,
                    "y", animImage.getY(), toY);
            setAnim(animator_y, duration1);
            list_anim.add(animator_y);
            //x移动
            int x_1 = getIValueFromRelative((float)(200));
            float toX;
            toX = (animImage.getX() - getIValueFromRelative((float)100)) + (random.nextInt(x_1));
            ObjectAnimator animator_x = ObjectAnimator.ofFloat(animImage,
                    "x", animImage.getX(),toX);
            setAnim(animator_x, duration1);
            list_anim.add(animator_x);

            //alpha减弱
            int alpha_min = 240;
            int alpha_max = 255;
            // With the linear curve, alpha stays between 255 and 240 for the first two thirds of
            // the run time, then falls to 0 in the last third.
            ObjectAnimator animator_a = ObjectAnimator.ofInt(animImage,
                    "alpha",alpha_max, 250	, alpha_min,0);
            setAnim(animator_a, duration1);

            list_anim.add(animator_a);

            //亮度调整
            ObjectAnimator animator_b = null;
            // Half the stars brighten from 60 to 80 and the rest from 60 to 100, decelerating over
            // the run time.
            if (random.nextInt(2) == 0)
                animator_b = ObjectAnimator.ofInt(animImage,
                        "brightness",60,80);
            else
                animator_b = ObjectAnimator.ofInt(animImage,
                        "brightness",60,100);
            animator_b.setDuration(duration1);
            animator_b.setInterpolator(new DecelerateInterpolator());
            animator_b.setRepeatCount(0);
            list_anim.add(animator_b);

            animImage.setAnimators(list_anim);

            animImages.add(animImage);
        }
    }

    /**
     * Gives an animator the star's run time, a linear curve and a single pass.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Fixed-string hash shared by all instances.
        return "PinkStarAnimPart".hashCode();
    }
}
