/*
 * Builds a touch-trail glow from one shared bitmap. Each accepted touch point spawns three stacked
 * AnimImage layers, appended to animImages, that shrink in width, start later and are dimmer.
 * onTouch limits how often layers are spawned, each addAnimImage method builds one layer with its
 * own animator list, and setAnim applies the common single-run timing. The bitmap is a static
 * field: it is loaded in the constructor and recycled in onRelease only when the inherited record
 * calls return true. Each layer pushes endTime out so the effect lasts until its latest layer
 * ends.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SoulAnimPart extends AbsTouchAnimPart {

	public SoulAnimPart(Context context, long duration) {
		super(context, duration);
		// The bitmap is static, so it is read from assets only when addCreateObjectRecord returns
		// true; otherwise the already loaded static bitmap is reused.
		if (addCreateObjectRecord(SoulAnimPart.class)) {
			bitmap = getImageFromAssets(
					"touchanim/soul/01.webp");
		}
	}

	@Override
	protected void onTouch(float px, float py, long time) {
		// On the first touch the three layers are added without a check and lastAddTime is seeded.
		// The gap test below then sees a zero gap, so the same call never adds a second set.
		if(isFirst){
			// Layer times are passed as offsets from startTime, while endTime is kept on the
			// absolute scale.
			addAnimImage(px,py,time-startTime);
			addAnimImage1(px,py,time-startTime);
			addAnimImage2(px,py,time-startTime);
			isFirst = false;
			lastAddTime = time;
		}
		// Later touches add a set only when more than duration/100 has passed. For example,
		// duration 3000 needs a gap over 30, and a duration under 100 gives threshold 0, so any
		// change in time passes.
		if(Math.abs(time-lastAddTime)>duration/100){
			addAnimImage(px,py,time-startTime);
			addAnimImage1(px,py,time-startTime);
			addAnimImage2(px,py,time-startTime);
			lastAddTime = time;
		}

	}

	@Override
	public void onRelease() {
		// The bitmap is recycled only when delCreateObjectRecord returns true, and it is nulled so
		// the addAnimImage methods return early afterwards.
		if (delCreateObjectRecord(SoulAnimPart.class)) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	private static Bitmap bitmap;
	/**
	 * Each entry is six hex digits read in pairs as red, green and blue and scaled to 0..1, so
	 * FFFFFF gives 1, 1, 1. With one entry, the random index is always 0.
	 */
	private String[] colors = {"FFFFFF"};


	private void addAnimImage(float px, float py,long time) {
		if (bitmap == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		bitmaps.add(bitmap);
		animImage.setImages(bitmaps);

		int rndColor=random.nextInt(colors.length);
		animImage.setRGB(Integer.valueOf(colors[rndColor].substring(0,2),16)/255f,
				Integer.valueOf(colors[rndColor].substring(2,4),16)/255f,
				Integer.valueOf(colors[rndColor].substring(4,6),16)/255f);



		// The layer lasts exactly duration. For example, startTime 1000, time 200 and duration
		// 3000 give et 3200, and endTime rises to at least 4200.
		long et = time + duration;
		if (endTime < startTime+et) {
			endTime = startTime+et;
		}
		long dt = et - time;
		animImage.setStartTime(time);
		animImage.setEndTime(et);

		animImage.setAlpha(255);


		// The width is 300 relative units and the height comes from the aspect ratio. Subtracting
		// the integer halves centres the image on the touch point.
		int srcWidth = getIValueFromRelative((300));
		int srcHeight = Math.round((float) srcWidth / animImage.getWhScale());
		animImage.setX(px - srcWidth / 2);
		animImage.setY(py - srcHeight / 2);
		animImage.setShowWidth(srcWidth);

		List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
		// Given one value, ObjectAnimator treats it as the end value and starts from the
		// property's current value. setAnim then replaces the INFINITE repeat set below with a
		// single run of dt.
		ObjectAnimator oa = ObjectAnimator.ofFloat(animImage,	"showWidth",  new float[]{srcWidth});
		oa.setRepeatCount(ValueAnimator.INFINITE);
		oa.setRepeatMode(ValueAnimator.REVERSE);
		oa.setInterpolator(new DecelerateInterpolator());
		setAnim(oa, dt);
		animList.add(oa);



		float upH =getIValueFromRelative(40);
		float desY = animImage.getY() - upH;
		// Twelve evenly spaced keyframes bob the layer four times: start, up by upH, then halfway
		// back. For example, y 500 and upH 40 give 500, 460, 480, 500, 460 and so on.
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), desY,(desY+animImage.getY())/2, animImage.getY(), desY,(desY+animImage.getY())/2,animImage.getY(), desY,(desY+animImage.getY())/2,animImage.getY(), desY,(desY+animImage.getY())/2});
		oa2.setRepeatCount(ValueAnimator.INFINITE);
		oa2.setRepeatMode(ValueAnimator.REVERSE);
		oa2.setInterpolator(new DecelerateInterpolator());
		setAnim(oa2, dt);
		animList.add(oa2);



		ObjectAnimator oa4 = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255});
		oa4.setRepeatCount(ValueAnimator.INFINITE);
		oa4.setRepeatMode(ValueAnimator.REVERSE);
		oa4.setInterpolator(new DecelerateInterpolator());
		setAnim(oa4, dt);
		animList.add(oa4);
		// Brightness alone skips setAnim, so it keeps the infinite REVERSE repeat with a period of
		// dt.
		ObjectAnimator oa7 = ObjectAnimator.ofInt(animImage, "brightness", new int[]{150});
		oa7.setRepeatCount(ValueAnimator.INFINITE);
		oa7.setRepeatMode(ValueAnimator.REVERSE);
		oa7.setInterpolator(new DecelerateInterpolator());
		oa7.setDuration(dt);
		animList.add(oa7);

		animImage.setAnimators(animList);

		animImages.add(animImage);
	}
	private void addAnimImage1(float px, float py,long time) {
		if (bitmap == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		bitmaps.add(bitmap);
		animImage.setImages(bitmaps);

		int rndColor=random.nextInt(colors.length);
		animImage.setRGB(Integer.valueOf(colors[rndColor].substring(0,2),16)/255f,
				Integer.valueOf(colors[rndColor].substring(2,4),16)/255f,
				Integer.valueOf(colors[rndColor].substring(4,6),16)/255f);

		// The second layer starts 190 after the touch point's time and still lasts duration, so dt
		// equals duration as in the first layer.
		long st=time+190;


		long et = st + duration;
		if (endTime < startTime+et) {
			endTime = startTime+et;
		}

		long dt = et - st;
		animImage.setStartTime(st);
		animImage.setEndTime(et);

		animImage.setAlpha(165);


		int srcWidth =getIValueFromRelative(280);
		int srcHeight = Math.round((float) srcWidth /animImage.getWhScale());
		animImage.setX(px - srcWidth / 2);
		animImage.setY(py - srcHeight / 2);
		animImage.setShowWidth(srcWidth);

		List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
		ObjectAnimator oa = ObjectAnimator.ofFloat(animImage,	"showWidth",  new float[]{srcWidth});
		oa.setRepeatCount(ValueAnimator.INFINITE);
		oa.setRepeatMode(ValueAnimator.REVERSE);
		oa.setInterpolator(new DecelerateInterpolator());
		setAnim(oa, dt);
		animList.add(oa);



		float upH = getIValueFromRelative(30);
		// The rise is 30 relative units minus a random 0 to getIValueFromRelative(28)-1, so this
		// layer bobs less and by a varying amount. nextInt requires that bound to be positive.
		float desY = animImage.getY() - upH+ random.nextInt(getIValueFromRelative(28));
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), desY,(desY+animImage.getY())/2, animImage.getY(), desY,(desY+animImage.getY())/2,animImage.getY(), desY,(desY+animImage.getY())/2,animImage.getY(), desY,(desY+animImage.getY())/2});
		oa2.setRepeatCount(ValueAnimator.INFINITE);
		oa2.setRepeatMode(ValueAnimator.REVERSE);
		oa2.setInterpolator(new DecelerateInterpolator());
		setAnim(oa2, dt);
		animList.add(oa2);



		ObjectAnimator oa4 = ObjectAnimator.ofInt(animImage, "alpha", new int[]{185});
		oa4.setRepeatCount(ValueAnimator.INFINITE);
		oa4.setRepeatMode(ValueAnimator.REVERSE);
		oa4.setInterpolator(new DecelerateInterpolator());
		setAnim(oa4, dt);
		animList.add(oa4);
		ObjectAnimator oa7 = ObjectAnimator.ofInt(animImage, "brightness", new int[]{120});
		oa7.setRepeatCount(ValueAnimator.INFINITE);
		oa7.setRepeatMode(ValueAnimator.REVERSE);
		oa7.setInterpolator(new DecelerateInterpolator());
		oa7.setDuration(dt);
		animList.add(oa7);


		animImage.setAnimators(animList);

		animImages.add(animImage);
	}
	private void addAnimImage2(float px, float py,long time) {
		if (bitmap == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		bitmaps.add(bitmap);
		animImage.setImages(bitmaps);

		int rndColor=random.nextInt(colors.length);
		animImage.setRGB(Integer.valueOf(colors[rndColor].substring(0,2),16)/255f,
				Integer.valueOf(colors[rndColor].substring(2,4),16)/255f,
				Integer.valueOf(colors[rndColor].substring(4,6),16)/255f);



		// The third layer starts 360 later and has the smallest width, 250, and the lowest
		// brightness target, 70.
		long st=time+360;


		long et = st + duration;
		if (endTime < startTime+et) {
			endTime = startTime+et;
		}

		long dt = et - st;
		animImage.setStartTime(st);
		animImage.setEndTime(et);

		animImage.setAlpha(165);



		int srcWidth =getIValueFromRelative(250);
		int srcHeight = Math.round((float) srcWidth / animImage.getWhScale());
		animImage.setX(px - srcWidth / 2);
		animImage.setY(py - srcHeight / 2);
		animImage.setShowWidth(srcWidth);

		List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
		ObjectAnimator oa = ObjectAnimator.ofFloat(animImage,	"showWidth",  new float[]{srcWidth});
		oa.setRepeatCount(ValueAnimator.INFINITE);
		oa.setRepeatMode(ValueAnimator.REVERSE);
		oa.setInterpolator(new DecelerateInterpolator());
		setAnim(oa, dt);
		animList.add(oa);



		float upH = getIValueFromRelative(30);
		float desY = animImage.getY() - upH+ random.nextInt(getIValueFromRelative(28));
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(), desY,(desY+animImage.getY())/2, animImage.getY(), desY,(desY+animImage.getY())/2,animImage.getY(), desY,(desY+animImage.getY())/2,animImage.getY(), desY,(desY+animImage.getY())/2});
		oa2.setRepeatCount(ValueAnimator.INFINITE);
		oa2.setRepeatMode(ValueAnimator.REVERSE);
		oa2.setInterpolator(new DecelerateInterpolator());
		setAnim(oa2, dt);
		animList.add(oa2);



		ObjectAnimator oa4 = ObjectAnimator.ofInt(animImage, "alpha", new int[]{165});
		oa4.setRepeatCount(ValueAnimator.INFINITE);
		oa4.setRepeatMode(ValueAnimator.REVERSE);
		oa4.setInterpolator(new DecelerateInterpolator());
		setAnim(oa4, dt);
		animList.add(oa4);
		ObjectAnimator oa7 = ObjectAnimator.ofInt(animImage, "brightness", new int[]{70});
		oa7.setRepeatCount(ValueAnimator.INFINITE);
		oa7.setRepeatMode(ValueAnimator.REVERSE);
		oa7.setInterpolator(new DecelerateInterpolator());
		oa7.setDuration(dt);
		animList.add(oa7);

		animImage.setAnimators(animList);

		animImages.add(animImage);
	}


	/**
	 * Setting the repeat count to 0 cancels any INFINITE repeat and REVERSE mode set before the
	 * call, so each animator passed here runs once over the given duration.
	 */
	private void setAnim(ObjectAnimator animator, long duration) {
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setRepeatCount(0);
	}


	@Override
	public int hashCode() {
		// Every instance returns the same hash, derived from a constant string.
		return "SoulAnimPart".hashCode();
	}
}
