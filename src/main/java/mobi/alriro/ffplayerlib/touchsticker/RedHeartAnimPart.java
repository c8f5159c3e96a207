/*
 * Emits bursts of six red hearts that scatter outward from the touch point, shrink and fade. One
 * static bitmap is loaded when addCreateObjectRecord returns true and recycled in onRelease when
 * delCreateObjectRecord returns true. onTouch adds a burst on its first call, then again whenever
 * more than a quarter of duration has passed since the last burst. addAnimImage builds each
 * heart's animators, widens endTime and appends the heart to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RedHeartAnimPart extends AbsTouchAnimPart {
	
	/**
	 * Shared across instances; while it is null, addAnimImage returns without adding anything.
	 */
	private static Bitmap bmp;
	
	public RedHeartAnimPart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(RedHeartAnimPart.class)){
			bmp = getImageFromAssets("touchanim/heart/heart_red.webp");
		}
	}
	
	@Override
	protected void onTouch(float startX, float startY, long currentTime) {
		//第一次显示
		if(isFirst){
			for (int i = 0; i < 6; i++) {
				addAnimImage(startX,startY,currentTime - startTime);
			}
			isFirst = false;
			lastAddTime = currentTime;
		}
		
		// The first call sets lastAddTime, so this check cannot also fire in that call. For
		// example, with duration 1000, the next burst comes only after more than 250 units.
		if(Math.abs(currentTime - lastAddTime) > duration/4){
			//添加六个离去
			for (int i = 0; i < 6; i++) {
				addAnimImage(startX,startY,currentTime - startTime);
			}
			lastAddTime = currentTime;
		}

	}
	
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(RedHeartAnimPart.class)){
			if(bmp!=null && !bmp.isRecycled()){
				bmp.recycle();
				bmp = null;
			}
		}
	}
	
	private void addAnimImage(float x, float y, long relativeTime) {
		if(bmp == null){
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmplist = new ArrayList<Bitmap>();
		bmplist.add(bmp);
		animImage.setImages(bmplist);
		
		// Start lags by [0, duration/4), and the lifetime is 1.5*duration plus [0, duration). For
		// example, duration 1000 gives a lifetime of 1500..2499.
		long start = relativeTime + random.nextInt((int)duration/4);
		long end = start + duration + random.nextInt((int)(duration)) + duration/2;
		
		if(endTime<startTime+end){
			endTime = startTime+end;
		}
		long aDuration = end - start;
		animImage.setStartTime(start);
		animImage.setEndTime(end);
		
		animImage.setAlpha(255);

		int showWidth = getIValueFromRelative(100);
		int showHeight = Math.round(showWidth/animImage.getWhScale());
		animImage.setX(x - showWidth/2);
		animImage.setY(y - showHeight/2);
		animImage.setShowWidth(showWidth);
		
		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
		
		//scaleAnim
		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "showWidth",
				new float[]{showWidth,getIValueFromRelative(10)});
		setAnim(rotateAnim,aDuration);
		anims.add(rotateAnim);
		
		int angle = random.nextInt(90);
		int distance = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
		double _x = distance*Math.cos(Math.toRadians(angle));
		double _y = distance*Math.sin(Math.toRadians(angle));
		
		_x = (random.nextInt(2)==0 ? -1.0 : 1.0)*_x;
		_y = (random.nextInt(2)==0 ? -1.0 : 1.0)*_y;
		
		ObjectAnimator trlXAnim = ObjectAnimator.ofFloat(animImage, "x",
				new float[]{animImage.getX(),animImage.getX()+Math.round(_x)});
		setAnim(trlXAnim,aDuration);
		anims.add(trlXAnim);
		
		ObjectAnimator trlYAnim = ObjectAnimator.ofFloat(animImage, "y",
				new float[]{animImage.getY(),animImage.getY()+Math.round(_y)});
		setAnim(trlYAnim,aDuration);
		anims.add(trlYAnim);
		
		// Alpha fades linearly from 220 to 0 across the full lifetime.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",new int[]{220,0});
		setAnim(alphaAnim,aDuration);
		anims.add(alphaAnim);
		
		animImage.setAnimators(anims);
		animImages.add(animImage);
	}
	
	private void setAnim(ObjectAnimator anim,long aDuration){
		anim.setDuration(aDuration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}
	
	@Override
	public int hashCode() {
		// The hash comes from a constant string, so all instances of this class hash equally.
		return "RedHeartAnimPart".hashCode();
	}
	

}
