/*
 * Builds a touch-driven burst of egg, bar and dot images, each an AnimImage with a random picture,
 * size, start time, column and its own fall, fade and spin animators, then appended to the
 * inherited animImages list. onTouch decides when a burst is due, the three add methods build the
 * items, and setAnim gives every animator the same linear, play-once timing. The bitmaps sit in
 * static arrays shared by all instances: the constructor fills them only when
 * addCreateObjectRecord returns true, and onRelease recycles and clears them only when
 * delCreateObjectRecord returns true. Per-instance state is a first-touch flag, the time of the
 * last burst and three column counters that spread successive items across the canvas width.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * 复活节彩蛋，touch的特效
 */
public class EasterEggFramePart extends AbsTouchAnimPart {

    /**
     * Asset paths decoded into eggBmps index for index; addEggAnimImage picks one of these eight
     * pictures at random for each egg.
     */
    private static String eggPaths[] = {"frame/easter_egg/08.webp", "frame/easter_egg/09.webp", "frame/easter_egg/10.webp", "frame/easter_egg/11.webp",
            "frame/easter_egg/12.webp", "frame/easter_egg/13.webp", "frame/easter_egg/14.webp", "frame/easter_egg/15.webp"
    };

    /**
     * Asset paths decoded into barBmps index for index; each bar gets one of these four pictures
     * at random.
     */
    private static String barPaths[] = {"frame/easter_egg/01.webp", "frame/easter_egg/02.webp", "frame/easter_egg/03.webp", "frame/easter_egg/07.webp"};

    /**
     * Asset paths decoded into dotBmps index for index; each dot gets one of these three pictures
     * at random.
     */
    private static String dotPaths[] = {"frame/easter_egg/04.webp", "frame/easter_egg/05.webp", "frame/easter_egg/06.webp"};

    /**
     * Static, so one decoded set serves every instance; a slot is null before loading and after
     * onRelease clears it.
     */
    private static Bitmap eggBmps[] = new Bitmap[eggPaths.length];
    private static Bitmap barBmps[] = new Bitmap[barPaths.length];
    private static Bitmap dotBmps[] = new Bitmap[dotPaths.length];
    /**
     * True until the first onTouch, which emits a burst at once without checking lastAddTime.
     */
    private boolean isFirst = true;
    /**
     * The lasttime value of the latest burst; a new burst needs more than duration / 4 to separate
     * the next touch from it.
     */
    private long lastAddTime;
    /**
     * Column counter for eggs, cycling 0, 1, 2, 3 to choose the canvas quarters starting at 0,
     * width/2, width/4 and 3*width/4 in turn.
     */
    private int eggFlag = 0;

