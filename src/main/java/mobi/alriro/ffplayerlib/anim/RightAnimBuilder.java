/*
 * Mirrors the leftward pan: the part is held zoomed with a fixed vertical offset, and its
 * horizontal crop offset is animated from a negative value to zero.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.parts.VideoPart;

public class RightAnimBuilder extends VideoAnimBuilder{

	@Override
	@SuppressWarnings("ResourceType")
	public void apply(VideoPart obj) {
		double t = 1 + 0.05f * (obj.getDuration()/1000.0);
		float scale = (float) t;

		obj.setScaleCrop(scale);

		// Negated so the pan starts on the opposite side, e.g. about -0.36 for a 4000 ms part of a
		// 16:9 source.
		float translateX = -(scale - 1) * obj.getSource().getAspectRatio();
		obj.setTranslateYCrop((scale - 1) / 2);

		ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(obj, "translateXCrop", new float[] { translateX,0 });
		
		setupAnimator(scaleAnim, obj);
		animators.add( scaleAnim);
	}
}
