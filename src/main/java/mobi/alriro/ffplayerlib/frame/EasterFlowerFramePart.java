/*
 * Builds a touch-driven decorative frame of falling eggs, leaves and dots and of flowers that grow
 * and spin. Each item is an AnimImage with its own start time, one bitmap and a set of animators,
 * and is appended to the inherited animImages list. The constructor fills four static bitmap
 * arrays that every instance shares, and onRelease recycles and clears them; the base class's
 * object-record calls gate both steps. onTouch decides when to spawn a batch and calls the four
 * add methods. Those methods spread items across the width by cycling a per-kind counter through
 * the canvas's four vertical quarters.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * Uses the inherited context, random, duration, canvasWidth, canvasHeight and animImages. Every
 * spawn jitters its start with nextInt(duration/4), and the falling items hold full opacity for
 * duration minus 600 ms, so duration must be at least 600 ms.
 */
public class EasterFlowerFramePart extends AbsTouchAnimPart {
    /**
     * Absolute touch time of the most recent batch, on the same clock as atTime; it is compared
     * against duration/4 to throttle spawning.
     */
    private long lastAddTime;
    private static String[] eggPaths = {
        "frame/easter_flower/07.webp",
        "frame/easter_flower/08.webp"
    };
    private static String[] flowerPaths = {
        "frame/easter_flower/01.png",
        "frame/easter_flower/02.webp",
        "frame/easter_flower/03.webp",
        "frame/easter_flower/04.webp"
    };
    private static String[] leafPaths = {
        "frame/easter_flower/09.webp",
        "frame/easter_flower/10.webp"
    };
    private static String[] dotPaths = {
        "frame/easter_flower/05.webp",
        "frame/easter_flower/06.webp"
    };
    /**
     * These arrays are static, so all instances share them: one instance clearing them in
     * onRelease also affects any other live instance.
     */
    private static Bitmap[] eggBmps = new Bitmap[eggPaths.length];
    private static Bitmap[] flowerBmps = new Bitmap[flowerPaths.length];
    private static Bitmap[] leafBmps = new Bitmap[leafPaths.length];
    private static Bitmap[] dotBmps = new Bitmap[dotPaths.length];

    public EasterFlowerFramePart(Context context, long startTime) {
        super(context, startTime);
        // Assets are decoded only when addCreateObjectRecord returns true; otherwise this instance
        // uses whatever the static arrays already hold.
        if(addCreateObjectRecord(EasterFlowerFramePart.class)) {
            for(int i=0; i<eggPaths.length; i++) {
                eggBmps[i] = getImageFromAssets(eggPaths[i]);
            }
            for(int i=0; i<flowerPaths.length; i++) {
                flowerBmps[i] = getImageFromAssets(flowerPaths[i]);
            }
            for(int i=0; i<leafPaths.length; i++) {
                leafBmps[i] = getImageFromAssets(leafPaths[i]);
            }
            for(int i=0; i<dotPaths.length; i++) {
                dotBmps[i] = getImageFromAssets(dotPaths[i]);
            }
        }
    }

    /**
     * Makes sure the opening batch is spawned on the very first touch, whatever time has passed.
     */
    private boolean isFirst = true;
    @Override
    public void onTouch(float x, float y, long atTime) {
        // lastAddTime is set to atTime here, so the throttle check below sees a gap of 0 and does
        // not fire in the same call. The first batch therefore has one flower and later batches
        // have two.
        if(isFirst) {
            isFirst = false;
            for(int i=0; i<4; i++) {
                // x and y are passed as 0 and the add methods ignore them, because position comes
                // from the quarter counters. The offset is the touch time relative to startTime.
                addDotAnimImage(0, 0, atTime - startTime);
            }
            for(int i=0; i<3; i++) {
                addLeafAnimImage(0, 0, atTime - startTime);
            }
            addEggAnimImage(0, 0, atTime - startTime);
            for(int i=0; i<1; i++) {
                addFlowerAnimImage(0, 0, atTime - startTime);
            }
            lastAddTime = atTime;
        }
        // A new batch is spawned only when more than a quarter of duration has passed since the
        // last one. For example, with duration 4000 a touch 1200 ms later spawns and one 900 ms
        // later does not. Math.abs also lets a touch earlier than lastAddTime trigger a batch.
        if(Math.abs(atTime - lastAddTime) > duration / 4) {
            for(int i=0; i<4; i++) {
                addDotAnimImage(0, 0, atTime - startTime);
            }
            for(int i=0; i<3; i++) {
                addLeafAnimImage(0, 0, atTime - startTime);
            }
            addEggAnimImage(0, 0, atTime - startTime);
            for(int i=0; i<2; i++) {
                addFlowerAnimImage(0, 0, atTime - startTime);
            }
            lastAddTime = atTime;
        }
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true. The elements are set
        // to null while the arrays themselves stay allocated.
        if (delCreateObjectRecord(EasterFlowerFramePart.class)) {
            for (Bitmap bmp : eggBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < eggBmps.length; i++) {
                eggBmps[i] = null;
            }
            for (Bitmap bmp : flowerBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < flowerBmps.length; i++) {
                flowerBmps[i] = null;
            }
            for (Bitmap bmp : leafBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < leafBmps.length; i++) {
                leafBmps[i] = null;
            }
            for (Bitmap bmp : dotBmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < dotBmps.length; i++) {
                dotBmps[i] = null;
            }
        }
    }

