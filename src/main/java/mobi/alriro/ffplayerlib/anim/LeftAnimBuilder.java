/*
 * Pans a video part sideways while it stays zoomed in: the crop scale and vertical offset are set
 * once, and only the horizontal crop offset is animated down to zero.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.parts.VideoPart;

public class LeftAnimBuilder extends VideoAnimBuilder{

	@Override
	@SuppressWarnings("ResourceType")
	public void apply(VideoPart obj) {
		double t = 1 + 0.05f * (obj.getDuration()/1000.0);
		float scale = (float) t;

		obj.setScaleCrop(scale);

		// For a 4000 ms part the scale is about 1.2, so a 16:9 source starts about 0.36 to one
		// side.
		float translateX = (scale - 1) * obj.getSource().getAspectRatio();
		obj.setTranslateYCrop((scale - 1) / 2);

		ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(obj, "translateXCrop", new float[] { translateX, 0 });
		
		setupAnimator(scaleAnim, obj);
		animators.add( scaleAnim);
	}
}