    /**
     * Decoding happens only when addCreateObjectRecord returns true; otherwise this instance
     * reuses whatever the static arrays already hold.
     */
    public EasterEggFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(EasterEggFramePart.class)) {
            for (int i = 0; i < eggPaths.length; i++) {
                Bitmap image = getImageFromAssets(eggPaths[i]);
                eggBmps[i] = image;
            }
            for (int i = 0; i < barPaths.length; i++) {
                Bitmap image = getImageFromAssets(barPaths[i]);
                barBmps[i] = image;
            }
            for (int i = 0; i < dotPaths.length; i++) {
                Bitmap image = getImageFromAssets(dotPaths[i]);
                dotBmps[i] = image;
            }
        }
    }


    /**
     * Each burst is 4 dots, 6 bars and 2 eggs, timed relative to startTime. On the first call the
     * second check compares lasttime with itself, so only one burst is added. Example with
     * duration 2000: a touch at 5000 after a burst at 4000 adds another because 1000 > 500, and
     * lastAddTime becomes 5000; a touch at 4400 adds nothing. Math.abs lets a lasttime earlier
     * than lastAddTime also trigger a burst.
     */
    @Override
    public void onTouch(float x, float y, long lasttime) {
        if (isFirst) {
            for (int i = 0; i < 4; i++) {
                addDotAnimImage(0, 0, lasttime - startTime);
            }
            for (int i = 0; i < 6; i++) {
                addBarAnimImage(0, 0, lasttime - startTime);
            }
            for (int i = 0; i < 2; i++) {
                addEggAnimImage(0, 0, lasttime - startTime);
            }
            isFirst = false;
            lastAddTime = lasttime;
        }
        if (Math.abs(lasttime - lastAddTime) > duration / 4) {
            for (int i = 0; i < 4; i++) {
                addDotAnimImage(0, 0, lasttime - startTime);
            }
            for (int i = 0; i < 6; i++) {
                addBarAnimImage(0, 0, lasttime - startTime);
            }
            for (int i = 0; i < 2; i++) {
                addEggAnimImage(0, 0, lasttime - startTime);
            }
            lastAddTime = lasttime;
        }
    }


    /**
     * Recycling is gated by delCreateObjectRecord, since the arrays are static and shared with
     * other instances.
     */
    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EasterEggFramePart.class)) {
            for (Bitmap bitmap : eggBmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Null slots mark the set as unloaded, and the recycle loop skips them if release runs
            // again.
            for (int i = 0; i < eggBmps.length; i++) {
                eggBmps[i] = null;
            }

            for (Bitmap bitmap : barBmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < barBmps.length; i++) {
                barBmps[i] = null;
            }

            for (Bitmap bitmap : dotBmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < dotBmps.length; i++) {
                dotBmps[i] = null;
            }

        }
    }

    /**
     * Column counter for bars, with the same 0, 1, 2, 3 cycle as eggFlag but advanced
     * independently.
     */
    private int barFlag = 0;

    /**
     * An egg falls straight down from its start point while fading in, holding, fading out and
     * spinning through a small random angle.
     */
    private void addEggAnimImage(float centerX, float centerY, long animAddTime) {
        if (eggBmps != null) {
            final AnimImage animImage = new AnimImage(context);

            List<Bitmap> bitmapList = new ArrayList<>();
            int flag = random.nextInt(eggBmps.length);
            bitmapList.add(eggBmps[flag]);
            animImage.setImages(bitmapList);
            int duration = (int) this.duration;
            // Items of one burst start at the burst time plus a random offset in [0, duration/4),
            // so they do not all appear together; nextInt needs a positive bound, so duration must
            // be at least 4.
            final long startTime = random.nextInt((int) this.duration / 4) + animAddTime;
            final long endTime = startTime + this.duration;
            animImage.setStartTime(startTime);
            animImage.setEndTime(endTime);
            final int sw = (int) canvasWidth;
            // Clamping the width to at least 20 keeps width / 4 at 5 or more, a valid bound for
            // nextInt.
            int width = sw > 20 ? sw : 20;
            int imgWidth = getIValueFromRelative(random.nextInt(100) + 50);//持续随机50~150
            animImage.setShowWidth(imgWidth);
            // With width 1080 each quarter is 270 wide: flag 1 gives x = 540 + [0, 270) -
            // imgWidth/2, centring the image on a random point of the third quarter.
            if (eggFlag == 0) {
                animImage.setX(random.nextInt(width / 4) - imgWidth / 2);
                eggFlag = 1;
            } else if (eggFlag == 1) {
                int startX = width / 2;
                animImage.setX(startX + random.nextInt(width / 4) - imgWidth / 2);
                eggFlag = 2;
            } else if (eggFlag == 2) {
                int startX = width / 4;
                animImage.setX(startX + random.nextInt(width / 4) - imgWidth / 2);
                eggFlag = 3;
            } else if (eggFlag == 3) {
                int startX = width * 3 / 4;
                animImage.setX(startX + random.nextInt(width / 4) - imgWidth / 2);
                eggFlag = 0;
            }
            // The start y is random within the upper half of the canvas, lifted by one image
            // width; canvasHeight must be at least 2 for a positive nextInt bound.
            float py = random.nextInt((int) (canvasHeight / 2)) - imgWidth;
            final List<ValueAnimator> animatorList = new ArrayList<>();
            // The y animator drops the egg by a relative 660 to 859 over the full duration.
            final ObjectAnimator rotAnim = ObjectAnimator.ofFloat(
                    animImage, "y", py, py + getIValueFromRelative(
                            random.nextInt(200) + 660));
            setAnim(rotAnim, duration);
            animatorList.add(rotAnim);
            // The three alpha steps last 300 + (duration - 600) + 300 = duration: fade in, hold at
            // 255, fade out. A duration below 600 gives the hold step a negative length, which
            // setDuration rejects.
            final ObjectAnimator rotAnim2 = ObjectAnimator.ofInt(
                    animImage, "alpha", 0, 255);
            setAnim(rotAnim2, 300);
            final ObjectAnimator rotAnim3 = ObjectAnimator.ofInt(
                    animImage, "alpha", 255, 255);
            setAnim(rotAnim3, duration - 600);
            final ObjectAnimator rotAnim4 = ObjectAnimator.ofInt(
                    animImage, "alpha", 255, 0);
            setAnim(rotAnim4, 300);
            animatorList.add(new LinearPlayAnimator(rotAnim2, rotAnim3, rotAnim4));
            // rotSpaceMin is rotSpaceMax plus up to 139, so the spin covers at most 139 degrees.
            // For example 100 and 140 with direction -1 rotate from -100 to -140.
            int rotSpaceMax = random.nextInt(180);
            int rotSpaceMin = rotSpaceMax + random.nextInt(140);
            int isLeftOrRightRot;
            if (random.nextInt(2) == 0) {
                isLeftOrRightRot = -1;
            } else {
                isLeftOrRightRot = 1;
            }

            //连续旋转
            final ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    animImage, "rotate", rotSpaceMax * isLeftOrRightRot, rotSpaceMin * isLeftOrRightRot);
            setAnim(rotationAnim, duration);
            animatorList.add(rotationAnim);

            // Alpha starts at 0 so the image stays hidden until its fade-in runs.
            animImage.setAlpha(0);
            animImage.setAnimators(animatorList);
            animImages.add(animImage);
        }
    }

    /**
     * A bar flies along a quadratic Bézier curve from its start point to a lower point to the left
     * or right, with the same fade and spin as an egg.
     */
    private void addBarAnimImage(float animX, float animY, long animAddTime) {
        if (barBmps != null) {
            final AnimImage animImage = new AnimImage(context);
            List<Bitmap> bitmapList = new ArrayList<>();
            int flag = random.nextInt(barBmps.length);
            bitmapList.add(barBmps[flag]);
            animImage.setImages(bitmapList);
            int duration = (int) this.duration;
            final long startTime = random.nextInt((int) this.duration / 4) + animAddTime;
            final long endTime = startTime + duration;
            animImage.setStartTime(startTime);
            animImage.setEndTime(endTime);
            final int sw = (int) canvasWidth;
            int width = sw > 20 ? sw : 20;
            int imgWidth = getIValueFromRelative(random.nextInt(30) + 30);//持续30-60
            animImage.setShowWidth(imgWidth);
            float startX = 0f;
            if (barFlag == 0) {
                startX = random.nextInt(width / 4) - imgWidth / 2;
                barFlag = 1;
            } else if (barFlag == 1) {
                int privateStartX = width / 2;
                startX = privateStartX + random.nextInt(width / 4) - imgWidth / 2;
                barFlag = 2;
            } else if (barFlag == 2) {
                int privateStartX = width / 4;
                startX = privateStartX + random.nextInt(width / 4) - imgWidth / 2;
                barFlag = 3;
            } else if (barFlag == 3) {
                int privateStartX = width * 3 / 4;
                startX = privateStartX + random.nextInt(width / 4) - imgWidth / 2;
                barFlag = 0;
            }
            float py = random.nextInt((int) (canvasHeight / 2)) - imgWidth;

            float startY = py;
            Path path = new Path();


            // The end point moves sideways by a relative 200 to 399 in a random direction and lies
            // a relative 460 plus up to 299 below the start.
            int endX_ADD = random.nextInt(2) == 0 ? -1 : 1;
            float endX = startX + endX_ADD * (getIValueFromRelative(random.nextInt(200) + 200));

            float endY = getIValueFromRelative(460.0F) + startY + getIValueFromRelative(random.nextInt(300));

            // The control point is the midpoint of start and end shifted by -middle_ADD in x and
            // +middle_ADD in y, and middle_ADD shares the sideways sign, so the curve bows.
            // Example: start (100, 0), end (400, 600), middle_ADD 80 gives control (170, 380).
            float middle_ADD = endX_ADD * (getIValueFromRelative(random.nextInt(60) + 60));
            path.moveTo(startX, startY);
            path.quadTo((startX - endX) / 2 + endX - middle_ADD, (startY - endY) / 2 + endY + middle_ADD, endX, endY);

            final List<ValueAnimator> animatorList = new ArrayList<>();

            // 沿二次贝塞尔曲线移动
            final PathMeasure pathMeasure = new PathMeasure();
            // PathMeasure turns distance along the curve into a point. The animator runs from 0 to
            // the curve length, so under the linear interpolator the bar moves at constant speed
            // along the curve.
            pathMeasure.setPath(path, false);
            final float pathLength = pathMeasure.getLength();
            final ValueAnimator animator = ValueAnimator.ofFloat(0, pathLength);
            setAnim(animator, duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float[] point = new float[2];
                    // getPosTan fills point with x then y; the tangent is not needed, so null is
                    // passed.
                    pathMeasure.getPosTan(value, point, null);
                    animImage.setX(point[0]);
                    animImage.setY(point[1]);
                }
            });
            animatorList.add(animator);

            // The image is placed at the curve start so it is positioned correctly before the
            // first update arrives.
            animImage.setX(startX);
            animImage.setY(startY);
            final ObjectAnimator rotAnim2 = ObjectAnimator.ofInt(
                    animImage, "alpha", 0, 255);
            setAnim(rotAnim2, 300);
            final ObjectAnimator rotAnim3 = ObjectAnimator.ofInt(
                    animImage, "alpha", 255, 255);
            setAnim(rotAnim3, duration - 600);
            final ObjectAnimator rotAnim4 = ObjectAnimator.ofInt(
                    animImage, "alpha", 255, 0);
            setAnim(rotAnim4, 300);
            animatorList.add(new LinearPlayAnimator(rotAnim2, rotAnim3, rotAnim4));
            int rotSpaceMax = random.nextInt(180);
            int rotSpaceMin = rotSpaceMax + random.nextInt(140);

            int isLeftOrRightRot;
            if (random.nextInt(2) == 0) {
                isLeftOrRightRot = -1;
            } else {
                isLeftOrRightRot = 1;
            }

            //连续旋转
            final ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    animImage, "rotate", rotSpaceMax * isLeftOrRightRot, rotSpaceMin * isLeftOrRightRot);
            setAnim(rotationAnim, duration);
            animatorList.add(rotationAnim);

            animImage.setAlpha(0);
            animImage.setAnimators(animatorList);
            animImages.add(animImage);
        }
    }

    /**
     * Column counter for dots, with the same 0, 1, 2, 3 cycle as eggFlag but advanced
     * independently.
     */
    private int dotFlag = 0;

    /**
     * A dot falls straight down like an egg, but shorter, and also shrinks as it falls.
     */
    private void addDotAnimImage(float animX, float animY, long animAddTime) {
        if (dotBmps != null) {
            final AnimImage animImage = new AnimImage(context);

            List<Bitmap> bitmapList = new ArrayList<>();
            int flag = random.nextInt(dotBmps.length);
            bitmapList.add(dotBmps[flag]);
            animImage.setImages(bitmapList);
            int duration = (int) this.duration;
            final long startTime = random.nextInt((int) this.duration / 4) + animAddTime;
            final long endTime = startTime + duration;
            animImage.setStartTime(startTime);
            animImage.setEndTime(endTime);
            final int sw = (int) canvasWidth;
            int width = sw > 20 ? sw : 20;
            int imgWidth = getIValueFromRelative(random.nextInt(10) + 20);//持续20-30
            animImage.setShowWidth(imgWidth);
            if (dotFlag == 0) {
                animImage.setX(random.nextInt(width / 4) - imgWidth / 2);
                dotFlag = 1;
            } else if (dotFlag == 1) {
                int startX = width / 2;
                animImage.setX(startX + random.nextInt(width / 4) - imgWidth / 2);
                dotFlag = 2;
            } else if (dotFlag == 2) {
                int startX = width / 4;
                animImage.setX(startX + random.nextInt(width / 4) - imgWidth / 2);
                dotFlag = 3;
            } else if (dotFlag == 3) {
                int startX = width * 3 / 4;
                animImage.setX(startX + random.nextInt(width / 4) - imgWidth / 2);
                dotFlag = 0;
            }

            float py = random.nextInt((int) (canvasHeight / 2)) - imgWidth;

            final List<ValueAnimator> animatorList = new ArrayList<>();//动画列表
            // showWidth shrinks from imgWidth by a relative 20 over the whole duration.
            final ObjectAnimator rotAnim = ObjectAnimator.ofFloat(
                    animImage, "showWidth", imgWidth, imgWidth - getIValueFromRelative(20.0F));
            setAnim(rotAnim, duration);
            animatorList.add(rotAnim);

            // The dot falls a relative 460 plus up to 299 during its lifetime.
            final ObjectAnimator rotAnim1 = ObjectAnimator.ofFloat(
                    animImage, "y", py,
                    py +
                            getIValueFromRelative(460.0F) +
                            getIValueFromRelative(
                                    random.nextInt(300)));
            setAnim(rotAnim1, duration);
            animatorList.add(rotAnim1);
            final ObjectAnimator rotAnim2 = ObjectAnimator.ofInt(
                    animImage, "alpha", 0, 255);
            setAnim(rotAnim2, 300);
            final ObjectAnimator rotAnim3 = ObjectAnimator.ofInt(
                    animImage, "alpha", 255, 255);
            setAnim(rotAnim3, duration - 600);
            final ObjectAnimator rotAnim4 = ObjectAnimator.ofInt(
                    animImage, "alpha", 255, 0);
            setAnim(rotAnim4, 300);
            animatorList.add(new LinearPlayAnimator(rotAnim2, rotAnim3, rotAnim4));
            int rotSpaceMax = random.nextInt(180);
            int rotSpaceMin = rotSpaceMax + random.nextInt(140);

            int isLeftOrRightRot;
            if (random.nextInt(2) == 0) {
                isLeftOrRightRot = -1;
            } else {
                isLeftOrRightRot = 1;
            }

            //连续旋转
            final ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    animImage, "rotate", rotSpaceMax * isLeftOrRightRot, rotSpaceMin * isLeftOrRightRot);
            setAnim(rotationAnim, duration);
            animatorList.add(rotationAnim);

            animImage.setAlpha(0);
            animImage.setAnimators(animatorList);
            animImages.add(animImage);
        }
    }

    /**
     * Every animator here plays once with a linear interpolator, so fall, path and spin progress
     * evenly over time.
     */
    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * The hash code is built from a constant string, so every instance of this class returns the
     * same value.
     */
    @Override
    public int hashCode() {
        String simpleName = "EasterEggFramePart";
        return simpleName.hashCode();
    }

}
