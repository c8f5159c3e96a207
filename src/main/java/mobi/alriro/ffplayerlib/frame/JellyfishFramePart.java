/*
 * Builds an underwater overlay that spawns animated jellyfish, bubbles and seaweed sprites while
 * the user touches the frame. The five bitmaps are static, so instances share them: they are
 * loaded only when addCreateObjectRecord reports true, and recycled and nulled only when
 * delCreateObjectRecord does. Each onTouch batch calls the three add methods, which build an
 * AnimImage with its bitmaps, start time and ValueAnimators and append it to the inherited
 * animImages list. Every spawn time is relative to startTime, and each sprite ends 10000 ms after
 * it starts.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * Description :水草素材
 */
public class JellyfishFramePart extends AbsTouchAnimPart {

	/**
	 * The jellyfish and seaweed arrays hold two bitmaps each, used as alternating frames; the
	 * bubble array holds one.
	 */
	private static Bitmap[] jellufishBmpList = new Bitmap[2];
	private static Bitmap[] seaweedBmpList = new Bitmap[2];
	private static Bitmap[] bubbleBmpList = new Bitmap[1];
	/**
	 * The path chosen in addAnimImage last time; it starts at -1, so the first pick is
	 * unrestricted.
	 */
	int lastIndex = -1;
	public JellyfishFramePart(Context context, long startTime) {
		super(context, startTime);
		// Loading sits behind the record check, so a later instance can reuse the shared bitmaps
		// without decoding them again.
		if (addCreateObjectRecord(JellyfishFramePart.class)) {
			jellufishBmpList[0] = getImageFromAssets("frame/jellyfish/jellyfish_1.png");
			jellufishBmpList[1] = getImageFromAssets("frame/jellyfish/jellyfish_2.png");
			seaweedBmpList[0] = getImageFromAssets("frame/jellyfish/seaweed_1.png");
			seaweedBmpList[1] = getImageFromAssets("frame/jellyfish/seaweed_2.png");
			bubbleBmpList[0] = getImageFromAssets("frame/jellyfish/air_bubbles.png");
		}

	}


	@Override
	protected void onTouch(float x, float y, long currentTime) {
		// The first touch spawns one sprite of each kind at once, then marks that time as the
		// reference for throttling.
		if(isFirst){
			addAnimImage(currentTime - startTime);
			addDubbleImage(currentTime - startTime);
			addSeaweedImage(currentTime - startTime);
			isFirst = false;
			lastAddTime = currentTime;
		}
		// Later touches spawn a new batch only once more than a sixth of duration has passed since
		// the last batch. Math.abs lets a jump backwards in time trigger a batch as well.
		if (Math.abs(currentTime - lastAddTime) > duration/6) {

			addAnimImage(currentTime - startTime);
			addDubbleImage(currentTime - startTime);
			addSeaweedImage(currentTime - startTime);
			lastAddTime = currentTime;
		}
	}



