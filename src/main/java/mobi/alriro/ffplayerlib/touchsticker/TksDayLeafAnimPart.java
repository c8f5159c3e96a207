/*
 * Drops leaves from touch points. Each leaf takes a random bitmap, follows one of seven randomly
 * chosen curves that end at larger y than the touch, and gets the rotation, alpha and x/y scale
 * animators picked for that curve type. A path animator moves the image along the curve by arc
 * length through PathMeasure, replacing the x and y set at creation. The static bitmap array is
 * filled in the constructor only when addCreateObjectRecord allows it and emptied in onRelease
 * under delCreateObjectRecord, and every leaf pushes this.endTime forward.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayLeafAnimPart extends AbsTouchAnimPart {

	private static Bitmap[] bmps;
	private static String[] paths={"touchanim/tks_day_leaf/1.webp",
		"touchanim/tks_day_leaf/2.webp","touchanim/tks_day_leaf/3.webp",
		"touchanim/tks_day_leaf/4.webp","touchanim/tks_day_leaf/5.webp",
		"touchanim/tks_day_leaf/6.webp","touchanim/tks_day_leaf/7.webp",
		"touchanim/tks_day_leaf/8.webp","touchanim/tks_day_leaf/9.webp",};
	static{
		// Rewrites each entry with the same name the array literal already holds, 1.webp through
		// 9.webp.
		for (int i = 0; i < paths.length; i++) {
			paths[i]="touchanim/tks_day_leaf/"+(i+1)+".webp";
		}
		bmps=new Bitmap[paths.length];
	}
	public TksDayLeafAnimPart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(TksDayLeafAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i]=getImageFromAssets(paths[i]);
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long time) {
		if (isFirst) {
			addAnimImage(x, y, time - startTime);
			isFirst = false;
			lastAddTime = time;
		}
		// Spawning is throttled to one leaf per duration/180 of elapsed touch time; the first
		// touch adds a single leaf, because the check right after it sees a zero gap.
		if (Math.abs(time - lastAddTime) > duration / 180) {
			addAnimImage(x, y, time - startTime);
			lastAddTime = time;
		}
	}

	private void addAnimImage(float x, float y, long time) {

		if (bmps == null) {
			return;
		}

		// Declared final so the anonymous update listener below can capture it.
		final AnimImage animImage = new AnimImage(context);

		List<Bitmap> list = new ArrayList<Bitmap>();

		int index = random.nextInt(bmps.length);
		list.add(bmps[index]);
		animImage.setImages(list);

		// A leaf lives 1.5 × duration from its touch time relative to startTime. With duration
		// 2000 and time 500, it ends at 3500 with showDuration 3000.
		long endTime = (duration + time) + duration / 2;
		if (this.endTime < startTime + endTime) {
			this.endTime = startTime + endTime;
		}
		long showDuration = endTime - time;

		animImage.setStartTime(time);
		animImage.setEndTime(endTime);
		animImage.setAlpha(255);
		// Width is 70 relative units minus 15 or plus 10, with equal chance, each part converted
		// separately.
		int width = getIValueFromRelative(70)
				+ (random.nextInt(2)==0?-getIValueFromRelative(15):getIValueFromRelative(10));
		int height = Math.round(width / (animImage.getWhScale()));

		animImage.setX(x - width / 2);
		animImage.setY(y - height / 2);
		animImage.setShowWidth(width);

		List<ValueAnimator> listAnims = new ArrayList<ValueAnimator>();

		ObjectAnimator scaleXAnim1 = null;
		ObjectAnimator scaleXAnim2 = null;
		ObjectAnimator scaleYAnim2 = null;
		ObjectAnimator rotateAnim = null;
		ObjectAnimator alphaAnim = null;
		ObjectAnimator scaleYAnim1 = null;

		// Picks one of seven variants, 0–6, with equal chance. Each branch sets its own path shape
		// and only a subset of the animators declared above, leaving the rest null.
		int pathtype=random.nextInt(7);
		
		Path path = new Path();
        
        // These offsets are raw pixels, not relative units. The control point sits 0–599 right and
        // 100–399 further in y, the end point 0–599 left and 700–1099 further in y, and each path
        // type then shifts the end further left or further in y.
        float tx = x + random.nextInt(600);
        float ty = y + 100 + random.nextInt(300);
        
        float ax = x - random.nextInt(600);
        float ay = y + 700 + random.nextInt(400);
        
        if (pathtype==0) {
        	//低频

			path.moveTo(x, y);
			path.quadTo(tx, ty,ax,ay);
			
        	alphaAnim = ObjectAnimator.ofInt(
                    animImage, "alpha",
                    new int[] {100, 255 });
        	rotateAnim = ObjectAnimator.ofFloat(
        			animImage, "rotate", new float[] { 0, 360});
			scaleYAnim1 = ObjectAnimator.ofFloat(
					animImage,"yScale", new float[] { 0.2f, 1.0f});

		} else if (pathtype == 1) {
			//高频
			path.moveTo(x, y);
			path.quadTo(tx, ty,ax-300,ay);
			
			alphaAnim = ObjectAnimator.ofInt(
                    animImage, "alpha",
                    new int[] { 255});
			rotateAnim = ObjectAnimator.ofFloat(
					animImage, "rotate", new float[] {  360,0});
			scaleYAnim1 = ObjectAnimator.ofFloat(
					animImage, "yScale", new float[] { 1.0f, 0.2f});
			
			scaleXAnim2 = ObjectAnimator.ofFloat(
					animImage, "xScale", new float[] { 1.0f, 1.3f});
			scaleYAnim2 = ObjectAnimator.ofFloat(
					animImage, "yScale", new float[] { 1.0f, 1.3f});
		} else if (pathtype == 2) {
			//顺时
			path.moveTo(x, y);
			path.quadTo(tx, ty,ax-500,ay);
			
			
			alphaAnim = ObjectAnimator.ofInt(
                    animImage, "alpha",
                    new int[] { 255});
			rotateAnim = ObjectAnimator.ofFloat(
					animImage, "rotate", new float[] {  150,260 });
			scaleXAnim1 = ObjectAnimator.ofFloat(
					animImage, "xScale", new float[] {  1.0f,0.2f });
			
			scaleXAnim2 = ObjectAnimator.ofFloat(
					animImage, "xScale", new float[] {  1.0f,1.2f });
			scaleYAnim2 = ObjectAnimator.ofFloat(
					animImage, "yScale", new float[] {  1.0f,1.2f });
		} else if (pathtype == 3) {
			//前倾
			path.moveTo(x, y);
			path.quadTo(tx, ty,ax-700,ay);
			
			alphaAnim = ObjectAnimator.ofInt(
                    animImage, "alpha",
                    new int[] { 255});
			rotateAnim = ObjectAnimator.ofFloat(
					animImage, "rotate", new float[] {  300,100});
			scaleXAnim1 = ObjectAnimator.ofFloat(
					animImage,"xScale", new float[] { 0.2f, 1.0f, 0.2f });
			
			scaleXAnim2 = ObjectAnimator.ofFloat(
					animImage,"xScale", new float[] { 1.0f, 0.5f ,0.5f});
			scaleYAnim2 = ObjectAnimator.ofFloat(
					animImage,"yScale", new float[] { 1.0f, 0.5f,0.5f });
		} else if (pathtype == 4) {
			//后倾
			
			
			path.moveTo(x, y);
			path.quadTo(tx, ty,ax-900,ay+200);
			
			
			alphaAnim = ObjectAnimator.ofInt(
                    animImage, "alpha",
                    new int[] { 255});
			rotateAnim = ObjectAnimator.ofFloat(
					animImage, "rotate", new float[] {  0,260 });
			
			scaleYAnim2 = ObjectAnimator.ofFloat(
					animImage,"yScale", new float[] { 1.0f, 0.3f,0.3f });
		} else if (pathtype == 5) {
			//凹
			
			
			path.moveTo(x, y);
			path.quadTo(tx, ty,ax-300,ay+400);
			
			
			alphaAnim = ObjectAnimator.ofInt(
                    animImage, "alpha",
                    new int[] { 255,255,130,100 });
			rotateAnim = ObjectAnimator.ofFloat(
					animImage, "rotate", new float[] {  90 ,200});
			scaleYAnim1 = ObjectAnimator.ofFloat(
					animImage,"yScale", new float[] { 0.3f, 1.0f, 0.2f});
			
			scaleXAnim2 = ObjectAnimator.ofFloat(
					animImage,"xScale", new float[] { 1.0f, 1.4f});
			scaleYAnim2 = ObjectAnimator.ofFloat(
					animImage,"yScale", new float[] { 1.0f, 1.4f});
		} else if (pathtype == 6) {
			//环绕
			
			
			path.moveTo(x, y);
			// The cubic variant randomises both control points and ends 0–299 pixels left of the
			// touch and 700–1099 pixels further in y.
			path.cubicTo((x-random.nextInt(100)),(y+400+random.nextInt(300)),(x+random.nextInt(300)),(y+300+random.nextInt(400)),(x-random.nextInt(300)),(y+700+random.nextInt(400)));
			
			
			alphaAnim = ObjectAnimator.ofInt(
                    animImage, "alpha",
                    new int[] { 255 ,200});
			rotateAnim = ObjectAnimator.ofFloat(
					animImage, "rotate", new float[] {  0 ,300});
			
			scaleXAnim1 = ObjectAnimator.ofFloat(
					animImage,"xScale", new float[] { 0.2f, 1.0f,0.2f});
			
			scaleXAnim2 = ObjectAnimator.ofFloat(
					animImage,"xScale", new float[] { 1.0f, 1.4f});
			scaleYAnim2 = ObjectAnimator.ofFloat(
					animImage,"yScale", new float[] { 1.0f, 1.4f});
		}

		// 缩放动画在 x、y 各自存在时添加
		if (scaleXAnim2 != null) {
			scaleXAnim2.setDuration(showDuration);
			scaleXAnim2.setInterpolator(new AccelerateInterpolator());
			listAnims.add(scaleXAnim2);
		}
		if (scaleYAnim2 != null) {
			scaleYAnim2.setDuration(showDuration);
			scaleYAnim2.setInterpolator(new AccelerateInterpolator());
			listAnims.add(scaleYAnim2);
		}
		
		if (alphaAnim != null) {
			alphaAnim.setDuration(showDuration);
			alphaAnim.setInterpolator(new LinearInterpolator());
			listAnims.add(alphaAnim);
		}
		if (rotateAnim != null) {
			// Rotation runs for showDuration − 200 plus 0–199 ms, so a cycle is slightly shorter
			// than the leaf's life, and RESTART jumps back to the first angle when one cycle ends.
			rotateAnim.setDuration(showDuration -200+random.nextInt(200));
			rotateAnim.setInterpolator(new LinearInterpolator());
			rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
			rotateAnim.setRepeatMode(ValueAnimator.RESTART);
			listAnims.add(rotateAnim);
		}
		// These scale animators repeat without end and reverse each cycle, so the scale swings
		// back and forth instead of holding its last value.
		if (scaleYAnim1 != null) {
			scaleYAnim1.setDuration(showDuration );
			scaleYAnim1.setInterpolator(new LinearInterpolator());
			scaleYAnim1.setRepeatCount(ValueAnimator.INFINITE);
			scaleYAnim1.setRepeatMode(ValueAnimator.REVERSE);
			listAnims.add(scaleYAnim1);
		}
		if (scaleXAnim1 != null) {
			scaleXAnim1.setDuration(showDuration);
			scaleXAnim1.setInterpolator(new LinearInterpolator());
			scaleXAnim1.setRepeatCount(ValueAnimator.INFINITE);
			scaleXAnim1.setRepeatMode(ValueAnimator.REVERSE);
			listAnims.add(scaleXAnim1);
		}
		
		// forceClosed is false, so the measured length is that of the open curve from the touch
		// point to its end, with no closing segment back.
		final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
		
        // Under the linear interpolator the animated value is a distance along the path that grows
        // evenly over showDuration, and getPosTan turns it into a point.
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        setAnim(pathAnimator, showDuration);
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
                float[] pos = new float[2];
                pathMeasure.getPosTan(value, pos, null);
                
                // The path starts at the raw touch point, so once this runs the half-size centring
                // applied at creation no longer holds.
                animImage.setX(pos[0]);
                animImage.setY(pos[1]);
            }
        });
		listAnims.add(pathAnimator);
    	
    	animImage.setAnimators(listAnims);
		animImages.add(animImage);
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(TksDayLeafAnimPart.class)) {
			for (Bitmap bitmap : bmps) {
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}
	/**
	 * Takes ValueAnimator so the same setup also serves the plain path animator, not only
	 * ObjectAnimators.
	 */
	private void setAnim(ValueAnimator anim, long duration) {
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}
	@Override
	public int hashCode() {
		return "TksDayLeafAnimPart".hashCode();
	}

	/**
	 * Scales a value given on a 1080 reference to canvas pixels; for example, 540 on a 720-wide
	 * canvas gives 360.
	 */
	public float getFWidthFromRelative(float value) {
		return value / 1080f * canvasWidth;
	}

	/**
	 * Also uses the 1080 reference, so 540 on a 1280-high canvas gives 640.
	 */
	public float getFHeightFromRelative(float value) {
		return value / 1080f * canvasHeight;
	}
}
