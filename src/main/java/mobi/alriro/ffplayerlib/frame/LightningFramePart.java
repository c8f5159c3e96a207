package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.CanvasAnimlmage;

/**
 * Draws a touch-driven thunderstorm. Three static lightning bitmaps are loaded behind
 * addCreateObjectRecord, and the constructor adds a full-canvas CanvasAnimlmage flash at alpha
 * 150. onDraw darkens the canvas with translucent black before the inherited drawing runs. Each
 * onTouch batch adds two bolts and two flashes, each starting at a random delay of up to half of
 * duration. onRelease recycles and nulls the shared bitmaps once delCreateObjectRecord returns
 * true.
 */
public class LightningFramePart extends AbsTouchAnimPart {

	private static String paths[] = {
			"frame/lightning/lightning_1.png",
			"frame/lightning/lightning_2.png",
			"frame/lightning/lightning_3.png",
	};
	private static Bitmap bmps[] = new Bitmap[paths.length];
	private CanvasAnimlmage animImage;
	private long lastAddTime;

	private boolean isFirst=true;
	public LightningFramePart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(LightningFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
		 animImage = new CanvasAnimlmage(context);
		 animImage.setStartTime(startTime);
		 animImage.setEndTime(startTime+duration);
		 // 4160 units on a 1080-wide reference is about 3.85 times the canvas size, enough to
		 // cover it completely.
		 animImage.setWidth((int) getFWidthFromRelative(4160));
		 animImage.setHeight((int) getFHeightFromRelative(4160));
		 animImage.setAlpha(150);
		animImages.add(animImage);
	}



	@Override
	public void onDraw(Canvas canvas, long timeMs) {
		// Fills the canvas with black at alpha 50 under the sprites, which dims the video.
		canvas.drawARGB(50,0,0,0);
		super.onDraw(canvas, timeMs);
	}

	@Override
	public void onTouch(float x, float y, long currentTime) {
		// The first touch adds two bolt-and-flash pairs at once. Later touches add another two
		// once more than a tenth of duration has passed since the last batch.
		if(isFirst){
			for(int i=0;i<2;i++) {
				addAnimImage(currentTime - startTime);
				addAnimLightning(currentTime - startTime);
			}
			isFirst = false;
			lastAddTime = currentTime;
		}
		if (Math.abs(currentTime - lastAddTime) > duration/10) {
			for(int i=0;i<2;i++) {
				addAnimImage(currentTime - startTime);
				addAnimLightning(currentTime - startTime);
			}
			lastAddTime = currentTime;
		}
	}


	public float getFWidthFromRelative(float width) {
		return (width/1080.0f) * canvasWidth;
	}
	public float getFHeightFromRelative(float height) {
		return (height/1080.0f) * canvasHeight;
	}
	public int getIWidthFromRelative(float width) {
		return Math.round((width/1080.0f) * canvasWidth);
	}
	public float getIHeightFromRelative(float height) {
		return (height/1080.0f) * canvasHeight;
	}


	@Override
	public void onRelease() {
		if(delCreateObjectRecord(LightningFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	int lastIndex = -1;
	private void addAnimLightning(long currentTime) {
		if(animImage!=null){
			animImage = new CanvasAnimlmage(context);
		}
		// The flash starts at a random delay of up to duration/2 after the touch. Its 100 ms alpha
		// animator fades it from 0 up to 150 and back to 0.
		long start = currentTime + random.nextInt((int) duration/2);

		animImage.setStartTime(start);
		animImage.setEndTime(start+duration);
		animImage.setWidth((int) getFWidthFromRelative(4160));
		animImage.setHeight((int) getFHeightFromRelative(4160));
		List<ValueAnimator> valueAnimators = new ArrayList<ValueAnimator>();

		ObjectAnimator alphaAnimator=ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 150, 150, 150, 150, 150 , 0});
		setAnim(alphaAnimator, 100);
		// This linear interpolator replaces the accelerate-decelerate one that setAnim just set.
		alphaAnimator.setInterpolator(new LinearInterpolator());
		valueAnimators.add(alphaAnimator);

		animImage.setAlpha(200);
		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
	}

	@SuppressLint("AnimatorKeep")
	private void addAnimImage(long currentTime) {
		if(bmps!=null) {
			AnimImage animImage = new AnimImage(context);

			List<Bitmap> temp = new ArrayList<Bitmap>();
			// Retries only once when the pick matches the previous one, so the same bolt can still
			// appear twice in a row.
			int f =  random.nextInt(bmps.length);
			if (f==lastIndex){
				 f =  random.nextInt(bmps.length);
			}
			lastIndex = f;
			// Once a release has recycled or nulled the bitmaps, no bolt is added.
			if(bmps[f]==null || bmps[f].isRecycled()){
				return;
			}

			temp.add(bmps[f]);


			animImage.setImages(temp);


			long start = currentTime + random.nextInt((int) duration/2);

			animImage.setStartTime(start);
			animImage.setEndTime(start + duration);
			int showTime = (int) (duration);
			List<ValueAnimator> valueAnimators = new ArrayList<ValueAnimator>();


			int showwidth = 0;
			float x = 0;
			Log.e("TAG"," SSSS canvasHeight="+canvasHeight+" canvasWidth"+canvasWidth);

			// In portrait, each bolt is a third of the canvas height wide and sits at x 0, 1/5 or
			// 2/5 of the width. On a 1080x1920 canvas with f = 2, that gives width 640 and x 432.
			// In landscape or square, it is a third of the width and sits at 0, 1/3 or 2/3.
			if( canvasHeight > canvasWidth ){

				showwidth = (int) canvasHeight/3;
				if(f == 0){
					x = 0;
				}else if(f == 1){
					x = canvasWidth/5;
				}else if(f == 2) {
					x = canvasWidth/5*2;
				}else{
					x = 0;
				}

			}else if( canvasHeight < canvasWidth || canvasWidth == canvasHeight){

				showwidth = (int) canvasWidth/3;

				if(f == 0){
					x = 0;
				}else if(f == 1){
					x = canvasWidth/3;
				}else if(f == 2) {
					x = canvasWidth/3*2;
				}else{
					x = 0;
				}

			}



			animImage.setShowWidth(showwidth);
			animImage.setX(x);
			animImage.setY(0);

			// Seven keyframes over 100 ms make a brief flicker that is opaque in the middle and
			// transparent at both ends.
			ObjectAnimator alphaAnimator=ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255, 255, 255 , 255, 255 , 0});
			setAnim(alphaAnimator, 100);
			alphaAnimator.setInterpolator(new LinearInterpolator());
			valueAnimators.add(alphaAnimator);


			animImage.setAlpha(255);
			animImage.setAnimators(valueAnimators);
			animImages.add(animImage);
		}

	}
	/**
	 * This sets an accelerate-decelerate curve with no repeat, but both callers replace the curve
	 * with a linear one afterwards.
	 */
	private void setAnim(ValueAnimator animator, long time) {
		animator.setDuration(time);
		AccelerateDecelerateInterpolator pathLinr = new AccelerateDecelerateInterpolator();
		animator.setInterpolator(pathLinr);
		animator.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return "LightningFramePart".hashCode();
	}
}