    /**
     * Each flag cycles 0→1→2→3→0 for its kind and selects the quarter column starting at 0, w/2,
     * w/4 and 3w/4 in that order. Consecutive items of one kind therefore spread across the width
     * instead of clustering.
     */
    private int eggFlag = 0;
    private int flowerFlag = 0;
    private int leafFlag = 0;
    private int dotFlag = 0;
    /**增加花朵*/
    private void addFlowerAnimImage(float x, float y, long offset) {
        if(flowerBmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // Each item shows a single bitmap picked uniformly from its kind's array.
        int index = random.nextInt(flowerBmps.length);
        images.add(flowerBmps[index]);
        animImage.setImages(images);
        // The start is jittered by 0 to duration/4−1 ms past the touch offset. The int cast
        // applies to duration before the division, and duration must be at least 4 or nextInt gets
        // a non-positive bound and throws.
        long currTime = offset + random.nextInt((int)duration/4);
        animImage.setStartTime(currTime);
        // A flower's lifetime is fixed at 2500 ms whatever duration is. The fade phases
        // (300+1600+600) and the rotation below add up to the same 2500 ms.
        animImage.setEndTime(currTime+2500);

        // Width and height are clamped to at least 20, so w/4 and h/4 are at least 5 and nextInt's
        // bound stays positive on an unsized canvas.
        int w = Math.max((int) canvasWidth, 20);
        int h = Math.max((int) canvasHeight, 20);

        int showWidth = getIValueFromRelative(80+random.nextInt(80));
        animImage.setShowWidth(showWidth);

        float xItem;
        float yItem;
        if (flowerFlag == 0) {
            // Subtracting showWidth/2 centres the image on the chosen point. For example, w=800,
            // flag 1, random 50 and showWidth 120 give x = 400+50−60 = 390.
            xItem = random.nextInt(w/4) - showWidth / 2;
            flowerFlag = 1;
        } else if (flowerFlag == 1) {
            xItem = (w/2) + random.nextInt(w/4) - showWidth / 2;
            flowerFlag = 2;
        } else if (flowerFlag == 2) {
            xItem = (w/4) + random.nextInt(w/4) - showWidth / 2;
            flowerFlag = 3;
        } else if (flowerFlag == 3) {
            xItem = ((3*w)/4) + random.nextInt(w/4) - showWidth / 2;
            flowerFlag = 0;
        } else {
            xItem = random.nextInt(w/4) - showWidth / 2;
        }
        // Unlike x, the row is chosen at random each time rather than cycled.
        int index1 = random.nextInt(4);
        if(index1 == 0) {
            yItem = random.nextInt(h/4) - showWidth / 2;
        } else if(index1 == 1) {
            yItem = (h/2) + random.nextInt(h/4) - showWidth / 2;
        } else if(index1 == 2) {
            yItem = (h/4) + random.nextInt(h/4) - showWidth / 2;
        } else if(index1 == 3) {
            yItem = ((3*h)/4) + random.nextInt(h/4) - showWidth / 2;
        } else {
            yItem = random.nextInt(h/4) - showWidth / 2;
        }

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator objXAnimX = ObjectAnimator.ofFloat(animImage, "xScale",
                0.1f, 1f);
        // The scale runs for duration with deceleration, not for 2500 ms, so the growth and the
        // flower's lifetime are timed independently.
        objXAnimX.setDuration(duration);
        objXAnimX.setInterpolator(new DecelerateInterpolator());
        objXAnimX.setRepeatCount(0);
        animators.add(objXAnimX);

        ObjectAnimator objYAnimX = ObjectAnimator.ofFloat(animImage, "yScale",
                0.1f, 1f);
        objYAnimX.setDuration(duration);
        objYAnimX.setInterpolator(new DecelerateInterpolator());
        objYAnimX.setRepeatCount(0);
        animators.add(objYAnimX);

        ObjectAnimator fadeAnimator0 = ObjectAnimator.ofInt(animImage, "alpha", 0, 0xff);
        setAnim(fadeAnimator0, 300);

        ObjectAnimator fadeAnimator1 = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0xff);
        setAnim(fadeAnimator1, 1600);

        ObjectAnimator fadeAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0);
        setAnim(fadeAnimator2, 600);
        // 渐现、保持、渐隐
        animators.add(new LinearPlayAnimator(fadeAnimator0, fadeAnimator1, fadeAnimator2));

