/*
 * Spawns bursts of animated bat sprites wherever the touch lands. The four bitmaps are static, so
 * every instance shares one set: the constructor loads it only when addCreateObjectRecord returns
 * true, and onRelease recycles and clears it only when delCreateObjectRecord returns true. onTouch
 * calls the four addAnimImage variants together. Each variant builds an AnimImage with its own
 * start delay, start jitter, frame order, fade, growth and drift, and attaches ObjectAnimators
 * configured through setAnim. It then appends the image to the inherited animImages list and
 * pushes endTime out far enough to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 蝙蝠触摸动画
 */
public class BatAnimPart extends AbsTouchAnimPart {
	
	/**
	 * Asset paths for the frames. The constructor fills them in as touchanim/bat/01.webp through
	 * 04.webp. The array length fixes how many frames are loaded and which bmpIndex values are
	 * valid (0 to 3).
	 */
	private static String[] paths=new String[4];
	/**
	 * Decoded frames shared by every instance; sized from paths, so slot i always matches
	 * paths[i].
	 */
	private static Bitmap[] bmps=new Bitmap[paths.length];

	public BatAnimPart(Context context,long duration) {
		super(context, duration);
		// Paths are rewritten on every construction, but the bitmaps are decoded only when the
		// record call returns true; otherwise bmps keeps whatever bitmaps it already holds.
		for(int i=0;i<paths.length;i++){
			paths[i]="touchanim/bat/0"+(i+1)+".webp";
		}
		if(addCreateObjectRecord(BatAnimPart.class)){
			for(int i=0;i<bmps.length;i++){
				bmps[i]=getImageFromAssets(paths[i]);
			}
		}
	}

	@Override
	protected void onTouch(float x, float y,long time) {
		// The first touch spawns a group at once and stamps lastAddTime, so the throttle check
		// below sees a gap of zero and does not spawn a second group for the same event.
		if(isFirst){
			// Each spawn gets the touch time relative to startTime, which is the timeline the
			// AnimImage start and end times are measured on.
			addAnimImage(x, y,time-startTime);
			addAnimImage1(x, y,time-startTime);
			addAnimImage2(x, y,time-startTime);
			addAnimImage3(x, y,time-startTime);
			isFirst=false;
			lastAddTime=time;
		}
		// Later touches spawn a new group of four only when more than duration/20 ms (integer
		// division) have passed since the last group; with duration 2000 that is one group per 100
		// ms of dragging. Math.abs lets a time earlier than lastAddTime also pass the check.
		long time2=time-lastAddTime;
		if(Math.abs(time2)>duration/20){
			addAnimImage(x, y,time-startTime);
			addAnimImage1(x, y,time-startTime);
			addAnimImage2(x, y,time-startTime);
			addAnimImage3(x, y,time-startTime);
			lastAddTime=time;
		}
	}

