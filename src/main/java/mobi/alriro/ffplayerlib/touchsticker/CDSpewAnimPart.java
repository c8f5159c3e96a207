/*
 * Shows a spew source image that follows the latest touch and launches many small sprites from it
 * along random quadratic curves. onTouch spawns sprites through addAnimImage at a high fixed rate.
 * onDraw picks the latest recorded touch for the current time and draws the source image there,
 * fading it near endTime through a paused ValueAnimator. The sprite bitmaps are static and shared,
 * loaded and recycled according to the create and delete records.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class CDSpewAnimPart extends AbsTouchAnimPart {

    private static String[] paths = new String[14];
    /**
     * Fourteen shared sprite bitmaps, indexed the same as paths.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * The source image drawn by onDraw. It also sets the launch offset of every sprite path.
     */
    private static Bitmap bmptmp;

    public CDSpewAnimPart(Context context, long duration) {
        super(context, duration);
        // Everything else in the constructor depends on this image. If it fails to load, the
        // sprite paths, bitmaps and showAlphaa are all left unset.
        bmptmp = getImageFromAssets("touchanim/cd_spew/01.webp");
        if (bmptmp != null) {
            for (int i = 0; i < paths.length; i++) {
                // These names have no zero padding, running from 1.webp to 14.webp.
                paths[i] = "touchanim/cd_spew/" + (i + 1) + ".webp";
            }
            if (addCreateObjectRecord(CDSpewAnimPart.class)) {
                for (int i = 0; i < paths.length; i++) {
                    bmps[i] = BitmapLoader.loadFromAssets(context.getResources(), paths[i]);
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
            // This animator is never started. onDraw seeks it with setCurrentPlayTime, and each
            // seek pushes the matching alpha, from 255 down to 0 over 500 ms, into paint.
            showAlphaa = ValueAnimator.ofInt(255, 0);
            showAlphaa.setDuration(500);
            showAlphaa.setInterpolator(new LinearInterpolator());
            showAlphaa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (Integer) animation.getAnimatedValue();
                    paint.setAlpha(alpha);
                }
            });
        }
    }

    private Paint paint = new Paint();
    private float touchx;
    private float touchy;

    @Override
    protected void onTouch(float x, float y, long time) {
        touchx = x;
        touchy = y;
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // A sprite is spawned when more than duration / 100 ms has passed; with duration 2000 that
        // is more than 20 ms.
        if (Math.abs(time - lastAddTime) > duration / 100) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    ValueAnimator showAlphaa;

    private void addAnimImage(float x, float y, long start) {
        if (bmps != null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> bmplists = new ArrayList<Bitmap>();
            int index = random.nextInt(bmps.length);
            bmplists.add(bmps[index]);
            animImage.setImages(bmplists);
            // Sprites here live exactly one duration, unlike the 1.5 × duration used by the other
            // parts.
            long imagEndTime = start + duration;
            if (endTime < startTime + imagEndTime) {
                endTime = startTime + imagEndTime;
            }
            animImage.setStartTime(start);
            animImage.setEndTime(imagEndTime);
            animImage.setAlpha(255);

            int morenwidth=0, width=0;
            int height =0;
            // Indices 1, 2 and 3 get a fixed small width of 20 relative units. Every other image
            // gets 70 relative units, reduced by 15 or enlarged by 10.
            if(index == 1 || index == 2 || index == 3) {
                morenwidth = getIValueFromRelative(20f);
                width = morenwidth;
                float wh = animImage.getWhScale();
                height = Math.round(width / wh);
            } else {
                morenwidth = getIValueFromRelative(70f);
                int  yushu = random.nextInt(2) == 0 ? -getIValueFromRelative(15f) : getIValueFromRelative(10f);
                width = morenwidth+yushu;
                float wh = animImage.getWhScale();
                height = Math.round(width / wh);
            }


            float startX = x - width / 2 ;
            float startY = y - height / 2 ;
            animImage.setX(startX);
            animImage.setY(startY);
            // The sprite starts tilted between -29 and 29 degrees.
            animImage.setRotate(random.nextInt(2) == 0 ? -random.nextInt(30) : random.nextInt(30));
            animImage.setShowWidth(width);

            float leftMoveX = 0;

            float endX = x, endY = 0, controX = 0, controY = 0;

            // Four spread profiles are chosen evenly. Each profile puts the control point up and
            // to the left of the touch, by 200 to 400 base units plus a random extra, and sets a
            // horizontal reach.
            int xx = random.nextInt(4);
            if (xx == 0) {
                controX = x-getIValueFromRelative(200f) - getIValueFromRelative(random.nextInt(300));
                controY = y-getIValueFromRelative(200f) - getIValueFromRelative(random.nextInt(300));
                leftMoveX = random.nextInt(2) == 0 ? -getIValueFromRelative(300f) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(300f) + getIValueFromRelative(random.nextInt(300));
                // endY uses the negated x offset, so the end lies on an anti-diagonal. A rightward
                // reach of 300 ends 300 higher, and a leftward reach ends lower.
                endX = x + leftMoveX;
                endY = y - leftMoveX;
            } else if (xx == 1) {
                controX = x-getIValueFromRelative(300f) - getIValueFromRelative(random.nextInt(300));
                controY = y-getIValueFromRelative(300f) - getIValueFromRelative(random.nextInt(300));
                leftMoveX = random.nextInt(2) == 0 ? -getIValueFromRelative(400f) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(400f) + getIValueFromRelative(random.nextInt(300));
                endX = x + leftMoveX;
                endY = y - leftMoveX;
            } else if (xx == 2) {
                controX = x-getIValueFromRelative(400f) - getIValueFromRelative(random.nextInt(400));
                controY = y-getIValueFromRelative(400f) - getIValueFromRelative(random.nextInt(400));
                leftMoveX = random.nextInt(2) == 0 ? -getIValueFromRelative(500f) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(500f) + getIValueFromRelative(random.nextInt(300));
                endX = x + leftMoveX;
                endY = y - leftMoveX;
            } else {
                controX = x-getIValueFromRelative(200f) - getIValueFromRelative(random.nextInt(200));
                controY = y-getIValueFromRelative(200f) - getIValueFromRelative(random.nextInt(200));
                leftMoveX = random.nextInt(2) == 0 ? -getIValueFromRelative(200f) - getIValueFromRelative(random.nextInt(200)) : getIValueFromRelative(200f) + getIValueFromRelative(random.nextInt(200));
                endX = x + leftMoveX;
                endY = y - leftMoveX;
            }
            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

            // Quadratic curve from the spew source image toward a random end point
            Path path = new Path();
            // The curve starts up and to the left of the touch, offset by the source bitmap's
            // pixel size converted through getIValueFromRelative. This makes the spew come from
            // the drawn image rather than from the finger.
            path.moveTo(x-getIValueFromRelative(bmptmp.getWidth()/1.5f), y-getIValueFromRelative(bmptmp.getHeight()));
            path.quadTo(controX, controY, endX, endY);

            final PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, false);
            // The animator runs over arc length, and the listener converts each length into a
            // point with getPosTan. Once it runs, it overrides the centred startX and startY set
            // above. The sprite's top-left corner, not its centre, follows the curve.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float pos[] = new float[2];
                    pathMeasure.getPosTan(value, pos, null);
                    animImage.setX(pos[0]);
                    animImage.setY(pos[1]);
                }
            });
            valueAnimator.setDuration(duration);
            animators.add(valueAnimator);

            long imageduration = (long) (duration / 2f);
            // Keyframes 255, 255 and 0 over duration / 2 hold full opacity for the first half of
            // that span and then fade. With duration 2000 the sprite is opaque until 500 ms and
            // invisible from 1000 ms.
            ObjectAnimator ai1 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255,  0);
            ai1.setDuration(imageduration);

            animators.add(ai1);

            // The four scale keyframes are evenly spaced over duration: the sprite grows from half
            // size to 1.2 and then settles at 0.8.
            ObjectAnimator xScale = ObjectAnimator.ofFloat(animImage, "xScale", 0.5f,1f,1.2f,0.8f);
            xScale.setDuration(duration);
            animators.add(xScale);
            ObjectAnimator yScale = ObjectAnimator.ofFloat(animImage, "yScale", 0.5f,1f, 1.2f,0.8f);
            yScale.setDuration(duration);
            animators.add(yScale);

            // The sprite spins by up to 259 degrees in a random direction over its whole life.
            ObjectAnimator ai2 = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextInt(2) == 0 ? -random.nextInt(260) : random.nextInt(260));
            ai2.setDuration(duration);

            animators.add(ai2);


            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    // Draws the spew source image at the latest touch point, fading it out during the last two seconds
    @Override
    public void onDraw(Canvas canvas, long time) {
        super.onDraw(canvas, time);
        // Nothing is drawn without the source image; that also covers the case where the
        // constructor skipped setting up showAlphaa.
        if (bmptmp == null || paint == null) {
            return;
        }
        Matrix matrix = new Matrix();
        long timetmp = time - startTime;
        TouchData tmp = null;
        // The loop stops at the first entry later than now, so it relies on touchDataList being in
        // time order. tmp ends up as the latest touch not after the current time.
        for (TouchData data : touchDataList) {
            if (data.time - startTime <= timetmp) {
                tmp = data;
            } else {
                break;
            }
        }
        if (tmp != null) {
            float w = getIValueFromRelative(200f);
            // The source bitmap is scaled so its drawn width equals 200 relative units.
            float scale = w / bmptmp.getWidth();
            float canvasScale = canvas.getWidth()/this.canvasWidth;
            matrix.postScale(scale, scale);
            matrix.postTranslate(tmp.x-getIValueFromRelative(bmptmp.getWidth()/1.2f), tmp.y-getIValueFromRelative(bmptmp.getHeight()/1.2f));
            // The last scale is applied after the translation. It maps the whole placement from
            // canvasWidth space onto the real canvas width, so the position scales too.
            matrix.postScale(canvasScale, canvasScale);
            if (endTime - time < 2000) {
                if (showAlphaa != null) {
                    long playtime = endTime - time;
                    // The seek position is 2000 minus the time left, on a 500 ms animator. With
                    // 1800 ms left the play time is 200, giving alpha 153. From 1500 ms left
                    // onward the play time is 500 or more, and alpha stays at 0.
                    showAlphaa.setCurrentPlayTime(2000 - playtime);
                }
            } else {
                // Outside the fade window the alpha is reset to 255, because the seeks above leave
                // paint at a lower alpha.
                paint.setAlpha(255);
            }
            canvas.drawBitmap(bmptmp, matrix, paint);
        }
    }

    @Override
    public void onRelease() {
        // Sprite bitmaps are recycled and cleared only when the delete record allows it. The
        // source image is recycled in the same case but keeps its reference.
        if (delCreateObjectRecord(CDSpewAnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                Bitmap bitmap = bmps[i];
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            if (bmptmp != null && !bmptmp.isRecycled()) {
                bmptmp.recycle();
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, taken from the class name string.
        return "CDSpewAnimPart".hashCode();
    }
}
