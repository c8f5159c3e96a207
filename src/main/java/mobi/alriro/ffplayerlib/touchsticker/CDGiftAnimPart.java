/*
 * Spawns a burst of gift-box sprites plus smaller tinted star sprites along a touch path, each
 * flying outward while fading over a fixed lifetime. onTouch throttles spawning on two independent
 * clocks, and addAnimImage and addAnimImage1 each build one AnimImage with its animators and
 * append it to animImages. The bitmap tables are static, so every instance draws from the same
 * arrays. They are filled only when addCreateObjectRecord returns true and recycled only when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Two sprite kinds share one part: large gift images from bmps and small star images from bmpstar,
 * tinted with a random entry of colors.
 */
public class CDGiftAnimPart extends AbsTouchAnimPart {
    /**
     * Filled by the constructor with eight asset paths; being static, the array is rewritten on
     * every construction with the same values.
     */
    private static String[] paths = new String[8];
    private static String[] pathStar = new String[]{"touchanim/cd_gift/001.webp", "touchanim/cd_gift/002.webp", "touchanim/cd_gift/003.webp"};
    /**
     * Sized from paths.length, so the two arrays always have equal length and the same indices.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bmpstar = new Bitmap[pathStar.length];

    /**
     * Six-digit hex RGB strings with no alpha; addAnimImage1 parses them two characters per
     * channel.
     */
    private String colors[] = new String[] {"FF76D8", "FF00EC", "00EEFF", "2800FF", "8600FF", "FFFF00", "FFFACD", "FA8072", "FDF5E6", "FFE4E1"};