        // Rotation goes from ±240 degrees to ±240..329 in the same direction, so each flower turns
        // between 0 and 89 degrees one way.
        int rotValue = 240 + random.nextInt(90);
        int mul = random.nextInt(2) == 0 ? -1 : 1;
        ObjectAnimator rotAnim = ObjectAnimator.ofFloat(animImage, "rotate",
                240*mul, mul * rotValue);
        setAnim(rotAnim, 2500);
        animators.add(rotAnim);

        animImage.setX(xItem);
        animImage.setY(yItem);
        // The item starts fully transparent, so nothing shows before its fade-in phase begins.
        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**增加鸡蛋*/
    private void addEggAnimImage(float x, float y, long offset) {
        if(eggBmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(eggBmps.length);
        images.add(eggBmps[index]);
        animImage.setImages(images);
        long currTime = offset + random.nextInt((int)duration/4);
        long endTime = currTime + duration;
        // runD always equals duration here, since it is endTime minus currTime. It sets the fall,
        // the rotation and the middle fade phase.
        int runD = (int) (endTime-currTime);
        animImage.setStartTime(currTime);
        animImage.setEndTime(endTime);

        int w = Math.max((int) canvasWidth, 20);

        int showWidth = getIValueFromRelative(60+random.nextInt(20));
        animImage.setShowWidth(showWidth);

        float xItem;
        int yItem;
        if (eggFlag == 0) {
            xItem = random.nextInt(w/4) - showWidth / 2;
            eggFlag = 1;
        } else if (eggFlag == 1) {
            xItem = (w/2) + random.nextInt(w/4) - showWidth / 2;
            eggFlag = 2;
        } else if (eggFlag == 2) {
            xItem = (w/4) + random.nextInt(w/4) - showWidth / 2;
            eggFlag = 3;
        } else if (eggFlag == 3) {
            xItem = ((3*w)/4) + random.nextInt(w/4) - showWidth / 2;
            eggFlag = 0;
        } else {
            xItem = random.nextInt(w/4) - showWidth / 2;
        }
        animImage.setX(xItem);
        // The egg starts in the upper half of the canvas and is shifted up by a full showWidth, so
        // it can begin partly above the top edge. canvasHeight must be at least 2 or the nextInt
        // bound is zero.
        yItem = random.nextInt((int)(canvasHeight/2)) - showWidth;

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(animImage, "y",
                yItem, yItem + getIValueFromRelative(660+random.nextInt(200)));
        setAnim(moveAnimator, runD);
        animators.add(moveAnimator);

        ObjectAnimator fadeAnimator0 = ObjectAnimator.ofInt(animImage, "alpha", 0, 0xff);
        setAnim(fadeAnimator0, 300);

        ObjectAnimator fadeAnimator1 = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0xff);
        // The hold phase lasts runD−600, so the three phases add up to runD; for example, duration
        // 3000 gives 300+2400+300. ValueAnimator rejects a negative duration, so runD must be at
        // least 600.
        setAnim(fadeAnimator1, runD-300-300);

        ObjectAnimator fadeAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0);
        setAnim(fadeAnimator2, 300);
        // 渐现、保持、渐隐
        animators.add(new LinearPlayAnimator(fadeAnimator0, fadeAnimator1, fadeAnimator2));

