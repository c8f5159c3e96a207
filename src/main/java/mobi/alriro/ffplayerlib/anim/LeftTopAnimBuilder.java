/*
 * Pans a zoomed video part diagonally: the crop scale is fixed once, and two animators slide the
 * horizontal and vertical crop offsets from positive start values down to zero over the same
 * timing.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.parts.VideoPart;

public class LeftTopAnimBuilder extends VideoAnimBuilder{
	@Override
	@SuppressWarnings("ResourceType")
	public void apply(VideoPart obj) {

		ObjectAnimator translateXEffect;
		ObjectAnimator translateYEffect;

		double t = 1 + 0.05f * (obj.getDuration()/1000.0);
		float scale = (float) t;

		obj.setScaleCrop(scale);

		float translateX = (scale - 1) * obj.getSource().getAspectRatio();
		// The X start is the extra zoom times the source aspect ratio, while the Y start below is
		// the extra zoom alone, e.g. about 0.2 for a 4000 ms part.
		translateXEffect = ObjectAnimator.ofFloat(obj, "translateXCrop", new float[] { translateX, 0 });

		setupAnimator(translateXEffect, obj);

		translateYEffect = ObjectAnimator.ofFloat(obj, "translateYCrop", new float[] { scale - 1, 0f });
		setupAnimator(translateYEffect, obj);

		animators.add( translateXEffect);
		animators.add( translateYEffect);
	}
}