    public CDGiftAnimPart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i < paths.length; i++) {
            // The "0" prefix plus i + 1 gives names 01 to 08; a ninth path would become "09", but
            // a tenth would become "010".
            paths[i] = "touchanim/cd_gift/0" + (i + 1) + ".webp";
        }
        // Decoding is skipped when the record call returns false, so the static bitmaps already
        // loaded stay in use.
        if (addCreateObjectRecord(CDGiftAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns one sprite of each kind at once and sets both throttle clocks, so
        // later calls measure from this moment.
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            addAnimImage1(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
            lastSecondAddTime = time;
        }
        // Gift and star are spawned together when more than duration / 30 ms has passed; with
        // duration 3000 that is more than 100 ms. Math.abs lets a time earlier than the last spawn
        // also count.
        if (Math.abs(time - lastAddTime) > duration / 30) {
            addAnimImage(x, y, time - startTime);
            addAnimImage1(x, y, time - startTime);
            lastAddTime = time;
        }
        // A second clock adds extra stars more often. With duration 3000, 3000 / 69 is 43 in long
        // arithmetic, so stars appear after more than 43 ms, about twice the gift rate.
        if (Math.abs(time - lastSecondAddTime) > duration / 69) {
            addAnimImage1(x, y, time - startTime);
            lastSecondAddTime = time;
        }
    }

    /**
     * Time of the last extra-star spawn, kept apart from lastAddTime so the two rates do not reset
     * each other.
     */
    long lastSecondAddTime;

    private void addAnimImage(float x, float y, long start) {
        if (bmps != null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> bmplists = new ArrayList<Bitmap>();
            // Each sprite holds a single randomly chosen frame, so it shows no frame sequence.
            int index = random.nextInt(bmps.length);
            bmplists.add(bmps[index]);
            animImage.setImages(bmplists);
            // Each sprite lives 1.5 × duration from its start, which is relative to startTime.
            // With duration 2000 and start 500 it ends at 3500.
            long imagEndTime = start + duration + duration / 2;
            // endTime is absolute, so the relative end gets startTime added. It only grows,
            // keeping the part alive until its latest sprite ends.
            if (endTime < startTime + imagEndTime) {
                endTime = startTime + imagEndTime;
            }
            long imageDuration = imagEndTime - start;
            animImage.setStartTime(start);

            animImage.setEndTime(imagEndTime);
            animImage.setAlpha(255);
            int morentu = getIValueFromRelative(99f);
            int yushu = getIValueFromRelative(15f);
            yushu = random.nextInt(2) == 0 ? -yushu : yushu;
            // Width is the relative 99 unit size, either reduced or enlarged by the relative 15
            // units on a coin flip. It never takes a value in between.
            yushu = morentu + yushu;
            float wh = animImage.getWhScale();
            // Height follows the image aspect through getWhScale. yushu is promoted to float
            // before dividing, and the result is rounded.
            int showHeight = Math.round(yushu / wh);
            int showWidth = yushu;

            // showWidth / 2 is integer division, so an odd width centres half a pixel off before
            // the random jitter is added.
            float startX = x - showWidth / 2;
            float startY = y - showHeight / 2;
            // Each axis is jittered by 0 to 38 relative units in a random direction, so sprites
            // from one touch do not stack exactly.
            float yushuX = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(39)) : getIValueFromRelative(random.nextInt(39));
            startX += yushuX;
            float yushuY = random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(39)) : getIValueFromRelative(random.nextInt(39));
            startY += yushuY;
            animImage.setX(startX);
            animImage.setY(startY);
            animImage.setShowWidth(showWidth);
            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

            // The drift on each axis is at least the relative 50 unit distance plus up to 85 more,
            // with a random sign. Every gift therefore moves away from its start point and never
            // stays in place.
            float morenAnimSize = getIValueFromRelative(50);
            float leftMoveX = 0;
            if (random.nextInt(2) == 0) {
                leftMoveX = -morenAnimSize - getIValueFromRelative(random.nextInt(86));
            } else {
                leftMoveX = morenAnimSize + getIValueFromRelative(random.nextInt(86));
            }

            float leftMoveY = 0;
            if (random.nextInt(2) == 0) {
                leftMoveY = -morenAnimSize - getIValueFromRelative(random.nextInt(86));
            } else {
                leftMoveY = morenAnimSize + getIValueFromRelative(random.nextInt(86));
            }
            // AccelerateInterpolator starts the drift slowly and speeds it up. Position, alpha and
            // scale all run for duration, which is shorter than the 1.5 × duration lifetime.
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animImage, "x", startX, startX + leftMoveX);
            xAnimator.setDuration(duration);
            xAnimator.setInterpolator(new AccelerateInterpolator());
            animators.add(xAnimator);

            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animImage, "y", startY, startY + leftMoveY);
            yAnimator.setDuration(duration);
            yAnimator.setInterpolator(new AccelerateInterpolator());
            animators.add(yAnimator);

            // Alpha goes from 255 to 0 linearly over the same duration as the motion.
            ObjectAnimator ai1 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
            ai1.setDuration(duration);
            animators.add(ai1);

            boolean twoRotation = random.nextInt(2) == 0 ? true : false;
            // The coin flip picks whether the gift grows to 1.36 or shrinks to 0.6 of its size
            // while it fades.
            float scaleSize = twoRotation ? 1.36f : 0.6f;
            ObjectAnimator xScale = ObjectAnimator.ofFloat(animImage, "xScale", 1, scaleSize);
            xScale.setDuration(duration);
            animators.add(xScale);
            ObjectAnimator yScale = ObjectAnimator.ofFloat(animImage, "yScale", 1, scaleSize);
            yScale.setDuration(duration);
            animators.add(yScale);

            animImage.setAnimators(animators);

            // The sprite is only collected here; it starts and ends at the times set above, not at
            // the moment it is added.
            animImages.add(animImage);
        }
    }

    private void addAnimImage1(float x, float y, long start) {
        if (bmpstar != null) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> bmplists = new ArrayList<Bitmap>();
            int index = random.nextInt(bmpstar.length);
            bmplists.add(bmpstar[index]);
            animImage.setImages(bmplists);
            // Stars share the gift lifetime rule of 1.5 × duration and also extend endTime.
            long imagEndTime = start + duration + duration / 2;
            if (endTime < startTime + imagEndTime) {
                endTime = startTime + imagEndTime;
            }
            long imageDuration = imagEndTime - start;
            animImage.setStartTime(start);

            animImage.setEndTime(imagEndTime);
            //调颜色
            int colorIndex = random.nextInt(colors.length);
            // Each channel is parsed as base 16, and setRGB receives 0 to 1 fractions. For
            // example, "FF76D8" gives 255, 118 and 216, which become 1.0, about 0.463 and about
            // 0.847.
            int red = Integer.valueOf(colors[colorIndex].substring(0, 2), 16);
            int green = Integer.valueOf(colors[colorIndex].substring(2, 4), 16);
            int blue = Integer.valueOf(colors[colorIndex].substring(4, 6), 16);
            animImage.setRGB(red / 255f, green / 255f, blue / 255f);

            //调透明度
            animImage.setAlpha(255);
            int morentu = getIValueFromRelative(35f);
            int yushu = getIValueFromRelative(10f);
            yushu = random.nextInt(2) == 0 ? -yushu : yushu;
            yushu = morentu + yushu;
            float wh = animImage.getWhScale();
            int showHeight = Math.round(yushu / wh);
            int showWidth = yushu;
            float startX = x - showWidth / 2;
            float startY = y - showHeight / 2;
            // The offset is always the full relative 80 units on both axes, with independent
            // signs. Each star therefore starts at one of four diagonal corners around the touch.
            float yushuX = getIValueFromRelative(80);
            if (random.nextInt(2) == 0) {
                yushuX = -yushuX;
            }
            startX += yushuX;
            float yushuY = getIValueFromRelative(80);
            if (random.nextInt(2) == 0) {
                yushuY = -yushuY;
            }
            startY += yushuY;
            animImage.setX(startX);
            animImage.setY(startY);
            animImage.setShowWidth(showWidth);
            List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

            float leftMoveX = 0;
            if (random.nextInt(2) == 0) {
                // The drift is 0 to 68 relative units per axis with a random sign, so a star may
                // barely move.
                leftMoveX = -getIValueFromRelative(random.nextInt(69));
            } else {
                leftMoveX = getIValueFromRelative(random.nextInt(69));
            }

            float leftMoveY = 0;
            if (random.nextInt(2) == 0) {
                leftMoveY = -getIValueFromRelative(random.nextInt(69));
            } else {
                leftMoveY = getIValueFromRelative(random.nextInt(69));
            }
            // Motion and fade take duration / 1.2; with duration 3000 that is 2500 ms, so a star
            // is fully transparent before its lifetime ends.
            long imageduration = (long) (duration / 1.2f);
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animImage, "x", startX, startX + leftMoveX);
            xAnimator.setDuration(imageduration);
            // The star decelerates: it is fast at first and slow later.
            xAnimator.setInterpolator(new DecelerateInterpolator());//先疾后徐
            animators.add(xAnimator);

            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animImage, "y", startY, startY + leftMoveY);
            yAnimator.setDuration(imageduration);
            yAnimator.setInterpolator(new DecelerateInterpolator());
            animators.add(yAnimator);

            ObjectAnimator ai1 = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
            ai1.setDuration(imageduration);
            animators.add(ai1);

            // Keyframes 0, 2 and -2 run over 200 ms and then reverse endlessly, giving a small
            // continuous wobble rather than a full turn.
            ObjectAnimator ai2 = ObjectAnimator.ofFloat(animImage, "rotate", 0, 2, -2);
            ai2.setDuration(200);
            ai2.setInterpolator(new DecelerateInterpolator());//先疾后徐
            ai2.setRepeatCount(ValueAnimator.INFINITE);
            ai2.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(ai2);

            // The scale pulses from 1 to 1.2 and back every 200 ms, repeating endlessly while the
            // sprite is alive.
            ObjectAnimator xScale = ObjectAnimator.ofFloat(animImage, "xScale", 1, 1.2f, 1);
            xScale.setDuration(200);
            xScale.setInterpolator(new DecelerateInterpolator());//先疾后徐
            xScale.setRepeatCount(ValueAnimator.INFINITE);
            xScale.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(xScale);
            ObjectAnimator yScale = ObjectAnimator.ofFloat(animImage, "yScale", 1, 1.2f, 1);
            yScale.setDuration(200);
            yScale.setInterpolator(new DecelerateInterpolator());
            yScale.setRepeatCount(ValueAnimator.INFINITE);
            yScale.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(yScale);

            animImage.setAnimators(animators);
            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Every static bitmap is recycled first and then cleared, but only when the release record
        // says so. Other instances that still hold these arrays lose them too.
        if (delCreateObjectRecord(CDGiftAnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                Bitmap bitmap = bmps[i];
                // Null entries from failed loads and already recycled bitmaps are skipped, so the
                // release can run again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmpstar.length; i++) {
                Bitmap bitmap = bmpstar[i];
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmpstar.length; i++) {
                bmpstar[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, taken from the class name string.
        return "CDGiftAnimPart".hashCode();
    }
}
