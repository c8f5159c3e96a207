/*
 * Spawns flower sprites around each touch: every touch adds larger flowers from the first bitmap
 * set near the finger and small flowers from the second set in a ring further out. Both bitmap
 * sets are static and shared by all instances. The constructor fills them only when
 * addCreateObjectRecord allows it, and onRelease recycles them only under delCreateObjectRecord,
 * so construction must come before onTouch and release must come last. Each spawned AnimImage gets
 * start and end times relative to startTime, a one-shot rotation and an alpha sequence, and is
 * appended to animImages, while this.endTime is pushed forward to cover the latest one.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayFlowerAnimPart extends AbsTouchAnimPart {

	private static Bitmap[] bmps1;
	private static String[] paths1={"touchanim/tks_day_flower/01.webp",
		"touchanim/tks_day_flower/02.webp","touchanim/tks_day_flower/04.webp","touchanim/tks_day_flower/05.webp",};
	private static Bitmap[] bmps2;
	private static String[] paths2={"touchanim/tks_day_flower/06.webp",
		"touchanim/tks_day_flower/07.webp",};
	static{
		bmps1=new Bitmap[paths1.length];
		bmps2=new Bitmap[paths2.length];
	}
	public TksDayFlowerAnimPart(Context context, long startTime) {
		super(context, startTime);
		// Loading is gated so the shared static arrays are filled from this check rather than by
		// every instance.
		if (addCreateObjectRecord(TksDayFlowerAnimPart.class)) {
			for (int i = 0; i < paths1.length; i++) {
				bmps1[i]=getImageFromAssets(paths1[i]);
			}
			for (int i = 0; i < paths2.length; i++) {
				bmps2[i]=getImageFromAssets(paths2[i]);
			}
		}
	}
	@Override
	protected void onTouch(float x, float y, long time) {
		if (isFirst) {
			addAnimImage(x, y, time - startTime);
			addAnimImage1(x, y, time - startTime);
			isFirst = false;
			lastAddTime = time;
		}
		// This absolute difference is never negative, so the test holds on every call and each
		// touch adds two large flowers and one outer flower. The first touch also runs the block
		// above, so it adds five images in total.
		if (Math.abs(time - lastAddTime) >= 0) {
			for (int i = 0; i < 2; i++) {
				addAnimImage(x, y, time - startTime);
			}
			addAnimImage1(x, y, time - startTime);
			lastAddTime = time;
		}
	}

	private void addAnimImage(float x, float y, long time) {

		if (bmps1==null) {
			return;
		}
		
		AnimImage animImage = new AnimImage(context);

		List<Bitmap> list = new ArrayList<Bitmap>();

		// Re-rolling once when index 3 comes up lowers its chance from 1/4 to 1/4 × 1/4 = 1/16,
		// while indices 0–2 each rise to 1/4 + 1/16 = 5/16.
		int index = random.nextInt(bmps1.length);
		//降低小花出现的比例
		if (index==3) {
			index = random.nextInt(bmps1.length);
		}
		list.add(bmps1[index]);
		animImage.setImages(list);

		// Times here are relative to startTime and each image lives 1.5 × duration. With duration
		// 2000, a flower spawned at 400 ends at 3400 with showDuration 3000, while this.endTime
		// keeps the absolute time of the latest end.
		long endTime = (duration + time) + duration / 2;
		if (this.endTime < startTime + endTime) {
			this.endTime = startTime + endTime;
		}
		long showDuration = endTime - time;

		animImage.setStartTime(time);
		animImage.setEndTime(endTime);
		
		
		int width = 0;
		// 不同花,不同大小
		if (index<3) {
			width = getIValueFromRelative(100) + getIValueFromRelative(random.nextInt(30));
		}else if(index==3){
			width = getIValueFromRelative(40) + getIValueFromRelative(random.nextInt(20));
		}else{
			width = getIValueFromRelative(50);
		}

		int height = Math.round(width / (animImage.getWhScale()));
	
		// Centres the image on the touch, then jitters each axis by 0–49 relative units in a
		// randomly chosen direction.
		animImage.setX(x - width / 2+(random.nextInt(2)==0? -getIValueFromRelative(random.nextInt(50)):getIValueFromRelative(random.nextInt(50))));
		animImage.setY(y - height / 2
				+(random.nextInt(2)==0?-getIValueFromRelative(random.nextInt(50)):getIValueFromRelative(random.nextInt(50))));
		animImage.setShowWidth(width);

		List<ValueAnimator> listAnims = new ArrayList<ValueAnimator>();

		// 旋转角度
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate",
				new float[] { random.nextInt(2)==0?random.nextInt(100):-random.nextInt(100)});
		setAnim(rotateAnim, 0);
		listAnims.add(rotateAnim);

		//花朵变暗
		ObjectAnimator lightAnim;
		ObjectAnimator alphaAnim ;
		
		// dis falls in 0–4, so two flowers in five take the first branch, with brightness set
		// instantly to −60 + 105 = 45 and alpha stepping down to 130 before reaching 0.
		int dis=random.nextInt(5);
		if (dis==0||dis==1) {
			lightAnim = ObjectAnimator.ofInt(animImage, "brightness", new int[] { -60 +105});
			lightAnim.setDuration(0);
			listAnims.add(lightAnim);
			alphaAnim = ObjectAnimator.ofInt(
					animImage,
					"alpha",
					new int[] { 255, 255, 230, 230, 200, 150,
							150, 130, 130, 130, 000 });
			
			setAnim(alphaAnim, showDuration-600);
			
		}else{
			alphaAnim = ObjectAnimator.ofInt(
					animImage,
					"alpha",
					new int[] { 255, 255,255, 255, 255, 255,
							255, 255, 255, 255, 000 });
			
			setAnim(alphaAnim, showDuration-600);
		}
			
		
		// The 600 ms fade-in and the showDuration − 600 alpha sequence add up to showDuration and
		// are handed together to LinearPlayAnimator. showDuration must exceed 600, since
		// setDuration rejects a negative length.
		ObjectAnimator rainInAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[] { 000, 255 });
		setAnim(rainInAnim, 600);
		
		LinearPlayAnimator ShowAlphaAnims=new LinearPlayAnimator(rainInAnim, alphaAnim);
		listAnims.add(ShowAlphaAnims);
		
		
		animImage.setAnimators(listAnims);
		animImages.add(animImage);
	}
	private void addAnimImage1(float x, float y, long time) {
		
		if (bmps2==null) {
			return;
		}
		
		AnimImage animImage = new AnimImage(context);
		
		List<Bitmap> list = new ArrayList<Bitmap>();
		
		int index = random.nextInt(bmps2.length);
		list.add(bmps2[index]);
		
		animImage.setImages(list);
		
		long endTime = (duration + time) + duration / 2;
		if (this.endTime < startTime + endTime) {
			this.endTime = startTime + endTime;
		}
		long showDuration = endTime - time;
		
		animImage.setStartTime(time);
		animImage.setEndTime(endTime);
		
		
		int width = 0;
			// The extra width here is drawn in already converted units, below the pixel value of
			// 10 relative units, unlike the first set where the random part is converted.
			width = getIValueFromRelative(40) + random.nextInt(getIValueFromRelative(10));
		;
		
		int height = Math.round(width / (animImage.getWhScale()));
		
		// Each axis is pushed 75–94 relative units from the centre, with the sign chosen per axis,
		// so outer flowers land near one of four diagonal corners around the touch and never on
		// it.
		animImage.setX(x - width / 2+(random.nextInt(2)==0
				? -(getIValueFromRelative(75) + getIValueFromRelative(random.nextInt(20)))
				: getIValueFromRelative(75) + getIValueFromRelative(random.nextInt(20))));
		animImage.setY(y - height / 2
				+(random.nextInt(2)==0
				? -(getIValueFromRelative(75) + getIValueFromRelative(random.nextInt(20)))
				: getIValueFromRelative(75) + getIValueFromRelative(random.nextInt(20))));
		animImage.setShowWidth(width);
		
		List<ValueAnimator> listAnims = new ArrayList<ValueAnimator>();
		
		// 旋转角度
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate",
				new float[] { random.nextInt(2)==0?random.nextInt(100):-random.nextInt(100)});
		setAnim(rotateAnim, 0);
		listAnims.add(rotateAnim);
		
		ObjectAnimator alphaAnim ;
		alphaAnim = ObjectAnimator.ofInt(
				animImage,
				"alpha",
				new int[] { 255, 255,255, 255, 255, 255,
						255, 255, 255, 255, 000 });
		
		setAnim(alphaAnim, showDuration-600);
		
		ObjectAnimator rainInAnim = ObjectAnimator.ofInt(animImage, "alpha", new int[] { 000, 255 });
		setAnim(rainInAnim, 600);
		
		LinearPlayAnimator ShowAlphaAnims=new LinearPlayAnimator(rainInAnim, alphaAnim);
		listAnims.add(ShowAlphaAnims);
		
		
		animImage.setAnimators(listAnims);
		animImages.add(animImage);
	}
	@Override
	public void onRelease() {
		// Recycles the shared bitmaps, then nulls the slots so the static arrays hold no recycled
		// bitmap.
		if (delCreateObjectRecord(TksDayFlowerAnimPart.class)) {
			for (Bitmap bitmap : bmps1) {
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			for (int i = 0; i < bmps1.length; i++) {
				bmps1[i] = null;
			}
			for (Bitmap bitmap : bmps2) {
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			for (int i = 0; i < bmps2.length; i++) {
				bmps2[i] = null;
			}
		}
	}
	private void setAnim(ObjectAnimator anim, long duration) {
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}
	@Override
	public int hashCode() {
		// A constant string hash, so every instance of this class has the same hash code.
		return "TksDayFlowerAnimPart".hashCode();
	}

}
