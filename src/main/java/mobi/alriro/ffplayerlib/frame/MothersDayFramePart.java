/*
 * Builds a mother's day overlay that adds two drifting, tinted images each time onTouch passes its
 * time gate: one from the static asset bitmap table and one from a white circle bitmap drawn in
 * code. Both bitmap stores are static and shared by all instances; the constructor loads them and
 * onRelease recycles them, each only when the inherited create or delete record call returns true.
 * Each image gets a random position within the canvas size, a random tint from a hex color list,
 * and animators that move it upward and set its alpha.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapLoader;

/***
 * 母亲节动效
 *
 */

public class MothersDayFramePart extends AbsTouchAnimPart {

	/**
	 * Six-digit hex RGB strings for the asset images; addAnimImage splits each into three byte
	 * pairs.
	 */
	private String[] colors;
	private String[] colors1;
	private boolean isFirst=true;
	private static String[] paths=new String[]{
		"frame/mothersday/01.png",
	};
	private static Bitmap[] bmps=new Bitmap[paths.length];
	/**
	 * Circle bitmap from drawCircle, tinted per image in addAnimImage2.
	 */
	private static Bitmap bmp1;
	public MothersDayFramePart(Context context, long timeMs){
		super(context, timeMs);
		
		colors = new String[]{
				"e493b4",
				"ffa3c8",
				"7e5165",
				"bf7a96"
		};
		colors1 = new String[]{
				"FFFFFF",
				"F8F8FF"
		};
		if(this.addCreateObjectRecord(MothersDayFramePart.class)) {//记录当前创建的实例
			for(int i=0;i<paths.length;i++){
				bmps[i] = BitmapLoader.getImageFromAsset(context.getResources(),paths[i]);
			}
			drawCircle();
		}
	}
	@Override
	protected void onTouch(float x,float y,long time){
		// The first touch adds one pair of images.
		if(isFirst){
			isFirst = false;
			addAnimImage(x, y, time-startTime);
			addAnimImage2(x, y, time-startTime);
			lastAddTime = time;
		}
		// Another pair comes once more than duration/8 has passed since the last pair.
		else if(Math.abs(time - lastAddTime)>duration/8) {
			addAnimImage(x, y, time-startTime);
			addAnimImage2(x, y, time-startTime);
			lastAddTime = time;
		}
	}
	/**
	 * 在释放资源时调用
	 */
	@Override
	public void onRelease() {
		if (this.delCreateObjectRecord(MothersDayFramePart.class)) {//删除当前记录的实例
			for (Bitmap bitmap : bmps) {
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			for(int i=0;i<bmps.length;i++){
				bmps[i] = null;
			}
			if(bmp1!=null&&!bmp1.isRecycled()){
				bmp1.recycle();
				bmp1 = null;
			}
		}
	}
	
	private void addAnimImage(float x, float y, long showTime){
		if(bmps == null){
			return;
		}
		AnimImage image = new AnimImage(context);
		List<Bitmap> imageBmps = new ArrayList<Bitmap>();
		int index = random.nextInt(bmps.length);

		imageBmps.add(bmps[index]);
		image.setImages(imageBmps);
		// The start is four times the touch offset, e.g. a touch 500 ms after startTime starts at
		// 2000 and ends at 2000 plus duration.
		long ipDua = showTime*4;
		long ipDua1 = ipDua + duration;
		long yDuration = ipDua1-ipDua;
		image.setStartTime(ipDua);
		image.setEndTime(ipDua1);
		
		int index1 = random.nextInt(colors.length);
		// Each pair of hex digits becomes a 0..1 channel, e.g. "e4" is 228, giving 228/255, about
		// 0.894.
		image.setRGB(Integer.valueOf(colors[index1].substring(0,2),16)/255f, Integer.valueOf(colors[index1].substring(2,4),16)/255f, Integer.valueOf(colors[index1].substring(4,6),16)/255f);
		// Widths fall in 10..54.
		image.setShowWidth(random.nextInt(45)+10);
		
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		// nextInt(maxX-30) needs a positive bound, so each size is clamped to at least 31.
		int maxX=(int) canvasWidth;
		if(maxX<31){
			maxX=31;
		}
		int maxY=(int) canvasHeight;
		if(maxY<31){
			maxY=31;
		}
		image.setX(random.nextInt(maxX-30));
		image.setY(random.nextInt(maxY-30));
		// DTimeStart is in 0..R-1 where R is getIValueFromRelative(2000f), and y runs from
		// DTimeStart to -(R-DTimeStart), so the travel always equals R; with R 2000 and DTimeStart
		// 700, y goes from 700 to -1300.
		int DTimeStart=random.nextInt(getIValueFromRelative(2000f));
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(image, "y", 
				new float[]{DTimeStart,-(getIValueFromRelative(2000f)-DTimeStart)});
		setAnim(yAnim, duration);
		animators.add(yAnim);
		
		// This fade is a fixed 500 ms with the default interpolator, separate from duration; the
		// first of three steps takes alpha from 0 to full.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", new int[]{0,255,255,255});
		alphaAnim.setDuration(500);
		animators.add(alphaAnim);
		
		image.setAlpha(255);
		image.setAnimators(animators);
		animImages.add(image);
	}
	private void addAnimImage2(float x, float y, long time){
		if(bmp1==null){
			return;
		}
		AnimImage image = new AnimImage(context);
		List<Bitmap> imageBmps = new ArrayList<Bitmap>();
		imageBmps.add(bmp1);
		image.setImages(imageBmps);
		// Starts at 1.5 times the touch offset plus jitter under duration/60, so duration must be
		// at least 60 for nextInt to get a positive bound; e.g. time 400 with duration 6000 starts
		// between 600 and 699.
		long ipDTime = (long)(time*1.5);
		long ipDuaS = ipDTime+random.nextInt((int) (duration/60));
		long ipDuaS1 = ipDuaS + duration;
		// Always equals duration, so the alpha fade below spans the whole lifetime.
		long yDuration = ipDuaS1-ipDuaS;
		image.setStartTime(ipDuaS);
		image.setEndTime(ipDuaS1);
		
		int index1 = random.nextInt(colors1.length);
		image.setRGB(Integer.valueOf(colors1[index1].substring(0,2),16)/255f, Integer.valueOf(colors1[index1].substring(2,4),16)/255f, Integer.valueOf(colors1[index1].substring(4,6),16)/255f);
		// Circle widths fall in 10..39.
		image.setShowWidth(random.nextInt(30)+10);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		int maxX=(int) canvasWidth;
		if(maxX<31){
			maxX=31;
		}
		int maxY=(int) canvasHeight;
		if(maxY<31){
			maxY=31;
		}
		image.setX(random.nextInt(maxX-30));
		image.setY(random.nextInt(maxY-30));
		int DTimeStart=random.nextInt(getIValueFromRelative(2000f));
		
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(image, "y", 
				new float[]{DTimeStart,-(getIValueFromRelative(2000f)-DTimeStart)});
		setAnim(yAnim, duration);
		animators.add(yAnim);
		
		// Alpha falls linearly from 60 to 30, keeping these circles faint.
		ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", new int[]{60,30});
		setAnim(alphaAnim, yDuration);
		animators.add(alphaAnim);
		
		image.setAlpha(20);
		image.setAnimators(animators);
		animImages.add(image);
	
	}
	private void setAnim(ObjectAnimator animator,long duration){
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(0);
	}
	@Override
	public int hashCode() {
		return "mothersday".hashCode();
	}
    /**
     * Fills the static bmp1 with an 80 by 80 ARGB bitmap holding a white anti-aliased circle of
     * radius 15 at its centre; the rest stays transparent. Calling it again replaces bmp1 without
     * recycling the old bitmap.
     */
    public void drawCircle(){
        bmp1 = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp1);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawCircle(40, 40, 15, paint);
    }
}
