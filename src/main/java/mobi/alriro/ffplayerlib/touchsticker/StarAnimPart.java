/*
 * Throws a spinning, fading star sprite up and to one side from each touch point, choosing at
 * random from a static bitmap array. onTouch adds a sprite on the first call and then whenever
 * time has moved by at least one unit. addStarAnim randomizes start, lifetime, size, direction and
 * spin, extends endTime and appends the sprite to animImages. The bitmap array is loaded in the
 * constructor and recycled in onRelease only when the inherited record calls return true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class StarAnimPart extends AbsTouchAnimPart {

	public StarAnimPart(Context context, long duration) {
		super(context, duration);
		// The static array is filled once per path only when addCreateObjectRecord returns true.
		if (addCreateObjectRecord(StarAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(
						paths[i]);
			}
		}
	}

	@Override
	protected void onTouch(float px, float py, long time) {
		if(isFirst){
			addStarAnim(px,py,time-startTime);
			isFirst = false;
			lastAddTime = time;
		}
		// After the first call seeds lastAddTime, the zero gap fails this test, so a touch at a
		// new time adds one sprite.
		if(Math.abs(time-lastAddTime)>=1){
			addStarAnim(px,py,time-startTime);
			lastAddTime = time;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(StarAnimPart.class)) {
			for (Bitmap b : bmps) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			// Slots are nulled after recycling, so a later load starts from empty slots.
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}


	/**
	 * Indexes 1 and 2 load the same asset, but they are sized differently in addStarAnim (100 and
	 * 60).
	 */
	private static String[] paths = {
			"touchanim/star/01.webp",
			"touchanim/star/02.webp",
			"touchanim/star/02.webp",
			"touchanim/star/03.webp",
			"touchanim/star/04.webp"
	};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	private PointF lastPoint;


	private void addStarAnim(float px, float py,long time) {
		if (bmps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);

		int index = random.nextInt(bmps.length);


		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		bitmaps.add(bmps[index]);
		animImage.setImages(bitmaps);


		// The start is jittered by 0..99 and the lifetime is duration plus 0..2·duration-1. For
		// example, duration 1000 gives dt between 1000 and 2999. nextInt requires a positive int
		// bound.
		long st = random.nextInt(100) + time;
		long et = st + duration +(random.nextInt((int) duration * 2));
		if (endTime < startTime+et) {
			endTime = startTime+et;
		}


		long dt = et - st;
		animImage.setStartTime(st);
		animImage.setEndTime(et);

		animImage.setAlpha(255);


		int srcWidth = getIValueFromRelative(100);
		// Index 4, like index 1, keeps the default width of 100.
		if (index == 0) {
			srcWidth = getIValueFromRelative(110);
		} else if (index == 1) {
			srcWidth = getIValueFromRelative(100);
		} else if (index == 2) {
			srcWidth = getIValueFromRelative(60);
		} else if (index == 3) {
			srcWidth = getIValueFromRelative(50);
		}

		// Height here is width divided by getWhScale.
		int srcHeight = Math.round((float) srcWidth / animImage.getWhScale());
		animImage.setX(px - srcWidth / 2);
		animImage.setY(py - srcHeight / 2);
		animImage.setShowWidth(srcWidth);

		List<ValueAnimator> animList = new ArrayList<ValueAnimator>();

		// flight direction: 80..89 degrees from horizontal, mirrored left or right at random
		int angle = random.nextInt(10)+80;

		// The travel distance is 500 relative units plus a random 0..99. At angle 80 with a
		// distance of 500, hitX ≈ 87 and hitY ≈ 492, so the motion is mostly vertical.
		int angleHit = getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(100));

		double hitX=Math.cos(Math.toRadians(angle))*angleHit;
		double hitY=Math.sin(Math.toRadians(angle))*angleHit;
		int rnd=random.nextInt(2);
		if(rnd==0){
			hitX=-hitX;
		}
		// Subtracting hitY moves the sprite toward the top of the view.
		ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x",
				new float[]{animImage.getX(), animImage.getX()+Math.round(hitX)});
		xAnim.setDuration(dt);
		xAnim.setInterpolator(new LinearInterpolator());
		xAnim.setRepeatCount(0);
		animList.add(xAnim);
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y",
				new float[]{animImage.getY(), animImage.getY()-Math.round(hitY)});
		yAnim.setDuration(dt);
		yAnim.setInterpolator(new LinearInterpolator());
		yAnim.setRepeatCount(0);
		animList.add(yAnim);


		// The width grows linearly from half size to full size over the sprite's life.
		ObjectAnimator oa = ObjectAnimator.ofFloat(animImage,	"showWidth",  new float[]{srcWidth/2, srcWidth});
		oa.setDuration(dt);
		oa.setInterpolator(new LinearInterpolator());
		oa.setRepeatCount(0);
		animList.add(oa);


		ObjectAnimator oaRoate;
		int rndr=random.nextInt(2);
		if(rndr==0){
			oaRoate= ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0,360});
		}else{
			oaRoate= ObjectAnimator.ofFloat(animImage, "rotate", new float[]{360,0});
		}

		// Each spin lasts dt-200 to dt-1 and restarts without end, so rotation keeps going until
		// the sprite ends.
		oaRoate.setDuration(dt-200+random.nextInt(Math.round(200.0F)));
		oaRoate.setInterpolator(new LinearInterpolator());
		oaRoate.setRepeatCount(ValueAnimator.INFINITE);
		oaRoate.setRepeatMode(ValueAnimator.RESTART);
		animList.add(oaRoate);

		// Four evenly spaced keyframes keep the sprite nearly opaque for two thirds of dt and then
		// fade it to 0 in the last third.
		ObjectAnimator oa4 = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255,250,240,0});
		oa4.setDuration(dt);
		oa4.setInterpolator(new LinearInterpolator());
		oa4.setRepeatCount(0);
		animList.add(oa4);


		animImage.setAnimators(animList);

		animImages.add(animImage);
	}
	@Override
	public int hashCode() {
		// All instances share one constant hash.
		return "star".hashCode();
	}

}
