/*
 * Builds a beach border of eleven images, each lasting 10000 ms. A set is built on the first touch
 * and again whenever the relative touch time reaches index * 10000 - 1000. Four images are two
 * solid strips, drawn at run time in one fixed colour and placed as the left, top, right and
 * bottom borders, each linearWhite thick. The other seven are asset decorations placed at dip
 * offsets or canvas fractions. Each image gets a 1800 ms alpha animator from 255 to 255, so
 * opacity never changes. Assets sit in a static array filled when addCreateObjectRecord returns
 * true and recycled, with the strips, in onRelease when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class BeachFramePart extends AbsTouchAnimPart {
    private AnimImage animImage;
    private boolean isFirst = true;
    private static String[] paths = new String[]{
            "frame/beach/beach_1.webp",
            "frame/beach/beach_2.webp",
            "frame/beach/beach_3.webp",
            "frame/beach/beach_4.webp",
            "frame/beach/beach_5.webp",
            "frame/beach/beach_6.webp",
            "frame/beach/beach_7.webp",
    };

    // The first four slots hold the border strips created at draw time
    private static Bitmap[] bmps = new Bitmap[paths.length + 4];

    public BeachFramePart(Context context, long duration) {
        super(context, duration);
        // Border thickness is 15 dip converted to pixels.
        linearWhite = DisplayUtil.dip2px(context, 15);
        if (addCreateObjectRecord(BeachFramePart.class)) {

            for (int i = 0; i < paths.length; i++) {
                // Assets fill slots 4 to 10, leaving slots 0 to 3 for the strips.
                bmps[i + 4] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Counts the sets built so far; the next set is due at relative time index * 10000 - 1000.
     */
    int index = 0;

    @Override
    public void onTouch(float x, float y, long currentTime) {
        // Runs on every touch. With index 0 the test t >= -1000 passes for t of -1000 or more, and
        // later sets follow at 9000, 19000, 29000 ms. Each new set overlaps the previous 10000 ms
        // set by 1000 ms.
        addAnimImage(currentTime - startTime, (currentTime - startTime >= index * 10000 - 1000));
    }

    private int linearWhite;

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long currentTime, boolean isSelected) {
        if (bmps == null) {
            return;
        }
        if (animImage == null || isSelected) {
        index++;
            animImage = new AnimImage(context);
        // Strips are rebuilt for each set at the current canvas size: one is linearWhite wide and
        // full height, the other full width and linearWhite high. createBitmap requires
        // canvasWidth and canvasHeight of at least 1.
        Bitmap b = Bitmap.createBitmap(linearWhite, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        int color = -1573;
        Canvas canvas = new Canvas(b);
        canvas.drawColor(color);
        Bitmap b2 = Bitmap.createBitmap((int) canvasWidth, linearWhite, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(b2);
        canvas2.drawColor(color);
            // Each strip bitmap fills two slots, so one bitmap backs two opposite borders.
            bmps[0] = b;
            bmps[1] = b2;
            bmps[2] = b;
            bmps[3] = b2;

            for (int i = 0; i < bmps.length; i++) {
                // This local variable shadows the field; each of the eleven images is built and
                // added to animImages on its own.
                AnimImage animImage = new AnimImage(context);
            List<Bitmap> bmpsList = new ArrayList<>();
                bmpsList.add(bmps[i]);
                animImage.setImages(bmpsList);
                animImage.setBmpIndex(0);
                // Every index below overrides this default width.
                animImage.setShowWidth(canvasWidth / 10);
                animImage.setStartTime(currentTime);
                animImage.setEndTime((currentTime + 10000));
            animImage.setAlpha(255);
            List<ValueAnimator> animators = new ArrayList<>();
                // Alpha runs 255 to 255 over 1800 ms with ease-in-out, so the animator leaves the
                // look unchanged.
                ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
            setAnim(animator, 1800);
            animators.add(animator);
                animImage.setAnimators(animators);

                if (i == 0) {
                    animImage.setX(0f);
                    animImage.setY(0f);
                    animImage.setShowWidth(linearWhite);
                } else if (i == 1) {
                    animImage.setX(0);
                    animImage.setY(0f);
                    animImage.setShowWidth(canvasWidth);
                } else if (i == 2) {
                    animImage.setX(canvasWidth - linearWhite);
                    animImage.setY(0f);
                    animImage.setShowWidth(linearWhite);
                } else if (i == 3) {
                    animImage.setX(0);
                    animImage.setY(canvasHeight - linearWhite);
                    animImage.setShowWidth(canvasWidth);
                } else if (i == 4) {
                    // Several widths are differences that reduce to a dip size. For example,
                    // canvasWidth * 0.6 - (canvasWidth * 0.6 - 17 dip) is 17 dip: position scales
                    // with the canvas, width does not.
                    animImage.setX(canvasWidth * (0.600f));
                    animImage.setY(DisplayUtil.dip2px(context, 11) + linearWhite * (0.300f));
                    animImage.setShowWidth(canvasWidth * 0.600f - (canvasWidth * (0.600f) - DisplayUtil.dip2px(context, 17)));
                } else if (i == 5) {
                    animImage.setX(0f);
                    animImage.setY(0f);
                    animImage.setShowWidth(DisplayUtil.dip2px(context, 64));
                } else if (i == 6) {
                    animImage.setX(canvasWidth - DisplayUtil.dip2px(context, 53));
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context, 63));
                    animImage.setShowWidth(canvasWidth - (canvasWidth - DisplayUtil.dip2px(context, 53)));
                } else if (i == 7) {
                    animImage.setX(canvasWidth * (0.431f));
                    animImage.setY((canvasHeight - DisplayUtil.dip2px(context, 28) - linearWhite / 2));
                    animImage.setShowWidth(canvasWidth * (0.431f) - (canvasWidth * (0.431f) - DisplayUtil.dip2px(context, 23)));
                } else if (i == 8) {
                    animImage.setX(canvasWidth * (0.620f));
                    animImage.setY(canvasHeight - DisplayUtil.dip2px(context, 20) - linearWhite * (0.300f));
                    animImage.setShowWidth(canvasWidth * (0.620f) + DisplayUtil.dip2px(context, 64) - canvasWidth * (0.620f));
                } else if (i == 9) {
                    animImage.setX(linearWhite * (0.300f));
                    animImage.setY((float) (canvasHeight * (0.53)));
                    animImage.setShowWidth((linearWhite * (0.300f) + DisplayUtil.dip2px(context, 14) - linearWhite * (0.300f)));
                }else if (i == 10) {
                    animImage.setX(canvasWidth * (0.379f));
                    animImage.setY(linearWhite / 2);
                    animImage.setShowWidth((canvasWidth * (0.379f) + DisplayUtil.dip2px(context, 22) - canvasWidth * (0.379f)));
                }

                animImages.add(animImage);
            }
        }
    }


    /**
     * Scales a value given on a 1080-unit reference to the canvas; for example, 540 on a 720-wide
     * canvas gives 360. Width variants use canvasWidth and height variants use canvasHeight, and
     * only getIWidthFromRelative rounds.
     */
    public float getFWidthFromRelative(float value) {
        return (value / 1080.0f) * canvasWidth;
    }

    public float getFHeightFromRelative(float value) {
        return (value / 1080.0f) * canvasHeight;
    }

    public int getIWidthFromRelative(float value) {
        return Math.round((value / 1080.0f) * canvasWidth);
    }

    public float getIHeightFromRelative(float value) {
        return (value / 1080.0f) * canvasHeight;
    }

    @Override
    public void onRelease() {
        // Also recycles the strips in slots 0 to 3. Slots 0 and 2, and slots 1 and 3, share one
        // bitmap each, so the isRecycled check skips the second of each pair.
        if (delCreateObjectRecord(BeachFramePart.class)) {
            for (Bitmap b : bmps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "BeachFramePart".hashCode();
    }
}
