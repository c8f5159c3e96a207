/*
 * Pans a zoomed video part diagonally, opposite to the left-top builder: both crop offsets start
 * negative and are animated to zero, each by its own animator with the same timing setup.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.parts.VideoPart;

public class RightBottomAnimBuilder extends VideoAnimBuilder {

    @Override
    @SuppressWarnings("ResourceType")
    public void apply(VideoPart obj) {
        ObjectAnimator translateXEffect;
        ObjectAnimator translateYEffect;

        double t = 1 + 0.05f * (obj.getDuration() / 1000.0);
        float scale = (float) t;

        obj.setScaleCrop(scale);

        // 1 - scale is the extra zoom negated, so a 4000 ms part at a scale of about 1.2 starts X
        // at about -0.2 times the aspect ratio and Y at about -0.2.
        float translateX = (1 - scale) * obj.getSource().getAspectRatio();
        translateXEffect = ObjectAnimator.ofFloat(obj, "translateXCrop", new float[]{translateX, 0});
        setupAnimator(translateXEffect, obj);

        translateYEffect = ObjectAnimator.ofFloat(obj, "translateYCrop", new float[]{1 - scale, 0f});
        setupAnimator(translateYEffect, obj);

        animators.add(translateXEffect);
        animators.add(translateYEffect);
    }
}
