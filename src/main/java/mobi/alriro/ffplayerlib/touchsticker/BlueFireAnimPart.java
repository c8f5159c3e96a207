/*
 * Emits upward-drifting blue flames from the touch point. Two static bitmaps are shared across
 * instances. They are loaded in the constructor when addCreateObjectRecord returns true and
 * recycled in onRelease when delCreateObjectRecord returns true; addFireAnim draws only the first.
 * Each qualifying touch adds two flame AnimImages to animImages, with random timing, path, spin,
 * fade and brightness, and extends endTime.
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

/**
 * 蓝色火苗触摸动画
 */
public class BlueFireAnimPart extends AbsTouchAnimPart {
	private static String[] paths={"touchanim/fire/tex_fire_flame_blue.webp","touchanim/fire/tex_fullscreen_fog.webp"};
	private static Bitmap[] bmps=new Bitmap[paths.length];
	public BlueFireAnimPart(Context context,long duration) {
		super(context, duration);
		if(addCreateObjectRecord(BlueFireAnimPart.class)){
			for(int i=0;i<paths.length;i++){
				// Each slot is written while holding the shared array's monitor.
				synchronized (bmps){
					bmps[i]=getImageFromAssets(paths[i]);
				}
			}
		}
	}

	@Override
	protected void onTouch(float x, float y,long time) {
		// Any touch at least 1 ms after the previous spawn adds two flames, so a drag emits a
		// near-continuous stream.
		long time2=time-lastAddTime;
		if(Math.abs(time2)>=1){
			for(int i=0;i<2;i++){
				addFireAnim(x, y,time-startTime);
			}
			lastAddTime=time;
		}
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(BlueFireAnimPart.class)){
			for(Bitmap bmp:bmps){
				if(bmp!=null&&!bmp.isRecycled()){
					bmp.recycle();
				}
			}
			for(int i=0;i<bmps.length;i++){
				bmps[i]=null;
			}
		}
	}


	private void addFireAnim(float x, float y,long time) {
		if(bmps==null){
			return;
		}
		AnimImage animImage0=new AnimImage(context);
		List<Bitmap> bmps0=new ArrayList<Bitmap>();
		bmps0.add(bmps[0]);
		animImage0.setImages(bmps0);
		long imgDuration=duration;
		// Start is jittered by 0 to 99 ms, and life runs from duration to just under three times
		// duration; with duration 500 a flame lives 500 to 1499 ms.
		long imgStartTime=time+random.nextInt(100);
		long imgEndTime=imgStartTime+imgDuration+random.nextInt((int)duration*2);
		if(endTime<startTime+imgEndTime){
			endTime=startTime+imgEndTime;
		}
		long realDuration=imgEndTime-imgStartTime;
		animImage0.setStartTime(imgStartTime);
		animImage0.setEndTime(imgEndTime);
		animImage0.setAlpha(255);
		int startWidth=getIValueFromRelative(100);
		float wh=animImage0.getWhScale();
		int startHeight=Math.round(startWidth/wh);
		animImage0.setX(x-startWidth/2);
		animImage0.setY(y-startHeight/2);
		animImage0.setShowWidth(startWidth);
		List<ValueAnimator> valueAnimators=new ArrayList<ValueAnimator>();
		//x位置动画
		int speed= random.nextInt(10)+80;
		int dis=getIValueFromRelative(500);
		dis=dis+random.nextInt(dis);
		double offsetX=Math.cos(Math.toRadians(speed))*dis;
		double offsetY=Math.sin(Math.toRadians(speed))*dis;
		if(random.nextInt(2)==0){
			offsetX=-offsetX;
		}
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage0, "x",animImage0.getX(),animImage0.getX()+Math.round(offsetX));
		objectAnimatorX.setDuration(realDuration);
		objectAnimatorX.setInterpolator(new LinearInterpolator());
		objectAnimatorX.setRepeatCount(0);
		valueAnimators.add(objectAnimatorX);
		//y位置动画
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage0, "y",animImage0.getY(),animImage0.getY()-Math.round(offsetY));
		objectAnimatorY.setDuration(realDuration);
		// Accelerating timing makes the rise speed up as the flame ages.
		objectAnimatorY.setInterpolator(new AccelerateInterpolator());
		objectAnimatorY.setRepeatCount(0);
		valueAnimators.add(objectAnimatorY);
		//缩放动画
		ObjectAnimator objectAnimatorWH = ObjectAnimator.ofFloat(animImage0, "showWidth", startWidth-10,startWidth);
		// Width grows by 10 during the first quarter of the flame's life only.
		objectAnimatorWH.setDuration(realDuration/4);
		objectAnimatorWH.setInterpolator(new LinearInterpolator());
		objectAnimatorWH.setRepeatCount(0);
		valueAnimators.add(objectAnimatorWH);
		//透明度动画
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage0, "alpha",250,0);
		// This class's setAnim uses decelerating timing, so the fade from 250 to 0 is fastest at
		// the start.
		setAnim(objectAnimatorAlpha,realDuration);
		valueAnimators.add(objectAnimatorAlpha);
		//旋转动画
		float degree=360+random.nextInt(600);
		ObjectAnimator objectAnimatorRotate = ObjectAnimator.ofFloat(animImage0, "rotate", 0,degree);
		objectAnimatorRotate.setDuration(realDuration);
		objectAnimatorRotate.setInterpolator(new DecelerateInterpolator());
		// A repeat count of 1 plays the 360 to 959 degree spin twice, so the spin spans twice
		// realDuration.
		objectAnimatorRotate.setRepeatCount(1);
		valueAnimators.add(objectAnimatorRotate);
		//亮度动画
		ObjectAnimator objectAnimatorBrigntness = ObjectAnimator.ofInt(animImage0, "brightness", 90,random.nextInt(2)==0?0:20);
		objectAnimatorBrigntness.setDuration(realDuration);
		objectAnimatorBrigntness.setInterpolator(new DecelerateInterpolator());
		objectAnimatorBrigntness.setRepeatCount(0);
		valueAnimators.add(objectAnimatorBrigntness);

		animImage0.setAnimators(valueAnimators);
		animImages.add(animImage0);
	}

	private void setAnim(ObjectAnimator objectAnimator, long duration){
		objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new DecelerateInterpolator());
		objectAnimator.setRepeatCount(0);
	}
	
	/**
	 * Constant hash shared by all BlueFireAnimPart instances, derived from the class-name string.
	 */
	@Override
	public int hashCode() {
		return "BlueFireAnimPart".hashCode();
	}
}
