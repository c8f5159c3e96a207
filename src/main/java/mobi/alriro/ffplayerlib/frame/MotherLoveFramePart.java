/*
 * Spawns rising, fading sticker images in batches of ten when onTouch is called, adding each to
 * the inherited animImages list through addAnimImage. The bitmaps live in a static table shared by
 * every instance; the constructor fills it and onRelease recycles it, each only when the inherited
 * create or delete record call returns true. Each image gets a random bitmap, a jittered start
 * time, a horizontal slot chosen by flag, and animators for y and alpha.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

/***
 * 类似ny气球样式 
 *
 */

public class MotherLoveFramePart extends AbsTouchAnimPart {
	private long lastAddTime;
	private boolean isFirst=true;
	/**
	 * Picks the next horizontal quarter in addAnimImage, cycling 0, 1, 2, 3 and back to 0 across
	 * calls.
	 */
	private int flag;
	private static String[] paths=new String[]{
		"frame/motherlove/01.png",
		"frame/motherlove/02.png",
		"frame/motherlove/03.webp",
		"frame/motherlove/04.webp",
		"frame/motherlove/05.webp",
		"frame/motherlove/06.webp",
		"frame/motherlove/07.webp",
		"frame/motherlove/08.webp",
		"frame/motherlove/09.webp",
		"frame/motherlove/10.png",
		"frame/motherlove/11.webp",
		"frame/motherlove/12.webp",
		"frame/motherlove/13.webp",
		"frame/motherlove/14.png",
		"frame/motherlove/15.webp",
	};
	/**
	 * Static, so all instances share these bitmaps; entries stay null until loaded and are set to
	 * null again on release.
	 */
	private static Bitmap[] bmps=new Bitmap[paths.length];
	public MotherLoveFramePart(Context context, long timeMs){
		super(context, timeMs);
		if(this.addCreateObjectRecord(MotherLoveFramePart.class)) {//记录当前创建的实例
			for(int i=0;i<paths.length;i++){
				bmps[i] = BitmapLoader.getImageFromAsset(context.getResources(),paths[i]);
			}
		}
	}
	@Override
	public void onTouch(float x,float y,long time){
		if(isFirst){
			for(int i=0;i<10;i++){
				addAnimImage(time-startTime, 0);
			}
			isFirst = false;
			lastAddTime = time;
		}
		// After the first batch lastAddTime equals time, so this test is false on that same call;
		// later batches need a gap of more than half of duration.
		if(Math.abs(time - lastAddTime)>duration/2) {
			for(int i=0;i<10;i++){
				addAnimImage(time-startTime, 0);
			}
			lastAddTime = time;
		}
	}
	/**
	 * 在释放资源时调用
	 */
	@Override
	public void onRelease() {
		if (this.delCreateObjectRecord(MotherLoveFramePart.class)) {//删除当前记录的实例
			for (Bitmap bitmap : bmps) {
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			for(int i=0;i<bmps.length;i++){
				bmps[i] = null;
			}
		}
	}
	
	@SuppressLint("AnimatorKeep") private void addAnimImage(long showTime,int showType){
		if(bmps == null){
			return;
		}
		AnimImage image = new AnimImage(context);
		List<Bitmap> imageBmps = new ArrayList<Bitmap>();
		int index = 0;
		if(showType==0){
			index = random.nextInt(paths.length);
		}else{
			index = 6 + random.nextInt(3);
		}
		// A missing or recycled bitmap makes the call add nothing.
		if(bmps[index]==null||bmps[index].isRecycled()){
			return;
		}
		imageBmps.add(bmps[index]);
		image.setImages(imageBmps);
		// The cast applies to duration before the division, and nextInt needs duration/2 to be at
		// least 1; e.g. showTime 1000 and duration 4000 give a start in 1000..2999 and an end 4000
		// later.
		long ipDua = showTime+random.nextInt((int) duration/2);
		image.setStartTime(ipDua);
		image.setEndTime(ipDua+duration);
		
		int w = getIValueFromRelative(1080f);
		int sImW = Math.round(imageBmps.get(0).getWidth()*0.8f);
		// Quarters run first, third, second, fourth; with w 1080 and flag 1, x is 540 plus 0..269,
		// minus half the shown width so the image is centred on that point.
		if(flag==0){
			image.setX(random.nextInt(w/4)-sImW/2);
			flag = 1;
		}else if(flag == 1){
			image.setX(w/2+random.nextInt(w/4)-sImW/2);
			flag = 2;
		}else if(flag == 2){
			image.setX(w/4+random.nextInt(w/4)-sImW/2);
			flag = 3;
		}else if(flag == 3){
			image.setX(w*3/4+random.nextInt(w/4)-sImW/2);
			flag = 0;
		}
		
		image.setShowWidth(sImW);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		int startY = this.getIValueFromRelative(600f);
		int endY = -this.getIValueFromRelative(300f);
		
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(image, "y", 
				new float[]{startY,endY});
		setAnim(alphaAnim, duration);
		animators.add(alphaAnim);
		
		// Six keyframes make five equal steps, so the fade from 0 to 255 fills the first fifth of
		// the interpolated progress, which the decelerating curve reaches early.
		ObjectAnimator alphaAnim2 = ObjectAnimator.ofInt(image, "alpha", new int[]{0,255,255,255,255,255});
		alphaAnim2.setDuration(duration);
		alphaAnim2.setInterpolator(new DecelerateInterpolator());
		alphaAnim2.setRepeatCount(0);
		animators.add(alphaAnim2);
		
		image.setAlpha(0);
		image.setAnimators(animators);
		animImages.add(image);
	}

	@Override
	public int hashCode() {
		return "EggFramePart".hashCode();
	}
	private void setAnim(ObjectAnimator animator,long duration){
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}
}
