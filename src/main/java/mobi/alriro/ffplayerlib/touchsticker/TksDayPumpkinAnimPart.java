/*
 * Spawns one sprite per touch step, picked at random from three shared PNG bitmaps and faded by a
 * pair of alpha animators. After the first touch call, new sprites are added only once more than
 * duration / 18 ms has passed since the last one. The static bitmap array is filled only when
 * addCreateObjectRecord returns true and recycled in onRelease only when delCreateObjectRecord
 * returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class TksDayPumpkinAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[3];

    private static Bitmap[] bmps = new Bitmap[paths.length];


    public TksDayPumpkinAnimPart(Context context, long time) {
        super(context, time);

        // paths is static and is rewritten with the same three names (01.png to 03.png) on every
        // construction, before any decoding.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/tks_day_pumpkin/0" + (i + 1) + ".png";
        }

        if (addCreateObjectRecord(TksDayPumpkinAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = BitmapLoader.getImageFromAssetsFile(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(final float x, final float y, long time) {
        if (isFirst) {
            addAnimImage(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // Throttles additions: with duration 1800 a new sprite is added only after more than 100
        // ms since the last one.
        if (Math.abs(time - lastAddTime) > duration / 18) {
            addAnimImage(x, y, time - startTime);
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int idx = random.nextInt(bmps.length);
        images.add(bmps[idx]);
        animImage.setImages(images);

        // Sprites live 1.5 × duration; with duration 1800, animTime is 2700.
        long end = time + duration + duration / 2;
        if (endTime < startTime + end) {
            endTime = startTime + end;
        }
        long animTime = end - time;

        animImage.setStartTime(time);
        animImage.setEndTime(end);
        animImage.setAlpha(255);
        int w = getIValueFromRelative(120.0f);
        int h = Math.round(w / animImage.getWhScale());

        float xPos = x - w / 2;
        animImage.setX(xPos);

        float yPos = y - h / 2;
        animImage.setY(yPos);

        animImage.setShowWidth(w);

        List<ValueAnimator> animatorList = new ArrayList<>();
        // Ten equal intervals: alpha holds 255 for nine and drops to 0 in the last; with animTime
        // 2700 this runs 2100 ms, so the drop takes the final 210 ms.
        ObjectAnimator alpha1Anim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0);
        setAnim(alpha1Anim, animTime - 600);
        ObjectAnimator alpha2Anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        // The 600 ms fade-in plus animTime - 600 for the rest makes the pair span the sprite's
        // whole animTime.
        setAnim(alpha2Anim, 600);
        // fade in first, then hold and fade out
        LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(alpha2Anim, alpha1Anim);
        animatorList.add(linearPlayAnimator);

        animImage.setAnimators(animatorList);

        animImages.add(animImage);
    }

    /**
     * Linear, single-run timing shared by both alpha animators.
     */
    private void setAnim(ObjectAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TksDayPumpkinAnimPart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }

    /**
     * Fixed hash shared by every instance of this class.
     */
    @Override
    public int hashCode() {
        return "TksDayPumpkinAnimPart".hashCode();
    }
}
