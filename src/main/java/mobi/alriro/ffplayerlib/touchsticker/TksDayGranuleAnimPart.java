/*
 * Emits coloured particles from touch points. Each particle takes the shared bitmap list, a random
 * tint from the colour table and a random direction, then flies outward while shrinking and fading
 * over its life. Touches closer together in time than duration/18 add nothing, which caps the
 * emission rate. The static bitmap array is loaded in the constructor only when
 * addCreateObjectRecord allows it and recycled in onRelease under delCreateObjectRecord.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapLoader;

//粒子
public class TksDayGranuleAnimPart extends AbsTouchAnimPart {

	private static Bitmap[] bmps;
	private static String[] paths=new String[1];
	private String[] colors={"FEE253","4ef9d8","4ef990","aaf94e","eaf94e","9c84ee","f9884e","f94e65","f94ea1","f94eef","b94ef9","644ef9","4e9cf9","4ed8f9",};
	static{
		for (int i = 0; i < paths.length; i++) {
			// With one entry this builds "touchanim/tks_day_granule/01.png"; the fixed "0" prefix
			// gives two digits only for indices up to nine.
			paths[i]="touchanim/tks_day_granule/0"+(i+1)+".png";
		}
		bmps=new Bitmap[paths.length];
	}
	public TksDayGranuleAnimPart(Context context,long startTime) {
		super(context,startTime);
		if (addCreateObjectRecord(TksDayGranuleAnimPart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i]=BitmapLoader.loadBitmap(context.getResources(),paths[i]);
				
			}
		}
	}
	
	@Override
	protected void onTouch(float x, float y,long time) {
		if (isFirst) {
			addAnimImage(x, y, time-startTime);
			isFirst=false;
			lastAddTime=time;
		}
		// On the first touch lastAddTime was just set to time, so this compares 0 with duration/18
		// and, for a non-negative duration, fails, meaning the first touch adds exactly one
		// particle.
		if (Math.abs(time-lastAddTime)>duration/18) {
			addAnimImage(x, y, time-startTime);
			lastAddTime=time;
		}
	}

	private void addAnimImage(float x, float y, long time) {
		
		if (bmps==null) {
			return;
		}
		
		AnimImage animImage =new AnimImage(context);
		
		List<Bitmap> list=new ArrayList<Bitmap>();
		
		for (int i = 0; i < bmps.length; i++) {
			list.add(bmps[i]);
		}

        animImage.setImages(list);
        
    	int color=random.nextInt(colors.length);
        // Each two-character hex pair is read as base 16 and scaled into 0–1; "FEE253" gives
        // 254/255 ≈ 0.996, 226/255 ≈ 0.886 and 83/255 ≈ 0.325.
        float r=Integer.valueOf((colors[color]).substring(0,2),16)/255f;
        float g=Integer.valueOf((colors[color]).substring(2,4),16)/255f;
        float b=Integer.valueOf((colors[color]).substring(4,6),16)/255f;
        
        animImage.setRGB(r, g, b);
        
        // The start is delayed by up to duration/30. Because the subtracted term is −200 to −101,
        // the end lands 101–200 past duration after that start; for example, nextInt(100) = 50
        // gives duration + 150.
        time = time + random.nextInt((int)(duration/30));
    	long endTime = (duration + time)-(random.nextInt(100)-200);
    	if (this.endTime<startTime+endTime) {
			this.endTime=startTime+endTime;
		}
    	long showDuration = endTime - time;
    	
    	
        animImage.setStartTime(time);
        animImage.setEndTime(endTime);
        animImage.setAlpha(225);
        int width = getIValueFromRelative(150) ;
        int height = Math.round(width / (animImage.getWhScale()));

        // Unlike the leaf and flower parts, x and y are not offset by half the width or height.
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(width);
        //x 和 y移动距离 以及显示目标角度
        List<ValueAnimator> animatorings = new ArrayList<ValueAnimator>();
        ObjectAnimator entireShowWidthAnim = ObjectAnimator.ofFloat(animImage,
                "showWidth", new float[] { width,
                		getIValueFromRelative(10) });
        setAnim(entireShowWidthAnim, showDuration);
        animatorings.add(entireShowWidthAnim);
        //角度
        int angleint=random.nextInt(90);
        int intint=getIValueFromRelative(120)+random.nextInt(getIValueFromRelative(100));
        double offsetx = Math.cos(Math.toRadians(angleint))*intint;
        double offsety = Math.sin(Math.toRadians(angleint))*intint;
        offsetx *= (random.nextInt(2)==0?-1:1);
        offsety *= (random.nextInt(2)==0?-1:1);
        //x移动
        ObjectAnimator entireXAnim = ObjectAnimator.ofFloat(animImage, "x",
                new float[] { animImage.getX(),
        				animImage.getX()+Math.round(offsetx)});
        setAnim(entireXAnim, showDuration);
        animatorings.add(entireXAnim);
        //y移动
        ObjectAnimator entireYAnim = ObjectAnimator.ofFloat(animImage, "y",
                new float[] { animImage.getY(),
        				animImage.getY()+Math.round(offsety)});
        setAnim(entireYAnim, showDuration);
        animatorings.add(entireYAnim);
        //alpha
        ObjectAnimator entireAlphaAnim= ObjectAnimator.ofInt(
        		animImage, "alpha",
                new int[] { 220,0  });
        setAnim(entireAlphaAnim, showDuration);
    	animatorings.add(entireAlphaAnim);
    	
    	animImage.setAnimators(animatorings);
		animImages.add(animImage);
	}

	@Override
	public void onRelease() {
		if(delCreateObjectRecord(TksDayGranuleAnimPart.class)){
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
	
	private void setAnim(ObjectAnimator anim, long duration) {
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}
	@Override
	public int hashCode() {
		return "TksDayGranuleAnimPart".hashCode();
	}
}
