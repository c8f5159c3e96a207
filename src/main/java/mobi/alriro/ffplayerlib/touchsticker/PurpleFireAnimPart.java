/*
 * Spawns purple flame sprites that rise from the touch point while a touch is held. Each sprite
 * carries its own set of property animators. The constructor loads two asset bitmaps into a static
 * array only when addCreateObjectRecord returns true. onRelease recycles them only when
 * delCreateObjectRecord returns true, so instances of this class share the bitmaps. onTouch calls
 * addFireAnim, which builds an AnimImage, times it relative to startTime, extends endTime to cover
 * it and appends it to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class PurpleFireAnimPart extends AbsTouchAnimPart {
	
	//fire
	private static String[] paths = new String[]{
		 "touchanim/fire/tex_fire_flame_purple.webp",
		 "touchanim/fire/tex_fullscreen_fog.webp"
	};
	/**
	 * Static and shared across instances, with slots matching paths; addFireAnim draws only slot
	 * 0, the flame.
	 */
	private static Bitmap[] bmps = new Bitmap[paths.length];
	
	public PurpleFireAnimPart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(PurpleFireAnimPart.class)){
			for (int i = 0; i < paths.length; i++) {
				synchronized (bmps) {
					bmps[i] = getImageFromAssets(paths[i]);
				}
			}
		}
	}
	
	@Override
	protected void onTouch(float startX, float startY, long currentTime) {
		// Two flames are added for each touch sample whose time differs from lastAddTime, so
		// repeated samples at the same time add nothing.
		if(Math.abs(currentTime - lastAddTime)>=1){
			//添加两个
			for (int i = 0; i < 2; i++) {
				addFireAnim(startX,startY,currentTime - startTime);
			}
			lastAddTime = currentTime;
		}

	}
	
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(PurpleFireAnimPart.class)){
			for (Bitmap bmp : bmps) {
				if(bmp!=null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
			// Each slot is nulled after recycling while the array object stays, so a later
			// constructor whose record call returns true can refill it.
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}
	
	private void addFireAnim(float x, float y, long relativeTime) {
		if(bmps==null){
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmplist = new ArrayList<Bitmap>();
		bmplist.add(bmps[0]);
		animImage.setImages(bmplist);
		
		// Start lags the touch by 0 to 99 time units, and the lifetime is duration plus [0,
		// 2*duration). For example, with duration 1000 and relativeTime 500, start falls in
		// 500..599 and the lifetime in 1000..2999.
		long start = relativeTime + random.nextInt(100);
		long end = start + duration + random.nextInt((int)duration*2);
		
		// endTime is absolute (startTime plus the relative end) and only grows, so it covers the
		// latest-ending sprite.
		if(endTime<startTime+end){
			endTime = startTime+end;
		}
		long aDuration = end - start;
		animImage.setStartTime(start);
		animImage.setEndTime(end);
		
		animImage.setAlpha(255);
		
		int showWidth = getIValueFromRelative(100);
		// Height comes from width divided by the width-to-height scale and is used only to centre
		// the sprite on the touch point.
		int showHeight = Math.round(showWidth/animImage.getWhScale());
		animImage.setX(x - showWidth/2);
		animImage.setY(y - showHeight/2);
		animImage.setShowWidth(showWidth);
		
		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
		
		//发射
		int angle = 90 + random.nextInt(10);
		int distance = getIValueFromRelative(500) + random.nextInt(getIValueFromRelative(500));
		double _x = distance*Math.cos(Math.toRadians(angle));
		double _y = distance*Math.sin(Math.toRadians(angle));
		_x = (random.nextInt(2)==0 ? -1.0 : 1.0)*_x;
		
		
		ObjectAnimator trlXAnim = ObjectAnimator.ofFloat(animImage, "x", new float[]{animImage.getX(),animImage.getX()+Math.round(_x)});
		trlXAnim.setDuration(aDuration);
		trlXAnim.setInterpolator(new LinearInterpolator());
		trlXAnim.setRepeatCount(0);
		anims.add(trlXAnim);
		
		// Subtracting _y moves y toward smaller values, and the accelerating interpolator makes
		// that travel speed up over the lifetime.
		ObjectAnimator trlYAnim = ObjectAnimator.ofFloat(animImage, "y", new float[]{animImage.getY(),animImage.getY()-Math.round(_y)});
		trlYAnim.setDuration(aDuration);
		trlYAnim.setInterpolator(new AccelerateInterpolator());
		trlYAnim.setRepeatCount(0);
		anims.add(trlYAnim);
		
		//逐渐变到原始大小
		ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(animImage, "showWidth",
				new float[]{showWidth-10, showWidth});
		// The width grows from 10 below full size to full size during the first quarter of the
		// lifetime only.
		scaleAnim.setDuration(aDuration/4);
		scaleAnim.setInterpolator(new LinearInterpolator());
		scaleAnim.setRepeatCount(0);
		anims.add(scaleAnim);
		
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",new int[]{250,0});
		setAnim(alphaAnim,aDuration);
		anims.add(alphaAnim);
		
		//旋转
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate",
				new float[]{0, 360+random.nextInt(600)});
		rotateAnim.setDuration(aDuration);
		rotateAnim.setInterpolator(new DecelerateInterpolator());
		// A repeat count of 1 lets the rotation run a second pass after the first.
		rotateAnim.setRepeatCount(1);
		anims.add(rotateAnim);
		
		// Brightness decelerates from 90 to either 0 or 20, chosen at random per sprite.
		ObjectAnimator brightnessAnim = ObjectAnimator.ofInt(animImage, "brightness",new int[]{90,random.nextInt(2)==0 ? 0 : 20});
		brightnessAnim.setDuration(aDuration);
		brightnessAnim.setInterpolator(new DecelerateInterpolator());
		brightnessAnim.setRepeatCount(0);
		anims.add(brightnessAnim);
		
		animImage.setAnimators(anims);
		animImages.add(animImage);
	}
	
	private void setAnim(ObjectAnimator anim,long aDuration){
		anim.setDuration(aDuration);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setRepeatCount(0);
	}
	
	@Override
	public int hashCode() {
		// The hash depends only on a constant string, so all instances of this class hash equally.
		return "PurpleFireAnimPart".hashCode();
	}
	

}
