/*
 * Sends batches of ten ball images upward when onTouch is called, each swaying sideways while it
 * rises and fades in. The ball bitmaps sit in a static table shared by every instance; the
 * constructor loads them and onRelease recycles them, each only when the inherited create or
 * delete record call returns true. addAnimImage builds each AnimImage with a random bitmap and
 * size, a jittered start time, a quarter slot from flag, and animators for x, y and alpha, then
 * adds it to the inherited animImages list.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

public class NyBallsFramePart extends AbsTouchAnimPart {
	private long lastAddTime;
	private boolean isFirst=true;
	/**
	 * Rotates 0, 1, 2, 3 so consecutive images land in different quarters of the width.
	 */
	private int flag;
	private static String[] paths=new String[]{
		"frame/ny_balls/01.webp",
		"frame/ny_balls/02.webp",
		"frame/ny_balls/03.webp",
		"frame/ny_balls/04.webp",
	};
	private static Bitmap[] bmps=new Bitmap[paths.length];
	public NyBallsFramePart(Context context, long timeMs){
		super(context, timeMs);
		if(this.addCreateObjectRecord(NyBallsFramePart.class)) {//记录当前创建的实例
			for(int i=0;i<paths.length;i++){
				bmps[i] = BitmapLoader.getImageFromAsset(context.getResources(),paths[i]);
			}
		}
	}
	@Override
	protected void onTouch(float x,float y,long time){
		if(isFirst){
			for(int i=0;i<10;i++){
				addAnimImage(time-startTime, 0);
			}
			isFirst = false;
			lastAddTime = time;
		}
		// After the first batch lastAddTime equals time, so this is false on that call; later
		// batches need more than duration/2 since the last.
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
		if (this.delCreateObjectRecord(NyBallsFramePart.class)) {//删除当前记录的实例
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
	
	private void addAnimImage(long showTime,int showType){
		if(bmps == null){
			return;
		}
		AnimImage image = new AnimImage(context);
		List<Bitmap> imageBmps = new ArrayList<Bitmap>();
		int index = random.nextInt(bmps.length);

		// A missing or recycled bitmap adds nothing.
		if(bmps[index]==null||bmps[index].isRecycled()){
			return;
		}
		imageBmps.add(bmps[index]);
		image.setImages(imageBmps);
		// The start is jittered by up to duration/2 and needs duration/2 of at least 1; the end is
		// always start plus duration.
		long ipDua = showTime+random.nextInt((int) duration/2);
		image.setStartTime(ipDua);
		image.setEndTime(ipDua+duration);
		
		int w = getIValueFromRelative(1080f);
		// Width is a relative 80 plus a relative 0..29, and half of it is subtracted from x so the
		// slot point is the image centre.
		int sImW = this.getIValueFromRelative(80f)+this.getIValueFromRelative(random.nextInt(30));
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
		
		// Random sign gives a sway offset of up to a relative 29 either way.
		int n = 0;
		if(random.nextInt(2)==0){
			n = this.getIValueFromRelative(random.nextInt(30));
		}else{
			n = -this.getIValueFromRelative(random.nextInt(30));
		}
		// With one value, the animator reads the current x as its start; CycleInterpolator(2) runs
		// two sine cycles, so x swings between roughly x-n and x+n and ends where it began.
		ObjectAnimator txAnim = ObjectAnimator.ofFloat(image, "x", 
				new float[]{image.getX()+n});
		txAnim.setDuration(duration);
		txAnim.setInterpolator(new CycleInterpolator(2));
		animators.add(txAnim);
		
		int startY = this.getIValueFromRelative(600f);
		int endY = -this.getIValueFromRelative(300f);
		
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(image, "y", 
				new float[]{startY,endY});
		this.setAnim(alphaAnim, duration);
		animators.add(alphaAnim);
		
		// Fades in over the first fifth of the decelerated progress, then stays opaque.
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
		return "NyBallsFramePart".hashCode();
	}
	private void setAnim(ObjectAnimator animator,long duration){
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}
}