	@Override
	public void onRelease() {
		// Bitmaps are recycled and their slots nulled only when delCreateObjectRecord returns
		// true; otherwise the shared frames are left untouched.
		if(delCreateObjectRecord(BatAnimPart.class)){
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

	/**
	 * Lead bat: starts exactly at the touch time, with its top-left placed half a start width left
	 * of and above the touch point and no start jitter.
	 */
	private void addAnimImage(float x, float y,long time) {
		if(bmps==null){
			return;
		}
		AnimImage animImage0=new AnimImage(context);
		// Each AnimImage gets its own list holding the shared bitmaps, so bmpIndex values select
		// among these four frames.
		List<Bitmap> bmps0=new ArrayList<Bitmap>();
		for(int i=0;i<bmps.length;i++){
			bmps0.add(bmps[i]);
		}
		animImage0.setImages(bmps0);
		long imgDuration=duration;
		long imgStartTime=time;
		long imgEndTime=imgStartTime+imgDuration;
		// endTime is kept on the absolute clock. With startTime 1000, a touch at 1500 and duration
		// 2000, the image runs from 500 to 2500 on the relative clock and endTime rises to at
		// least 3500. It only ever grows, so the part lasts until its latest image ends.
		if(endTime<startTime+imgEndTime){
			endTime=startTime+imgEndTime;
		}
		long realDuration=imgEndTime-imgStartTime;
		animImage0.setStartTime(imgStartTime);
		animImage0.setEndTime(imgEndTime);
		animImage0.setAlpha(255);
		int startWidth=getIValueFromRelative(250);
		float wh=animImage0.getWhScale();
		int startHeight=Math.round(startWidth/wh);
		animImage0.setX(x-startWidth/2);
		animImage0.setY(y-startWidth/2);
		animImage0.setShowWidth(startWidth);
		List<ValueAnimator> valueAnimators=new ArrayList<ValueAnimator>();
		//缩放动画
		ObjectAnimator objectAnimatorWH = ObjectAnimator.ofFloat(animImage0, "showWidth", startWidth);
		// With a single value, the animator takes its start from the current showWidth, already
		// set to startWidth, so the width stays fixed. setAnim replaces this
		// DecelerateInterpolator with a linear one.
		objectAnimatorWH.setInterpolator(new DecelerateInterpolator());
		setAnim(objectAnimatorWH,realDuration);
		valueAnimators.add(objectAnimatorWH);
		//图片切换动画
		ObjectAnimator objectAnimatorBmpIndex = ObjectAnimator.ofInt(animImage0, "bmpIndex", 0,1,2,1,2,1,2,1,
				1,2,1,2,1,2,1,2,3,2,1,2,1,2,1);
		// The 23 frame indices are spread evenly over realDuration in 22 steps, about 91 ms each
		// for a 2000 ms duration. Every value must stay below bmps.length (4).
		setAnim(objectAnimatorBmpIndex,realDuration);
		valueAnimators.add(objectAnimatorBmpIndex);
		//透明度动画
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage0, "alpha",100,150,150,255);
		setAnim(objectAnimatorAlpha,realDuration);
		valueAnimators.add(objectAnimatorAlpha);
		//xscale动画
		ObjectAnimator objectAnimatorXscale = ObjectAnimator.ofFloat(animImage0, "xScale",0.25f,1);
		// Both axes scale linearly from a quarter size to full size over the image's life.
		setAnim(objectAnimatorXscale,realDuration);
		valueAnimators.add(objectAnimatorXscale);
		//yscale动画
		ObjectAnimator objectAnimatorYscale = ObjectAnimator.ofFloat(animImage0, "yScale",0.25f,1);
		setAnim(objectAnimatorYscale,realDuration);
		valueAnimators.add(objectAnimatorYscale);
		//x位置动画
		int xOffset;
		// Final drift is drawn separately for each axis. A coin flip picks left (up to 300
		// relative units) or right (up to 200), and up (up to 200) or down (up to 300), each
		// scaled through getIValueFromRelative.
		if(random.nextInt(2)==0){
			xOffset=-random.nextInt(getIValueFromRelative(300));
		}else{
			xOffset=random.nextInt(getIValueFromRelative(200));
		}
		int yOffset;
		if(random.nextInt(2)==0){
			yOffset=-random.nextInt(getIValueFromRelative(200));
		}else{
			yOffset=random.nextInt(getIValueFromRelative(300));
		}
		// Four equal keyframes followed by the target keep the bat still for the first three of
		// four segments, so it moves only in the last quarter. With 2000 ms it stays put until
		// 1500 ms, then travels to x+xOffset.
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage0, "x",animImage0.getX(),animImage0.getX(),
				animImage0.getX(),animImage0.getX(), animImage0.getX()+xOffset);
		setAnim(objectAnimatorX,realDuration);
		valueAnimators.add(objectAnimatorX);
		//y位置动画
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage0, "y",animImage0.getY(),animImage0.getY(),
				animImage0.getY(),animImage0.getY(), animImage0.getY()+yOffset);
		setAnim(objectAnimatorY,realDuration);
		valueAnimators.add(objectAnimatorY);

