/*
 * Builds a two-layer touch effect from two static bitmap arrays. Each spawn step adds one large
 * sprite that switches between two shared bitmaps while wobbling and pulsing. It also adds six
 * small tinted sprites that follow random quadratic curves toward smaller y while fading, spinning
 * and growing. A spawn step happens on the first touch call and then whenever more than duration /
 * 15 ms has passed since the last one. Both arrays are decoded only when addCreateObjectRecord
 * returns true and recycled only when delCreateObjectRecord returns true. Every sprite can push
 * the inherited endTime later.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class TksDayTurkeyAnimPart extends AbsTouchAnimPart {
    /**
     * Frames of the main sprite; every main AnimImage receives all of them in this order.
     */
    private static String[] paths = new String[]{
            "touchanim/tks_day_turkey/01.png",
            "touchanim/tks_day_turkey/02.png",
    };
    /**
     * The single bitmap used by the small curved sprites.
     */
    private static String[] paths1 = new String[]{
            "touchanim/tks_day_turkey/001.png",
    };

    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bmps1 = new Bitmap[paths1.length];

    /**
     * One hex tint, parsed per small sprite to r=238, g=221, b=130, about 0.933, 0.867, 0.510.
     */
    private String[] colors = new String[]{"EEDD82", };

    public TksDayTurkeyAnimPart(Context context, long time) {
        super(context, time);

        if (addCreateObjectRecord(TksDayTurkeyAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.getImageFromAssetsFile(context.getResources(), paths[i]);
            }
            for (int i = 0; i < paths1.length; i++) {
                bmps1[i] = BitmapLoader.getImageFromAssetsFile(context.getResources(), paths1[i]);
            }
        }
    }

    @Override
    protected void onTouch(final float x, final float y, long time) {
        // The first call spawns at once; later calls spawn only once the gap exceeds duration /
        // 15, e.g. 200 ms for duration 3000.
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            for (int i = 0; i < 6; i++) {
                addAnimImage1(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        if (Math.abs(time - lastAddTime) > duration / 15) {
            addAnimImage(x, y, time - startTime);
            for (int i = 0; i < 6; i++) {
                addAnimImage1(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // Unlike the small sprites, this one gets every bitmap, and bmpIndex picks which is shown.
        for (int i = 0; i < bmps.length; i++) {
            images.add(bmps[i]);
        }
        animImage.setImages(images);

        long end = time + duration;
        // nextInt(100) - 200 lies in -200..-101, so subtracting it adds 101–200 ms; duration 3000
        // gives animTime 3101–3200.
        end = end - (random.nextInt(100) - 200);
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long animTime = end - time;

        animImage.setStartTime(time);
        animImage.setEndTime(end);
        animImage.setAlpha(225);
        int w = getIValueFromRelative(200);
        int h = Math.round(w / animImage.getWhScale());

        float xPos = x - w / 2;
        animImage.setX(xPos);

        float yPos = y - h / 2;
        animImage.setY(yPos);

        animImage.setShowWidth(w);

        List<ValueAnimator> animatorList = new ArrayList<>();
        // Ten int keyframes over nine intervals: frame 0 for the first four values and frame 1
        // from the fifth on; no interpolator is set, so the default easing decides when the switch
        // is reached.
        ObjectAnimator bmpIndexAnim = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 0, 0, 0, 1, 1, 1, 1, 1, 1);
        bmpIndexAnim.setDuration(animTime);
        animatorList.add(bmpIndexAnim);

        // nextInt needs a positive bound, so getIValueFromRelative(5) must return at least 1; rot
        // is then 2 or more degrees.
        int rot = 2 + random.nextInt(this.getIValueFromRelative(5));
        // Swings between about +rot and -rot over a fixed 2000 ms, independent of animTime.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, rot, 0, -rot, 5, rot, 0, -rot, 3, rot, -5, -rot, -3, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot, 0, rot, 0, -rot);
        rotateAnim.setDuration(2000);
        animatorList.add(rotateAnim);

        // Dips from 1.1 to 1 ten times in 2000 ms; the pair below animates the same scale
        // properties over animTime.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(animImage, "xScale", 1.1f, 1,  1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(animImage, "yScale", 1.1f, 1,  1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f, 1, 1.1f);
        scaleX.setDuration(2000);
        scaleY.setDuration(2000);
        animatorList.add(scaleX);
        animatorList.add(scaleY);

        // Holds scale 1 except for a 1.5 peak at the tenth of nineteen keyframes, i.e. halfway
        // through animTime.
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(animImage, "xScale", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1.5f, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(animImage, "yScale", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1.5f, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        scaleX1.setDuration(animTime);
        scaleY1.setDuration(animTime);
        animatorList.add(scaleX1);
        animatorList.add(scaleY1);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);
    }

    private void addAnimImage1(float x, float y, long time) {
        if (bmps1 == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int idx = random.nextInt(bmps1.length);

        images.add(bmps1[idx]);
        animImage.setImages(images);

        int cIndex = random.nextInt(colors.length);
        int r = Integer.valueOf(colors[cIndex].substring(0, 2), 16);
        int g = Integer.valueOf(colors[cIndex].substring(2, 4), 16);
        int b = Integer.valueOf(colors[cIndex].substring(4, 6), 16);
        float rf = r / 255.0f;
        float gf = g / 255.0f;
        float bf = b / 255.0f;
        animImage.setRGB(rf, gf, bf);

        long end = time + duration;
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long animTime = end - time;

        // Starts 2000 ms after the touch but ends at time + duration, so it is shown for duration
        // - 2000 ms; its own animators each last 2000 ms.
        animImage.setStartTime(time + 2000);
        animImage.setEndTime(end);
        // Low starting alpha; the alpha animator below keeps it at 20 or less and fades it to 0.
        animImage.setAlpha(20);
        int w = getIValueFromRelative(50.0f);
        int h = Math.round(w / animImage.getWhScale());

        // Integer top-left of the centered sprite, used as the curve start; x=500 with w=50 gives
        // xx=475.
        int xx = (int) (x - w / 2);
        int yy = (int) (y - h / 2);
        float xPos = x - w / 2;
        animImage.setX(xPos);

        float yPos = y - h / 2;
        animImage.setY(yPos);

        animImage.setShowWidth(w);

        List<ValueAnimator> animatorList = new ArrayList<>();

        // pick one of three curved rising paths
        int mode = random.nextInt(3);
        Path p = new Path();
        // The control point lies within 99 px of x and 30–229 px toward smaller y; the end point
        // lies within 119 px of x and 60–359 px toward smaller y.
        float xx2 = x + (random.nextInt(2) == 0 ? random.nextInt(100) : -random.nextInt(100));
        float yy2 = y - 30 - random.nextInt(200);
        float xx3 = x - (random.nextInt(2) == 0 ? random.nextInt(120) : -random.nextInt(120));
        float yy3 = y - 60 - random.nextInt(300);
        ObjectAnimator aniA = null;
        ObjectAnimator aniR = null;
        ObjectAnimator aniX = null;
        ObjectAnimator aniY = null;
        if (mode == 0) {
            // Mode 0 starts 50 px toward smaller y from the top-left; modes 1 and 2 add a
            // horizontal offset of 5–9 or 7–13 px either way and up to 9 px more in y.
            p.moveTo(xx, (yy - 50));
            p.quadTo(xx2, yy2, xx3, yy3);

            aniA = ObjectAnimator.ofInt(animImage, "alpha", new int[] { 20, 20, 10, 0 });
            // The modes differ only in start offset and spin: 150→260, 300→100 or 0→260 degrees;
            // alpha and scale keyframes are the same in all three.
            aniR = ObjectAnimator.ofFloat(animImage, "rotate", new float[] { 150, 260 });
            aniX = ObjectAnimator.ofFloat(animImage, "xScale", new float[] { 1.5f, 3.2f, 3.2f });
            aniY = ObjectAnimator.ofFloat(animImage, "yScale", new float[] { 1.5f, 3.2f, 3.2f });
        } else if (mode == 1) {
            int r1;
            if (random.nextInt(2) == 0) {
                r1 = random.nextInt(5) + 5;
            } else {
                r1 = -5 - random.nextInt(5);
            }
            p.moveTo(xx + r1, yy - 50 - random.nextInt(10));
            p.quadTo(xx2, yy2, xx3, yy3);

            aniA = ObjectAnimator.ofInt(animImage, "alpha", new int[] { 20, 20, 10, 0 });
            aniR = ObjectAnimator.ofFloat(animImage, "rotate", new float[] { 300, 100 });
            aniX = ObjectAnimator.ofFloat(animImage, "xScale", new float[] { 1.5f, 3.2f, 3.2f });
            aniY = ObjectAnimator.ofFloat(animImage, "yScale", new float[] { 1.5f, 3.2f, 3.2f });
        } else if (mode == 2) {
            int r1;
            if (random.nextInt(2) == 0) {
                r1 = random.nextInt(7) + 7;
            } else {
                r1 = -7 - random.nextInt(7);
            }
            p.moveTo(xx + r1, yy - 50 - random.nextInt(10));
            p.quadTo(xx2, yy2, xx3, yy3);

            aniA = ObjectAnimator.ofInt(animImage, "alpha", new int[] { 20, 20, 10, 0 });
            aniR = ObjectAnimator.ofFloat(animImage, "rotate", new float[] { 0, 260 });
            aniX = ObjectAnimator.ofFloat(animImage, "xScale", new float[] { 1.5f, 3.2f, 3.2f });
            aniY = ObjectAnimator.ofFloat(animImage, "yScale", new float[] { 1.5f, 3.2f, 3.2f });
        }
        if (null != aniA) {
            aniA.setDuration(2000);
            aniA.setInterpolator(new LinearInterpolator());
            animatorList.add(aniA);
        }
        if (null != aniR) {
            aniR.setDuration(2000);
            aniR.setInterpolator(new LinearInterpolator());
            animatorList.add(aniR);
        }
        if (null != aniX && null != aniY) {
            aniX.setDuration(2000);
            aniY.setDuration(2000);
            aniX.setInterpolator(new LinearInterpolator());
            aniY.setInterpolator(new LinearInterpolator());
            animatorList.add(aniX);
            animatorList.add(aniY);
        }

        // The path is measured once; forceClosed false measures only the open curve.
        final PathMeasure pm = new PathMeasure();
        pm.setPath(p, false);
        // Animates distance along the path; each update turns it into a point and moves the sprite
        // there, overriding the x and y set above. No interpolator is set, so the default easing
        // applies along the curve.
        ValueAnimator vAni = ValueAnimator.ofFloat(0.0f, pm.getLength());
        vAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                float[] px = new float[2];
                // The tangent is not needed, so null is passed; px receives x and y.
                pm.getPosTan(v, px, null);
                animImage.setX(px[0]);
                animImage.setY(px[1]);
            }
        });
        vAni.setDuration(2000);
        animatorList.add(vAni);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // The second loop of each pair nulls slots that the first loop skipped because they were
        // null or already recycled.
        if (delCreateObjectRecord(TksDayTurkeyAnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                    bmps[i] = null;
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            for (int i = 0; i < bmps1.length; i++) {
                if (bmps1[i] != null && !bmps1[i].isRecycled()) {
                    bmps1[i].recycle();
                    bmps1[i] = null;
                }
            }
            for (int i = 0; i < bmps1.length; i++) {
                bmps1[i] = null;
            }
        }
    }

    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Same fixed hash for every instance of this class.
     */
    @Override
    public int hashCode() {
        return "TksDayTurkeyAnimPart".hashCode();
    }
}
