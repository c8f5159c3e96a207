package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.parts.VideoPart;

public class ZoomMinAnimBuilder extends VideoAnimBuilder{
	@Override
	public void apply(VideoPart obj) {
		double t = 1 + 0.05f * (obj.getDuration()/1000.0);
		float scale = (float) t;

		// Reverse of ZoomBigAnimBuilder: scale shrinks back to 1 by the clip's end.
		ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(obj, "scaleCrop", new float[] { scale, 1f });
		setupAnimator(scaleAnim, obj);
		animators.add( scaleAnim);
	}
}
