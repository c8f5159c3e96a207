/*
 * Spawns bone images around touch points. The constructor loads two shared static bitmaps from
 * assets. onTouch adds one image on the first touch and then at most one per duration
 * milliseconds. addAnimImage gives each image a random bitmap, a timed lifetime, a size, a
 * centered position and two animators, then appends it to animImages and may push the part's
 * endTime later. onRelease frees the shared bitmaps only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 骨头
 */
public class BoneAnimPart extends AbsTouchAnimPart {
    private static String[] paths = {
            "touchanim/bone/01.webp",
            "touchanim/bone/02.webp",
    };

    /**
     * Static, so every instance shares the same decoded bitmaps; the constructor fills the slots
     * and onRelease nulls them.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public BoneAnimPart(Context context, long partDuration) {
        super(context, partDuration);
        // Bitmaps are decoded only when addCreateObjectRecord returns true; other instances reuse
        // what was already loaded.
        if (addCreateObjectRecord(BoneAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTimeMs) {
        if (isFirst) {
            addAnimImage(x, y, currentTimeMs - startTime);
            isFirst = false;
            lastAddTime = currentTimeMs;
        }
        // On the first call lastAddTime was just set, so the difference is 0 and no second image
        // is added; afterwards an image is added only once more than duration ms have passed.
        if (Math.abs(currentTimeMs - lastAddTime) > duration ) {
            addAnimImage(x, y, currentTimeMs - startTime);
            lastAddTime = currentTimeMs;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BoneAnimPart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    private void addAnimImage(float x, float y, long showStartTime) {
        if (null == bmps) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int bmpIndex = random.nextInt(bmps.length);
        images.add(bmps[bmpIndex]);
        animImage.setImages(images);

        //时间
        long timeFloat = (long) (random.nextInt((int) duration / 4));
        long startTime = showStartTime + timeFloat;
        long endTime = startTime + duration;
        if(bmpIndex!=0) {
            // nextInt(100) - 200 lies in -200..-101, so subtracting it lengthens the second bone's
            // lifetime by 101 to 200 ms; with duration 1000 it lives 1101 to 1200 ms.
            endTime = endTime - (random.nextInt(100)- 200);
        }
        // endTime here is relative to the part's start, so adding this.startTime turns it back
        // into an absolute time before the part's end is extended.
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        long durationTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        //位置
        float movePy = getFValueFromRelative(200f);
        float moveCx = x;
        float moveCy = y + movePy;
        if (moveCx > canvasWidth) {
            moveCx = canvasWidth;
        }
        if (moveCy > canvasHeight) {
            moveCy = canvasHeight;
        }
        int showWidth = 0;
        int randomLength = getIValueFromRelative(20);
        if (bmpIndex == 0) {
            // Widths are 300 or 350 relative units plus 0..19 more; randomLength must be positive
            // for nextInt.
            showWidth = getIValueFromRelative(300) + random.nextInt(randomLength);
        }else if (bmpIndex == 1) {
            showWidth = getIValueFromRelative(350) + random.nextInt(randomLength);
        }
        // Height follows the bitmap's aspect ratio so the image is not stretched.
        int showHeight = Math.round(showWidth / animImage.getWhScale());
        // The image is centered on the touch point itself.
        animImage.setX(x - showWidth / 2);
        animImage.setY(y - showHeight / 2);
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();
        //放大
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{showWidth,
                showWidth + getIValueFromRelative(100)});
        // Width grows by 100 relative units over the whole lifetime, while the fade-in below takes
        // only 200 ms.
        setAnim(scaleAnim, durationTime);
        animators.add(scaleAnim);
        //透明度
        ObjectAnimator alphaShow = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0,255});
        setAnim(alphaShow, 200);
        animators.add(alphaShow);

        animImage.setAnimators(animators);
        //放入animImages
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, so all BoneAnimPart objects collide in hash-based
        // collections.
        return "BoneAnimPart".hashCode();
    }


}