	private void addSeaweedImage(long currentTime) {
		AnimImage animImage = new AnimImage(context);

		List<Bitmap> bmps = new ArrayList<Bitmap>();
		bmps.add(seaweedBmpList[0]);
		bmps.add(seaweedBmpList[1]);
		animImage.setImages(bmps);
		// Every sprite gets a random x in [0, canvasWidth). The y set here is replaced by the y
		// animator once it runs.
		animImage.setX(random.nextInt((int) canvasWidth));
		animImage.setY(100);
		animImage.setBmpIndex(0);
		// The width is 40 units on a 1080-wide reference plus up to 29 px. At canvasWidth 720,
		// that is round(26.67) = 27, so 27 to 56 px.
		animImage.setShowWidth(getIWidthFromRelative(40) + random.nextInt(30));

		animImage.setStartTime(currentTime );
		animImage.setEndTime(currentTime + 10000);
		animImage.setAlpha(255);
		List<ValueAnimator> valueAnimators = new ArrayList<ValueAnimator>();

		// The six keyframes sit 200 ms apart in a one-second loop that repeats forever, and the
		// seaweed spends most of each cycle on frame 0.
		ObjectAnimator topAnimator = ObjectAnimator.ofInt(animImage, "bmpIndex", new int[]{0, 1, 0, 0, 0, 0});
		topAnimator.setRepeatMode(ValueAnimator.RESTART);
		topAnimator.setDuration(1 * 1000);
		topAnimator.setRepeatCount(ValueAnimator.INFINITE);
		LinearInterpolator tLin = new LinearInterpolator();
		topAnimator.setInterpolator(tLin);

		valueAnimators.add(topAnimator);


		// The sprite rises from a random y in the lower half, between canvasHeight/2 and
		// canvasHeight, to the top edge over 8000 ms.
		ObjectAnimator animator=ObjectAnimator.ofFloat(animImage, "y", new float[]{(float) getRandom(canvasHeight/2,canvasHeight), 0});
		setAnim(animator, 8000);

		valueAnimators.add(animator);



		// Ten keyframes spread over 8000 ms give steps of about 889 ms, so the sprite fades in
		// during the first step, stays opaque, and fades out during the last.
		ObjectAnimator alphaAnimator=ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255, 255, 255 , 255, 255, 255, 255, 255, 0});
		setAnim(alphaAnimator, 8000);

		valueAnimators.add(alphaAnimator);


		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);

	}
	private void addDubbleImage(long currentTime) {
		AnimImage animImage = new AnimImage(context);

		List<Bitmap> bmps = new ArrayList<Bitmap>();
		bmps.add(bubbleBmpList[0]);
		animImage.setImages(bmps);
		animImage.setX(random.nextInt((int) canvasWidth));
		animImage.setY(100);
		animImage.setBmpIndex(0);
		animImage.setShowWidth(getIWidthFromRelative(10) + random.nextInt(15));
		animImage.setStartTime(currentTime );
		animImage.setEndTime(currentTime + 10000);
		animImage.setAlpha(255);
		List<ValueAnimator> valueAnimators = new ArrayList<ValueAnimator>();



		// The bubble ends at minus its bitmap height, so it has fully left the top edge by the
		// end. It rises in 4000 ms, twice as fast as the other sprites.
		ObjectAnimator animator=ObjectAnimator.ofFloat(animImage, "y", new float[]{(float) getRandom(canvasHeight/2,canvasHeight),bubbleBmpList[0].getHeight()*-1});
		setAnim(animator, 4000);

		valueAnimators.add(animator);




		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);

	}
	private void addAnimImage(long currentTime) {
		AnimImage animImage = new AnimImage(context);

		List<Bitmap> bmps = new ArrayList<Bitmap>();
		bmps.add(jellufishBmpList[0]);
		bmps.add(jellufishBmpList[1]);
		animImage.setImages(bmps);
		animImage.setX(random.nextInt((int) canvasWidth));
		animImage.setY(100);
		animImage.setBmpIndex(0);
		animImage.setShowWidth(getIWidthFromRelative(40) + random.nextInt(30));

		animImage.setStartTime(currentTime );
		animImage.setEndTime(currentTime + 10000);
		animImage.setAlpha(255);
		List<ValueAnimator> valueAnimators = new ArrayList<ValueAnimator>();

		// Unlike the seaweed, the jellyfish holds frame 1 across two keyframe slots, about 200 to
		// 400 ms into each cycle.
		ObjectAnimator topAnimator = ObjectAnimator.ofInt(animImage, "bmpIndex", new int[]{0, 1, 1, 0, 0, 0});
		topAnimator.setRepeatMode(ValueAnimator.RESTART);
		topAnimator.setDuration(1 * 1000);
		topAnimator.setRepeatCount(ValueAnimator.INFINITE);
		LinearInterpolator tLin = new LinearInterpolator();
		topAnimator.setInterpolator(tLin);

		valueAnimators.add(topAnimator);
		ObjectAnimator xAnimator=null;
		ObjectAnimator yAnimator=null;
		int  f = random.nextInt(5);
		// Redraws until the path differs from the previous one, so two jellyfish in a row never
		// share a path.
		while (f == lastIndex) {
			f = random.nextInt(5);
		}
		lastIndex = f;
		// There are five paths, each pairing a tilt with a diagonal route. Cases 0, 2, 3 and 4 end
		// at the top edge, and case 1 ends 200 px above the bottom. Only case 4 moves from the
		// right edge leftwards.
		if (f == 0) {
			animImage.setRotate(10);
			 xAnimator=ObjectAnimator.ofFloat(animImage, "x", new float[]{getFWidthFromRelative(50), canvasWidth/2 + getFWidthFromRelative(random.nextInt(100))});
			setAnim(xAnimator, 8000);
			 yAnimator=ObjectAnimator.ofFloat(animImage, "y", new float[]{(float) getRandom(canvasHeight/2,canvasHeight), 0});
			setAnim(yAnimator, 8000);

		}else if(f==1){
			animImage.setRotate(60);
			 xAnimator=ObjectAnimator.ofFloat(animImage, "x", new float[]{getFWidthFromRelative(200), canvasWidth + getFWidthFromRelative(random.nextInt(100))});
			setAnim(xAnimator, 8000);
			 yAnimator=ObjectAnimator.ofFloat(animImage, "y", new float[]{(float) getRandom(canvasHeight/2,canvasHeight), canvasHeight-200});
			setAnim(yAnimator, 8000);

		}else if(f==2){
			animImage.setRotate(15);
			 xAnimator=ObjectAnimator.ofFloat(animImage, "x", new float[]{getFWidthFromRelative(300), canvasWidth - getFWidthFromRelative(200) + getFWidthFromRelative(random.nextInt(100))});
			setAnim(xAnimator, 8000);
			 yAnimator=ObjectAnimator.ofFloat(animImage, "y", new float[]{(float) getRandom(canvasHeight/2,canvasHeight), 0});
			setAnim(yAnimator, 8000);

		}else if(f==3){
			animImage.setRotate(15);
			 xAnimator=ObjectAnimator.ofFloat(animImage, "x", new float[]{getFWidthFromRelative(400), canvasWidth + getFWidthFromRelative(random.nextInt(100))});
			setAnim(xAnimator, 8000);
			 yAnimator=ObjectAnimator.ofFloat(animImage, "y", new float[]{(float) getRandom(canvasHeight/2,canvasHeight), 0});
			setAnim(yAnimator, 8000);

		}else if(f==4){
			animImage.setRotate(290);
			 xAnimator=ObjectAnimator.ofFloat(animImage, "x", new float[]{canvasWidth, 0 + getFWidthFromRelative(random.nextInt(100))});
			setAnim(xAnimator, 8000);
			 yAnimator=ObjectAnimator.ofFloat(animImage, "y", new float[]{(float) getRandom(canvasHeight/2,canvasHeight), 0});
			setAnim(yAnimator, 8000);

		}

		valueAnimators.add(xAnimator);
		valueAnimators.add(yAnimator);


		ObjectAnimator alphaAnimator=ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255, 255, 255 , 255, 255, 255, 255, 255, 0});
		setAnim(alphaAnimator, 8000);

		valueAnimators.add(alphaAnimator);


		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);

	}
	/**
	 * Makes each animator a single linear run of the given length.
	 */
	private void setAnim(ObjectAnimator animator,long time) {
		animator.setDuration(time);
		LinearInterpolator pathLinr = new LinearInterpolator();
		animator.setInterpolator(pathLinr);
		animator.setRepeatCount(0);
	}

	@Override
	public void onRelease() {
		// Each array is recycled first and then nulled. After a release, the next constructor that
		// passes the record check reloads the bitmaps from assets.
		if(delCreateObjectRecord(JellyfishFramePart.class)) {
			for (Bitmap bmp : bubbleBmpList) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for (int i = 0; i < bubbleBmpList.length; i++) {
				bubbleBmpList[i] = null;
			}

			for (Bitmap bmp : seaweedBmpList) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for (int i = 0; i < seaweedBmpList.length; i++) {
				seaweedBmpList[i] = null;
			}

			for (Bitmap bmp : jellufishBmpList) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}

			for (int i = 0; i < jellufishBmpList.length; i++) {
				jellufishBmpList[i] = null;
			}
		}
	}

	@Override
	public int hashCode() {
		// The hash is a constant string hash, so every instance returns the same value.
		return "JellyfishFramePart".hashCode();
	}
	/**
	 * Converts a length on a 1080-wide reference to canvas pixels. For example, 540 on a 720-wide
	 * canvas gives 360.
	 */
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

	/**
	 * Returns an int between n and m inclusive by truncation. With n = 500 and m = 1000,
	 * Math.random() scales into [500, 1001), so the result is 500 to 1000.
	 */
	public int getRandom(float n, float m)//获取n-m之间的随机数
	{
		return (int) (Math.random() * (m - n + 1) + n);
	}
}
