/*
 * Builds a falling-deer frame: each deer image drops from above the top edge to below the bottom
 * while shrinking slightly. The static bitmaps are loaded through BitmapLoader when
 * addCreateObjectRecord returns true and recycled when delCreateObjectRecord returns true. onTouch
 * adds one deer on its first call, then another whenever more than duration/12 ms have passed. A
 * flag cycles the horizontal quarter slot for each new deer.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

public class DeerFramePart extends AbsTouchAnimPart {

	public DeerFramePart(Context context,long startTime) {
		super(context,startTime);
		if (addCreateObjectRecord(DeerFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = BitmapLoader.loadAssetBitmap(context.getResources(), paths[i]);
			}
		}
	}

	private static String[] paths = {
			"frame/deer/deer_01.webp", "frame/deer/deer_02.webp",
			"frame/deer/deer_03.webp", "frame/deer/deer_04.webp"};
	private static Bitmap[] bmps = new Bitmap[paths.length];
	private boolean isFirst = true;
	private long lastAddTime;// 记录上次生成图片的时间，保存数据;
	/**
	 * Quarter slot order: 0 is the first quarter, 1 the third, 2 the second and 3 the fourth,
	 * after which it returns to 0.
	 */
	private int flag=0;

	@Override
	public void onTouch(float x, float y, long currentTime) {
		if (isFirst) {
			addAnimImage(0, 0, currentTime - startTime);
			isFirst = false;
			lastAddTime = currentTime;
		}
		// With a duration of 3600, a deer is added after more than 300 ms.
		if (Math.abs(currentTime - lastAddTime) > duration / 12) {
			addAnimImage(0, 0, currentTime - startTime);
			lastAddTime = currentTime;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(DeerFramePart.class)) {
			if (bmps != null) {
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
	}

	private void addAnimImage(float x, float y, long offsetTime) {
		if (bmps != null) {
			AnimImage deer = new AnimImage(context);
			List<Bitmap> bs = new ArrayList<Bitmap>();
			// Picks any of the four bitmaps at random with equal odds.
			int i = random.nextInt(bmps.length);
			bs.add(bmps[i]);
			deer.setImages(bs);
			// The start is delayed by a random 0..199 ms, and the deer then lives for duration.
			long startTime = offsetTime + random.nextInt(200);
		    long endTime = startTime + duration;
			long animDuration = endTime - startTime;
			deer.setStartTime(startTime);
			deer.setEndTime(endTime);
			int xx = (int) canvasWidth;
			if (xx < 20)
				xx = 20;
			// The fall runs from 150 units above the top to 300 units below canvasHeight, so the
			// deer enters and leaves off-screen.
			float ay = -getIValueFromRelative(150);
			float by = canvasHeight + getIValueFromRelative(300);
			int deerImageWidth = getIValueFromRelative(100);
			// The width is 100 units plus a random 0 up to 19 units.
			deerImageWidth += random.nextInt(getIValueFromRelative(20));
			
			if (flag == 0) {
				deer.setX(random.nextInt(xx/4)-deerImageWidth/2);
				flag =1;
			}else if (flag  == 1) {
				int m = xx /2;
				deer.setX(random.nextInt(xx/4)+m-deerImageWidth/2);
				flag =2;
			}else if(flag ==2){
				int m = xx/4;
				deer.setX(random.nextInt(xx /4)+m-deerImageWidth/2);
				flag =3;
			}else if ( flag ==3) {
				int m =xx *3/4;
				deer.setX(random.nextInt(xx /4)+m-deerImageWidth/2);	
				flag =0;
			}
			deer.setShowWidth(deerImageWidth);
			List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
			// Shrinks by 20 units linearly over the fall.
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(deer,
					"showWidth", deerImageWidth, deerImageWidth
							- getIValueFromRelative(20));
			setAnim(anim1, animDuration);
			anims.add(anim1);
				ObjectAnimator anim2 = ObjectAnimator
						.ofFloat(deer, "y", ay, by);
				setAnim(anim2, animDuration);
				anims.add(anim2);
			deer.setAlpha(255);
			deer.setAnimators(anims);
			animImages.add(deer);
		}
	}

	private void setAnim(ObjectAnimator anim, long duration) {
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		// Every instance of this class returns the same hash.
		return "deer".hashCode();
	}
}
