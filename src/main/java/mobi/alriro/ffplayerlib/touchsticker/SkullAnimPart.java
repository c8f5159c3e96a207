/*
 * Spawns skull sprites near the touch point that flicker, enlarge and wobble before fading out. A
 * static bitmap is loaded when addCreateObjectRecord returns true and recycled in onRelease when
 * delCreateObjectRecord returns true. onTouch adds one sprite on its first call, then another
 * whenever more than duration/4 has passed since the last addition. addAnimImage picks a random
 * time window and scatters the start position. It then attaches alpha, brightness, scale and path
 * animators, widens endTime and appends the sprite.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 骷髅
 */



public class SkullAnimPart extends AbsTouchAnimPart {
	
	/**
	 * Shared across instances; while it is null, addAnimImage adds nothing.
	 */
	private static Bitmap bitmap;
	
	public SkullAnimPart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(SkullAnimPart.class)){
			bitmap = getImageFromAssets("touchanim/skull/01.webp");
		}
	}
	
	@Override
	protected void onTouch(float startX, float startY, long currentTime) {
		//第一次显示
		if(isFirst){
			for (int i = 0; i < 1; i++) {
				addAnimImage(startX,startY,currentTime - startTime);
			}
			isFirst = false;
			lastAddTime = currentTime;
		}
		
		// For example, with duration 1000 a new skull is added only after more than 250 units.
		if(Math.abs(currentTime - lastAddTime) > duration/4){
			//添加一个离去
			for (int i = 0; i < 1; i++) {
				addAnimImage(startX,startY,currentTime - startTime);
			}
			lastAddTime = currentTime;
		}

	}
	
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(SkullAnimPart.class)){
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
	
	private void addAnimImage(float x, float y, long relativeTime) {
		if(bitmap == null){
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bmplist = new ArrayList<Bitmap>();
		bmplist.add(bitmap);
		animImage.setImages(bmplist);
		
		// Start lags by [0, duration/4), and the lifetime is 1.5*duration plus [0, duration). For
		// example, duration 1000 gives 1500..2499.
		long start = relativeTime + random.nextInt((int)duration/4);
		long end = start + duration + random.nextInt((int)(duration)) + duration/2;
		
		if(endTime<startTime+end){
			endTime = startTime+end;
		}
		long aDuration = end - start;
		animImage.setStartTime(start);
		animImage.setEndTime(end);
		
		animImage.setAlpha(255);
		
		int showWidth = getIValueFromRelative(55);
		int showHeight = Math.round(showWidth/animImage.getWhScale());
		// Each axis is shifted independently by up to 119 units either way. These offsets are not
		// passed through getIValueFromRelative, so sprites scatter around the touch point rather
		// than sitting on it.
		animImage.setX(x - showWidth/2 + (random.nextInt(2)==0 ? -1*random.nextInt(120) : 1*random.nextInt(120)));
		animImage.setY(y - showHeight/2 + (random.nextInt(2)==0 ? -1*random.nextInt(120) : 1*random.nextInt(120)));
		animImage.setShowWidth(showWidth);
		
		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
		
		//alpha
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",new int[]{
				230,210,
				150,180,100,200,180,
				150,100,50,10,0});
		setAnim(alphaAnim,aDuration);
		anims.add(alphaAnim);
		
		//brightness
		ObjectAnimator brightnessAnim = ObjectAnimator.ofInt(animImage, "brightness",new int[]{
				70,50,70,50,70,50,70,50,70,50,70,50,70,50,70,50,70,50,70,50,
				10,0});
		brightnessAnim.setDuration(aDuration);
		anims.add(brightnessAnim);
		
		//scale
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(animImage, "xScale",new float[]{3.0f,5.0f});
		scaleXAnim.setInterpolator(new DecelerateInterpolator());
		setAnim(scaleXAnim,duration);
		anims.add(scaleXAnim);
		
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(animImage, "yScale",new float[]{3.0f,5.0f});
		scaleYAnim.setInterpolator(new DecelerateInterpolator());
		setAnim(scaleYAnim,duration);
		anims.add(scaleYAnim);
		
		//translate
		int angle = random.nextInt(180);
		int distance = getIValueFromRelative(50) + (random.nextInt(2)==0 ? -1*random.nextInt(getIValueFromRelative(60)) : 1*random.nextInt(getIValueFromRelative(50)));
		double _x = distance*Math.cos(Math.toRadians(angle));
		double _y = distance*Math.sin(Math.toRadians(angle));
		
		_x = (random.nextInt(2)==0 ? -1.0 : 1.0)*_x;
		_y = (random.nextInt(2)==0 ? -1.0 : 1.0)*_y;
		 
		// The x keyframes go out to _x, back to a third, out to two thirds and back to a sixth,
		// giving a wobble that ends near the start.
		ObjectAnimator trlXAnim = ObjectAnimator.ofFloat(animImage, "x", new float[]{
				animImage.getX(),
				animImage.getX()+Math.round(_x),
				animImage.getX()+Math.round(_x/3),
				animImage.getX()+Math.round(_x/1.5),
				animImage.getX()+Math.round(_x/6)});
		trlXAnim.setInterpolator(new LinearInterpolator());
		setAnim(trlXAnim,aDuration);
		anims.add(trlXAnim);
		
		// The y path has six keyframes against five for x, holding at 2*_y for one segment. The
		// two axes therefore turn at different moments, which curves the path.
		ObjectAnimator trlYAnim = ObjectAnimator.ofFloat(animImage, "y",new float[]{
				animImage.getY(),
				animImage.getY()+Math.round(_y),
				animImage.getY()+Math.round(2*_y),
				animImage.getY()+Math.round(2*_y),
				animImage.getY()+Math.round(_y/1.6),
				animImage.getY()+Math.round(_y/6)});
		trlYAnim.setInterpolator(new LinearInterpolator());
		setAnim(trlYAnim,aDuration);
		anims.add(trlYAnim);
		
		animImage.setAnimators(anims);
		animImages.add(animImage);
	}
	
	private void setAnim(ObjectAnimator anim,long aDuration){
		anim.setDuration(aDuration);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setRepeatCount(0);
	}
	
	@Override
	public int hashCode() {
		// The hash comes from a constant string, so all instances of this class hash equally.
		return "SkullAnimPart".hashCode();
	}
	

}
