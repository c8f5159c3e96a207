/*
 * Combines two effects for a touch: balloon images that rise along a swaying curve while
 * straightening, and small tinted glowing dots scattered over the whole canvas that fade in and
 * out. onTouch keeps two timers: lastAddTime paces single dots from addAnimImage1 every fiftieth
 * of duration, and lastAddTime1 paces groups of three balloons from addAnimImage every sixth. The
 * first touch gets three balloons and one dot. Both builders append an AnimImage to animImages and
 * extend endTime. The balloon bitmaps come from assets and the dot bitmap is drawn by drawCircle.
 * All of them are static, created when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class NyBalloonAnimPart extends AbsTouchAnimPart {

    private static String[] pathBall = new String[]{
            "touchanim/ny_balloon/01.webp",
            "touchanim/ny_balloon/02.webp",
            "touchanim/ny_balloon/03.webp",
            "touchanim/ny_balloon/04.webp",
    };

    private static Bitmap[] bmpBall = new Bitmap[pathBall.length];
    /**
     * Six colours written as two hex digits per red, green and blue channel; one is picked at
     * random to tint each dot.
     */
    private String[] colors = {"00F5FF", "FF6A6A", "FFD700", "FFB5C5", "FFE4C4", "FFFFFF"};
    private static Bitmap bmp;
    /**
     * Time of the last balloon group, kept apart from lastAddTime, which tracks dots.
     */
    long lastAddTime1;

    public NyBalloonAnimPart(Context context, long baseTime) {
        super(context, baseTime);

        if (addCreateObjectRecord(NyBalloonAnimPart.class)) {
            drawCircle();

            for (int i = 0; i < pathBall.length; i++) {
                bmpBall[i] = getImageFromAssets(pathBall[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {

        if (isFirst) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, time - startTime);
            }
            addAnimImage1(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
            lastAddTime1 = time;
        }

        // With duration 6000, a dot comes after a gap above 120 and a balloon group after a gap
        // above 1000. Each timer resets only when its own branch fires.
        if (Math.abs(time - lastAddTime) > duration / 50) {
            addAnimImage1(x, y, time - startTime);
            lastAddTime = time;
        }

        if (Math.abs(time - lastAddTime1) > duration / 6) {
            for (int i = 0; i < 3; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime1 = time;
        }

    }

    private void addAnimImage(final float x, final float y, long startTime1) {
        if (bmpBall != null) {
            final AnimImage img = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();
            int index = random.nextInt(bmpBall.length);
            bmpList.add(bmpBall[index]);
            img.setImages(bmpList);

            // Balloons start at startTime1 with no random delay and live exactly one duration.
            final long st = startTime1;
            final long dur = duration;
            final long et = st + dur;
            if (endTime < this.startTime + et) {
                endTime = this.startTime + et;
            }
            long durTmp = et - st;

            img.setStartTime(st);
            img.setEndTime(et);
            img.setAlpha(255);
            // Width is relative 65 plus relative 0..38. The start point is shifted by up to
            // relative 68 on each axis, each sign set by a coin flip, then centred on the shifted
            // point.
            int width = getIValueFromRelative(65) + getIValueFromRelative(random.nextInt(39));
            int height = Math.round(width / img.getWhScale());
            float addX;
            if (random.nextInt(2) == 0) {
                addX = -getIValueFromRelative(random.nextInt(69));
            } else {
                addX = getIValueFromRelative(random.nextInt(69));
            }
            float addY;
            if (random.nextInt(2) == 0) {
                addY = -getIValueFromRelative(random.nextInt(69));
            } else {
                addY = getIValueFromRelative(random.nextInt(69));
            }
            float startX = (x - width / 2) + addX;
            float startY = (y - height / 2) + addY;
            img.setX(startX);
            img.setY(startY);

            img.setShowWidth(width);

            final List<ValueAnimator> animList = new ArrayList<>();

            //平移旋转动画
            final Path path = new Path();
            path.moveTo(x, y);
            path.quadTo(x + getIValueFromRelative(150), y - getIValueFromRelative(400), x, y - getIValueFromRelative(600));
            path.quadTo(x - getIValueFromRelative(150),y - getIValueFromRelative(800), x, y - getIValueFromRelative(1000));

            final PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(path,false);
            // Animates the distance along the curve from 0 to its full length. Each update sets x
            // and y to the curve point at that distance. AccelerateInterpolator makes the motion
            // start slowly and speed up.
            ValueAnimator anim = ValueAnimator.ofFloat(0,pathMeasure.getLength());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float[] pos = new float[2];
                    pathMeasure.getPosTan(value,pos,null);
                    img.setX(pos[0]);
                    img.setY(pos[1]);
                }
            });
            anim.setDuration(dur);
            anim.setInterpolator(new AccelerateInterpolator());
            animList.add(anim);

            // A second animator, also accelerating over the same duration, moves y up by relative
            // 1080 from the start point.
            anim = ObjectAnimator.ofFloat(img, "y", img.getY(), img.getY() - getIValueFromRelative(1080));
            anim.setDuration(dur);
            anim.setInterpolator(new AccelerateInterpolator());
            animList.add(anim);

            // The starting tilt is 29..38 degrees to either side and eases back to 0 over the
            // lifetime.
            float startDegree;
            if (random.nextInt(2) == 0) {
                startDegree = -29 - random.nextInt(10);
            } else {
                startDegree = 29 + random.nextInt(10);
            }
            img.setRotate(startDegree);
            anim = ObjectAnimator.ofFloat(img, "rotate", startDegree, 0);
            anim.setDuration(dur);
            animList.add(anim);

            // This replaces the 255 set above. The final alpha is 55..254 and stays fixed, since
            // no alpha animator is added for balloons.
            img.setAlpha(55 + random.nextInt(200));

            img.setAnimators(animList);
            animImages.add(img);
        }
    }

    /**
     * Dots do not use the touch point for placement; their x and y fall anywhere on the canvas.
     */
    private void addAnimImage1(final float x, final float y, long startTime1) {
        if (bmp != null) {
            final AnimImage img = new AnimImage(context);
            List<Bitmap> bmpList = new ArrayList<>();
            bmpList.add(bmp);
            img.setImages(bmpList);

            final long st = startTime1;
            final long dur = duration;
            final long et = st + dur;
            if (endTime < this.startTime + et) {
                endTime = this.startTime + et;
            }
            long durTmp = et - st;

            img.setStartTime(st);
            img.setEndTime(et);

            // For example, "FF6A6A" parses to 255, 106, 106, which is passed on as 1.0, 0.416,
            // 0.416.
            int index = random.nextInt(colors.length);
            String color = colors[index];
            int r = Integer.valueOf(color.substring(0, 2), 16);
            int g = Integer.valueOf(color.substring(2, 4), 16);
            int b = Integer.valueOf(color.substring(4, 6), 16);
            float rf = (float) r / 255f;
            float gf = (float) g / 255f;
            float bf = (float) b / 255f;
            img.setRGB(rf, gf, bf);

            img.setShowWidth(getIValueFromRelative(39) + getIValueFromRelative(random.nextInt(39)));

            final List<ValueAnimator> animList = new ArrayList<>();

            // Clamping to at least 31 keeps the nextInt bound at 1 or more. x then lies in 0..w −
            // 31, and y likewise.
            int w = (int) canvasWidth;
            if (w < 31) {
                w = 31;
            }
            int h = (int) canvasHeight;
            if (h < 31) {
                h = 31;
            }
            img.setX(random.nextInt(w - 30));
            img.setY(random.nextInt(h - 30));

            ObjectAnimator anim;
            // Alpha rises from 0 to 255 at the midpoint of duration and returns to 0.
            anim = ObjectAnimator.ofInt(img, "alpha", 0, 255, 0);
            anim.setDuration(dur);
            animList.add(anim);

            int addY;
            if (random.nextInt(2) == 0) {
                addY = getIValueFromRelative(random.nextInt(100));
            } else {
                addY = -getIValueFromRelative(random.nextInt(100));
            }
            // Given a single value, ObjectAnimator reads the current y when it starts and animates
            // to this target. The target is up to relative 99 away in either direction.
            anim = ObjectAnimator.ofFloat(img, "y", img.getY() - addY);
            anim.setDuration(dur);
            anim.setInterpolator(new LinearInterpolator());
            animList.add(anim);

            img.setAlpha(255);

            img.setAnimators(animList);
            animImages.add(img);
        }
    }

    /**
     * Draws a white circle of radius 15, centred at (40, 40), into a transparent 70×70 bitmap. A
     * blur of radius 3 softens its edge. The result replaces the static bmp.
     */
    public void drawCircle() {
        bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        MaskFilter maskFilter = new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(maskFilter);
        canvas.drawCircle(40, 40, 15, paint);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(NyBalloonAnimPart.class)) {
            for (Bitmap bmp : bmpBall) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmpBall.length; i++) {
                bmpBall[i] = null;
            }
            // Here bmp is the static dot bitmap again, because the loop variable of the same name
            // has gone out of scope. It is set to null after recycling.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    /**
     * The hash comes from a fixed string, so every instance hashes equal.
     */
    @Override
    public int hashCode() {
        return ("NyBalloonAnimPart").hashCode();
    }
}