		// The animators are handed to the image and the image joins animImages; no animator is
		// started here.
		animImage0.setAnimators(valueAnimators);
		animImages.add(animImage0);
	}

	/**
	 * Second bat: starts 150 ms after the touch. Its start position is jittered by a small random
	 * offset (up to 30 left or 50 right, and 20 up or 18 down, in relative units) before its drift
	 * is drawn.
	 */
	private void addAnimImage1(float x, float y,long time) {
		if(bmps==null){
			return;
		}
		AnimImage animImage0=new AnimImage(context);
		List<Bitmap> bmps0=new ArrayList<Bitmap>();
		for(int i=0;i<bmps.length;i++){
			bmps0.add(bmps[i]);
		}
		animImage0.setImages(bmps0);
		long imgDuration=duration;
		long imgStartTime=150+time;
		long imgEndTime=imgStartTime+imgDuration;
		if(endTime<startTime+imgEndTime){
			endTime=startTime+imgEndTime;
		}
		long realDuration=imgEndTime-imgStartTime;
		animImage0.setStartTime(imgStartTime);
		animImage0.setEndTime(imgEndTime);
		animImage0.setAlpha(255);
		int startWidth=getIValueFromRelative(250);
		float wh=animImage0.getWhScale();
		int startHeight=Math.round(startWidth/wh);
		int xOffset;
		if(random.nextInt(2)==0){
			xOffset=-random.nextInt(getIValueFromRelative(30));
		}else{
			xOffset=random.nextInt(getIValueFromRelative(50));
		}
		animImage0.setX(x-startWidth/2+xOffset);

		int yOffset;
		if(random.nextInt(2)==0){
			yOffset=-random.nextInt(getIValueFromRelative(20));
		}else{
			yOffset=random.nextInt(getIValueFromRelative(18));
		}
		animImage0.setY(y-startWidth/2+yOffset);
		animImage0.setShowWidth(startWidth);
		List<ValueAnimator> valueAnimators=new ArrayList<ValueAnimator>();
		//缩放动画
		ObjectAnimator objectAnimatorWH = ObjectAnimator.ofFloat(animImage0, "showWidth", startWidth);
		objectAnimatorWH.setInterpolator(new DecelerateInterpolator());
		setAnim(objectAnimatorWH,realDuration);
		valueAnimators.add(objectAnimatorWH);
		//图片切换动画
		ObjectAnimator objectAnimatorBmpIndex = ObjectAnimator.ofInt(animImage0, "bmpIndex", 3,1,2,1,2,1,2,1,2,1,2,3,2,1,2,1,2,
				1,2,1,2,3,2,1,2,1,0);
		// 27 indices, starting on frame 3 and ending on frame 0, stepped linearly across
		// realDuration.
		setAnim(objectAnimatorBmpIndex,realDuration);
		valueAnimators.add(objectAnimatorBmpIndex);
		//透明度动画
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage0, "alpha",100,150,150,255
				,100,150,150,255);
		// Eight alpha keyframes run the 100-150-150-255 fade-in pattern twice, so the bat flickers
		// before it reaches full opacity.
		setAnim(objectAnimatorAlpha,realDuration);
		valueAnimators.add(objectAnimatorAlpha);
		//xscale动画
		ObjectAnimator objectAnimatorXscale = ObjectAnimator.ofFloat(animImage0, "xScale",0.033f,1);
		// Starts at 0.033 scale, far smaller than the other bats, so this one appears to grow from
		// a point.
		setAnim(objectAnimatorXscale,realDuration);
		valueAnimators.add(objectAnimatorXscale);
		//yscale动画
		ObjectAnimator objectAnimatorYscale = ObjectAnimator.ofFloat(animImage0, "yScale",0.033f,1);
		setAnim(objectAnimatorYscale,realDuration);
		valueAnimators.add(objectAnimatorYscale);
		//x位置动画
		if(random.nextInt(2)==0){
			xOffset=-random.nextInt(getIValueFromRelative(300));
		}else{
			xOffset=random.nextInt(getIValueFromRelative(100));
		}
		if(random.nextInt(2)==0){
			yOffset=-random.nextInt(getIValueFromRelative(150));
		}else{
			yOffset=random.nextInt(getIValueFromRelative(100));
		}
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage0, "x",animImage0.getX(),animImage0.getX(),
				animImage0.getX(),animImage0.getX(), animImage0.getX()+xOffset);
		setAnim(objectAnimatorX,realDuration);
		valueAnimators.add(objectAnimatorX);
		//y位置动画
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage0, "y",animImage0.getY(),animImage0.getY(),
				animImage0.getY(),animImage0.getY(), animImage0.getY()+yOffset);
		setAnim(objectAnimatorY,realDuration);
		valueAnimators.add(objectAnimatorY);

		animImage0.setAnimators(valueAnimators);
		animImages.add(animImage0);
	}

	/**
	 * Third bat: starts 50 ms after the touch, with start jitter of up to 60 left or 10 right, and
	 * 25 up or 39 down, in relative units.
	 */
	private void addAnimImage2(float x, float y,long time) {
		if(bmps==null){
			return;
		}
		AnimImage animImage0=new AnimImage(context);
		List<Bitmap> bmps0=new ArrayList<Bitmap>();
		for(int i=0;i<bmps.length;i++){
			bmps0.add(bmps[i]);
		}
		animImage0.setImages(bmps0);
		long imgDuration=duration;
		long imgStartTime=50+time;
		long imgEndTime=imgStartTime+imgDuration;
		if(endTime<startTime+imgEndTime){
			endTime=startTime+imgEndTime;
		}
		long realDuration=imgEndTime-imgStartTime;
		animImage0.setStartTime(imgStartTime);
		animImage0.setEndTime(imgEndTime);
		animImage0.setAlpha(255);
		int startWidth=getIValueFromRelative(250);
		float wh=animImage0.getWhScale();
		int startHeight=Math.round(startWidth/wh);
		int xOffset;
		if(random.nextInt(2)==0){
			xOffset=-random.nextInt(getIValueFromRelative(60));
		}else{
			xOffset=random.nextInt(getIValueFromRelative(10));
		}
		animImage0.setX(x-startWidth/2+xOffset);

		int yOffset;
		if(random.nextInt(2)==0){
			yOffset=-random.nextInt(getIValueFromRelative(25));
		}else{
			yOffset=random.nextInt(getIValueFromRelative(39));
		}
		animImage0.setY(y-startWidth/2+yOffset);
		animImage0.setShowWidth(startWidth);
		List<ValueAnimator> valueAnimators=new ArrayList<ValueAnimator>();
		//缩放动画
		ObjectAnimator objectAnimatorWH = ObjectAnimator.ofFloat(animImage0, "showWidth", startWidth);
		objectAnimatorWH.setInterpolator(new DecelerateInterpolator());
		setAnim(objectAnimatorWH,realDuration);
		valueAnimators.add(objectAnimatorWH);
		//图片切换动画
		ObjectAnimator objectAnimatorBmpIndex = ObjectAnimator.ofInt(animImage0, "bmpIndex",0,1,2,3,2,1,2,1,2,3,1,2,3,2,3,1,2,3,2,3);
		// 20 frame indices spread evenly over realDuration, all within 0 to 3.
		setAnim(objectAnimatorBmpIndex,realDuration);
		valueAnimators.add(objectAnimatorBmpIndex);
		//透明度动画
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage0, "alpha",100,150,150,200,255);
		setAnim(objectAnimatorAlpha,realDuration);
		valueAnimators.add(objectAnimatorAlpha);
		//xscale动画
		ObjectAnimator objectAnimatorXscale = ObjectAnimator.ofFloat(animImage0, "xScale",0.22f,0.7f);
		// Grows from 0.22 to only 0.7, so this bat ends at 70% of the size the other bats reach.
		setAnim(objectAnimatorXscale,realDuration);
		valueAnimators.add(objectAnimatorXscale);
		//yscale动画
		ObjectAnimator objectAnimatorYscale = ObjectAnimator.ofFloat(animImage0, "yScale",0.22f,0.7f);
		setAnim(objectAnimatorYscale,realDuration);
		valueAnimators.add(objectAnimatorYscale);
		//x位置动画
		if(random.nextInt(2)==0){
			xOffset=-random.nextInt(getIValueFromRelative(50));
		}else{
			xOffset=random.nextInt(getIValueFromRelative(300));
		}
		if(random.nextInt(2)==0){
			yOffset=-random.nextInt(getIValueFromRelative(270));
		}else{
			yOffset=random.nextInt(getIValueFromRelative(100));
		}
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage0, "x",animImage0.getX(),animImage0.getX(),
				animImage0.getX(),animImage0.getX(), animImage0.getX()+xOffset);
		setAnim(objectAnimatorX,realDuration);
		valueAnimators.add(objectAnimatorX);
		//y位置动画
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage0, "y",animImage0.getY(),animImage0.getY(),
				animImage0.getY(),animImage0.getY(), animImage0.getY()+yOffset);
		setAnim(objectAnimatorY,realDuration);
		valueAnimators.add(objectAnimatorY);

		animImage0.setAnimators(valueAnimators);
		animImages.add(animImage0);
	}

	/**
	 * Fourth bat: starts 100 ms after the touch, so the four bats of a group begin at offsets of
	 * 0, 50, 100 and 150 ms.
	 */
	private void addAnimImage3(float x, float y,long time) {
		if(bmps==null){
			return;
		}
		AnimImage animImage0=new AnimImage(context);
		List<Bitmap> bmps0=new ArrayList<Bitmap>();
		for(int i=0;i<bmps.length;i++){
			bmps0.add(bmps[i]);
		}
		animImage0.setImages(bmps0);
		long imgDuration=duration;
		long imgStartTime=100+time;
		long imgEndTime=imgStartTime+imgDuration;
		if(endTime<startTime+imgEndTime){
			endTime=startTime+imgEndTime;
		}
		long realDuration=imgEndTime-imgStartTime;
		animImage0.setStartTime(imgStartTime);
		animImage0.setEndTime(imgEndTime);
		animImage0.setAlpha(255);
		int startWidth=getIValueFromRelative(250);
		float wh=animImage0.getWhScale();
		int startHeight=Math.round(startWidth/wh);
		int xOffset;
		if(random.nextInt(2)==0){
			xOffset=-random.nextInt(getIValueFromRelative(5));
		}else{
			xOffset=random.nextInt(getIValueFromRelative(33));
		}
		animImage0.setX(x-startWidth/2+xOffset);

		int yOffset;
		if(random.nextInt(2)==0){
			yOffset=-random.nextInt(getIValueFromRelative(33));
		}else{
			yOffset=random.nextInt(getIValueFromRelative(5));
		}
		animImage0.setY(y-startWidth/2+yOffset);
		animImage0.setShowWidth(startWidth);
		List<ValueAnimator> valueAnimators=new ArrayList<ValueAnimator>();
		//缩放动画
		ObjectAnimator objectAnimatorWH = ObjectAnimator.ofFloat(animImage0, "showWidth", startWidth);
		objectAnimatorWH.setInterpolator(new DecelerateInterpolator());
		setAnim(objectAnimatorWH,realDuration);
		valueAnimators.add(objectAnimatorWH);
		//图片切换动画
		ObjectAnimator objectAnimatorBmpIndex = ObjectAnimator.ofInt(animImage0, "bmpIndex",0,1,2,1,2,3,
				2,1,2,1,2,3,2,1,2,3,2);
		setAnim(objectAnimatorBmpIndex,realDuration);
		valueAnimators.add(objectAnimatorBmpIndex);
		//透明度动画
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofInt(animImage0, "alpha",100,150,150,255);
		setAnim(objectAnimatorAlpha,realDuration);
		valueAnimators.add(objectAnimatorAlpha);
		//xscale动画
		ObjectAnimator objectAnimatorXscale = ObjectAnimator.ofFloat(animImage0, "xScale",0.3f,1);
		setAnim(objectAnimatorXscale,realDuration);
		valueAnimators.add(objectAnimatorXscale);
		//yscale动画
		ObjectAnimator objectAnimatorYscale = ObjectAnimator.ofFloat(animImage0, "yScale",0.3f,1);
		setAnim(objectAnimatorYscale,realDuration);
		valueAnimators.add(objectAnimatorYscale);
		//x位置动画
		if(random.nextInt(2)==0){
			xOffset=-random.nextInt(getIValueFromRelative(220));
		}else{
			xOffset=random.nextInt(getIValueFromRelative(80));
		}
		if(random.nextInt(2)==0){
			yOffset=-random.nextInt(getIValueFromRelative(220));
		}else{
			yOffset=random.nextInt(getIValueFromRelative(60));
		}
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage0, "x",animImage0.getX(),animImage0.getX(),
				animImage0.getX(),animImage0.getX(), animImage0.getX()+xOffset);
		setAnim(objectAnimatorX,realDuration);
		valueAnimators.add(objectAnimatorX);
		//y位置动画
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage0, "y",animImage0.getY(),animImage0.getY(),
				animImage0.getY(),animImage0.getY(), animImage0.getY()+yOffset);
		setAnim(objectAnimatorY,realDuration);
		valueAnimators.add(objectAnimatorY);

		animImage0.setAnimators(valueAnimators);
		animImages.add(animImage0);
	}

	/**
	 * Shared setup for the bat animators: the given duration, linear timing and no repeat. It
	 * overrides any interpolator set earlier on the same animator.
	 */
	private void setAnim(ObjectAnimator objectAnimator,long duration){
		objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setRepeatCount(0);
	}
	
	/**
	 * Every BatAnimPart returns the same hash, derived from the class-name string, so all
	 * instances land in one bucket of any hash-based collection.
	 */
	@Override
	public int hashCode() {
		return "BatAnimPart".hashCode();
	}
}
