package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.parts.VideoPart;

public class ZoomBigAnimBuilder extends VideoAnimBuilder{
	@Override
	public void apply(VideoPart obj) {
		double t = 1 + 0.05f * (obj.getDuration()/1000.0);
		float scale = (float) t;

		// Scale rises from 1 to 1 + 0.05 per second, e.g. a 10 s clip ends at 1.5.
		ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(obj, "scaleCrop", new float[] { 1.0f, scale });
		
		setupAnimator(scaleAnim, obj);
		animators.add(scaleAnim);
	}
}