        // The egg starts at ±0..19 degrees and turns a further 0..89 degrees. One sign is chosen
        // for both ends.
        int rotStart = random.nextInt(20);
        int rotValue = rotStart + random.nextInt(90);
        int mul = random.nextInt(2) == 0 ? -1 : 1;
        ObjectAnimator rotAnim = ObjectAnimator.ofFloat(animImage, "rotate",
                rotStart * mul, mul * rotValue);
        setAnim(rotAnim, runD);
        animators.add(rotAnim);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**增加树叶*/
    private void addLeafAnimImage(float x, float y, long offset) {
        if(leafBmps == null) {
            return;
        }
        // Declared final because the update listener below captures it.
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(leafBmps.length);
        images.add(leafBmps[index]);
        animImage.setImages(images);

        int runD = (int)duration;
        long currTime = offset + random.nextInt((int)duration / 4);
        animImage.setStartTime(currTime);
        animImage.setEndTime(currTime + runD);

        int w = Math.max((int) canvasWidth, 20);
        float xItem;
        int showWidth = getIValueFromRelative(60+random.nextInt(20));
        animImage.setShowWidth(showWidth);

        if (leafFlag == 0) {
            xItem = random.nextInt(w/4) - showWidth / 2;
            leafFlag = 1;
        } else if (leafFlag == 1) {
            xItem = (w/2) + random.nextInt(w/4) - showWidth / 2;
            leafFlag = 2;
        } else if (leafFlag == 2) {
            xItem = (w/4) + random.nextInt(w/4) - showWidth / 2;
            leafFlag = 3;
        } else if (leafFlag == 3) {
            xItem = ((3*w)/4) + random.nextInt(w/4) - showWidth / 2;
            leafFlag = 0;
        } else {
            xItem = 0;
        }
        float yItem = random.nextInt((int)(canvasHeight/2)) - showWidth;

        Path path = new Path();
        int mul = random.nextInt(2) == 0 ? -1 : 1;
        // The end point lies 200 to 399 relative units sideways, in the random direction mul, and
        // 360 to 559 units lower. wv bows the curve by 60 to 119 units with the same sign.
        float xEnd = xItem + mul*getIValueFromRelative(200+random.nextInt(200));
        float yEnd = yItem + getIValueFromRelative(360) + getIValueFromRelative(random.nextInt(200));
        float wv = mul*getIValueFromRelative(60+random.nextInt(60));
        // Worked example of the control point computed below: start (100, 0), end (400, 500) and
        // wv 80 give midpoint (250, 250) and control point (170, 330), so the curve bows left and
        // down.
        path.moveTo(xItem, yItem);
        // 控制点在起点和终点连线的中点上偏移 wv
        path.quadTo(xEnd+(xItem-xEnd)/2-wv, yEnd+(yItem-yEnd)/2+wv, xEnd, yEnd);

        List<ValueAnimator> animators = new ArrayList<>();
        final PathMeasure pathMeasure = new PathMeasure();  //创建 PathMeasure
        pathMeasure.setPath(path,false);//将 Path 与 PathMeasure 关联
        // The animator runs over arc length 0..getLength(). With the linear interpolator from
        // setAnim, the leaf therefore moves at constant speed along the curve, and the listener
        // turns each distance back into a point.
        final ValueAnimator positionAnim = ValueAnimator.ofFloat(0,pathMeasure.getLength());  //创建值变化器
        setAnim(positionAnim, runD);
        positionAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { //添加事件监听
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float[] point = new float[2];
                // Only the position is needed, so the tangent output is passed as null.
                pathMeasure.getPosTan(value,point,null);
                //点 point 即为当前位移值所到达的位移坐标
                animImage.setX(point[0]);
                animImage.setY(point[1]);
            }
        });//添加位移变化监听
        animators.add(positionAnim);

        // Places the leaf at the start of the curve before the first update fires.
        animImage.setX(xItem);
        animImage.setY(yItem);
        ObjectAnimator fadeAnimator0 = ObjectAnimator.ofInt(animImage, "alpha", 0, 0xff);
        setAnim(fadeAnimator0, 300);

        ObjectAnimator fadeAnimator1 = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0xff);
        setAnim(fadeAnimator1, runD-300-300);

        ObjectAnimator fadeAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0);
        setAnim(fadeAnimator2, 300);
        // 渐现、保持、渐隐
        animators.add(new LinearPlayAnimator(fadeAnimator0, fadeAnimator1, fadeAnimator2));

        // The leaf starts at ±0..89 degrees and turns a further 0..139 degrees in the same
        // direction.
        int rotStart = random.nextInt(90);
        int rotValue = rotStart + random.nextInt(140);
        int rotMul = random.nextInt(2) == 0 ? -1 : 1;
        ObjectAnimator rotAnim = ObjectAnimator.ofFloat(animImage, "rotate",
                rotStart * rotMul, rotMul * rotValue);
        setAnim(rotAnim, runD);
        animators.add(rotAnim);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**增加圆点*/
    private void addDotAnimImage(float x, float y, long offset) {
        if(dotBmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(dotBmps.length);
        images.add(dotBmps[index]);
        animImage.setImages(images);

        int runD = (int)duration;
        long currTime = offset + random.nextInt((int)duration / 4);
        animImage.setStartTime(currTime);
        animImage.setEndTime(currTime + runD);

        int w = Math.max((int) canvasWidth, 20);
        float xItem;
        // Dots are the smallest items, 10 to 19 relative units wide.
        int showWidth = getIValueFromRelative(random.nextInt(10) + 10);
        animImage.setShowWidth(showWidth);

        if (dotFlag == 0) {
            xItem = random.nextInt(w/4) - showWidth / 2;
            dotFlag = 1;
        } else if (dotFlag == 1) {
            xItem = (w/2) + random.nextInt(w/4) - showWidth / 2;
            dotFlag = 2;
        } else if (dotFlag == 2) {
            xItem = (w/4) + random.nextInt(w/4) - showWidth / 2;
            dotFlag = 3;
        } else if (dotFlag == 3) {
            xItem = ((3*w)/4) + random.nextInt(w/4) - showWidth / 2;
            dotFlag = 0;
        } else {
            xItem = random.nextInt(w/4) - showWidth / 2;
        }
        animImage.setX(xItem);
        // The dot uses the same starting rule as eggs and leaves: upper half, shifted up by its
        // width.
        int yItem = random.nextInt((int)(canvasHeight/2)) - showWidth;

        List<ValueAnimator> animators = new ArrayList<>();
        // The dot shrinks by up to getIValueFromRelative(20), never below zero, over its life while it falls.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(animImage, "showWidth",
                showWidth, Math.max(showWidth-getIValueFromRelative(20), 0));
        setAnim(scaleAnimator, runD);
        animators.add(scaleAnimator);

        // The dot falls 460 to 759 relative units over its life.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(animImage, "y",
                yItem, yItem + getIValueFromRelative(460) + getIValueFromRelative(random.nextInt(300)));
        setAnim(moveAnimator, runD);
        animators.add(moveAnimator);

        ObjectAnimator fadeAnimator0 = ObjectAnimator.ofInt(animImage, "alpha", 0, 0xff);
        setAnim(fadeAnimator0, 300);

        ObjectAnimator fadeAnimator1 = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0xff);
        setAnim(fadeAnimator1, runD-300-300);

        ObjectAnimator fadeAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", 0xff, 0);
        setAnim(fadeAnimator2, 300);
        // 渐现、保持、渐隐
        animators.add(new LinearPlayAnimator(fadeAnimator0, fadeAnimator1, fadeAnimator2));

        // The dot starts at ±0..179 degrees and turns a further 0..139 degrees.
        int rotStart = random.nextInt(180);
        int rotValue = rotStart + random.nextInt(140);
        int mul = random.nextInt(2) == 0 ? -1 : 1;
        ObjectAnimator rotAnim = ObjectAnimator.ofFloat(animImage, "rotate",
                rotStart * mul, mul * rotValue);
        setAnim(rotAnim, runD);
        animators.add(rotAnim);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**设置动画*/
    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "EasterFlowerFramePart".hashCode();
    }
}
