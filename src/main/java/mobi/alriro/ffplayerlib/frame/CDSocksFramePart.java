/*
 * Builds a frame effect of sock images that swing down and up on drawn white threads, with star
 * images that blink at random spots across the canvas. The bitmaps sit in static fields that all
 * instances share. The constructor loads them only when addCreateObjectRecord returns true, and
 * onRelease recycles them only when delCreateObjectRecord returns true. onTouch queues one star
 * and one sock per bitmap on its first call, then another star whenever more than duration/15 ms
 * have passed. onDraw lets the base class paint the images, then draws a thread from the top edge
 * down to each sock.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CDSocksFramePart extends AbsTouchAnimPart {
	private int strokeWidth;
	private Paint paint;
	private static Bitmap bitmapLine;
	private static Bitmap bitmapStar;
	/**
	 * The array index, not the file name, sets each sock's x slot and thread offset in
	 * addAnimImage1, so reordering these entries moves the socks.
	 */
	private static String[] paths = { "frame/cd_socks/01.webp",
			"frame/cd_socks/02.webp", "frame/cd_socks/03.webp",
			"frame/cd_socks/04.webp", "frame/cd_socks/05.webp",
			"frame/cd_socks/09.webp", "frame/cd_socks/06.webp",
			"frame/cd_socks/07.webp", };
	private static String[] pathStar = { "frame/cd_socks/1.webp", };
	/**
	 * Sized from paths, so it has one slot per sock image.
	 */
	private static Bitmap[] bmps = new Bitmap[paths.length];

	public CDSocksFramePart(Context context, long startTime) {
		super(context, startTime);
		// When this returns false, the instance relies on the bitmaps already held in the static
		// fields.
		if (addCreateObjectRecord(CDSocksFramePart.class)) {
			bitmapStar = getImageFromAssets(pathStar[0]);
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
		paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onTouch(float x, float y, long currentTime) {

		// Recomputed on each touch as 6/1080 of canvasWidth, for example 4 px at a canvasWidth of
		// 720. onDraw uses this value, and it stays 0 until the first touch.
		strokeWidth = getIWidthFromRelative(6);
		if (isFirst) {
			addAnimImage(0, 0, currentTime - startTime);
			for (int i = 0; i < bmps.length; i++) {
			addAnimImage1(0, 0, currentTime - startTime,i);
			}
			isFirst = false;
			lastAddTime = currentTime;
		}
		// With a duration of 3000, a new star is added after more than 200 ms. Math.abs lets a
		// currentTime earlier than lastAddTime trigger a star too.
		if (Math.abs(currentTime - lastAddTime) > duration / 15) {
			addAnimImage(0, 0, currentTime - startTime);
			lastAddTime = currentTime;
		}
	}

	/**
	 * Carries per-sock offsets that only onDraw reads, to place the thread relative to the sock
	 * image.
	 */
	class SocksAnimImage extends AnimImage {
		private float xOffset;
		private float yoffset;

		public float getyoffset() {
			return yoffset;
		}

		public void setyoffset(float yoffset) {
			this.yoffset = yoffset;
		}

		public SocksAnimImage(Context context) {
			super(context);
		}

		public void setxOffset(float xOffset) {
			this.xOffset = xOffset;
		}

		public float getxOffset() {
			return xOffset;
		}

	}

	/**
	 * Each star lives for exactly duration from offsetTime. Nothing is added if the star bitmap is
	 * missing or recycled.
	 */
	private void addAnimImage(int x, int y, long offsetTime) {
		if (bitmapStar != null) {
			AnimImage face = new AnimImage(context);
			List<Bitmap> bs = new ArrayList<Bitmap>();
			if (bitmapStar != null && !bitmapStar.isRecycled()) {
				bs.add(bitmapStar);
				face.setImages(bs);
			} else
				return;
			long showTime = duration;
			long disappearTime = offsetTime + showTime;
			long durationTime = disappearTime - offsetTime;
			face.setStartTime(offsetTime);
			face.setEndTime(disappearTime);
			face.setAlpha(255);
			// The width is 20 in 1080-based units plus a random 0..29 more.
			int imageWidth = getIValueFromRelative(10 + 10);
			imageWidth += getIValueFromRelative(random.nextInt(30));
			// canvasWidth is clamped to at least 20 and then reduced by 30 to bound the random x.
			// At 720 this gives x in [0, 690).
			int xx = (int) canvasWidth;
			if (xx < 20)
				xx = 20;
			xx -= 30;

			face.setShowWidth(imageWidth);
			face.setX(random.nextInt(xx));
			face.setY(getIValueFromRelative(random.nextInt(399)));
			List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
			// Over duration, alpha blinks five times between 255 and 106 at a linear rate, then
			// fades to 0 at the end.
			ObjectAnimator move2 = ObjectAnimator.ofInt(face, "alpha",255,106, 255,106, 255,106,255,106, 255, 106,0);
			move2.setInterpolator(new LinearInterpolator());
			move2.setDuration(duration);
			animators.add(move2);
			face.setAnimators(animators);

			animImages.add(face);
		}
	}

	/**
	 * Adds the sock for this bmps index. It starts up to 999 ms after offsetTime and never
	 * expires.
	 */
	private void addAnimImage1(int x, int y, long offsetTime,int index) {
		if (bmps != null) {
			SocksAnimImage face = new SocksAnimImage(context);
			List<Bitmap> bs = new ArrayList<Bitmap>();
			if (bmps[index] != null && !bmps[index].isRecycled()) {
				bs.add(bmps[index]);
				face.setImages(bs);
			} else
				return;

			long appearTime = offsetTime + random.nextInt(1000);
			face.setStartTime(appearTime);
			// never ends, the sock keeps swinging
			face.setEndTime(Long.MAX_VALUE);
			// Takes the bitmap's pixel width, doubles it on low-end phones, scales it by 0.8
			// (truncated to int), then treats it as 1080-based. For example, 100 px becomes 80,
			// then 53 at a canvasWidth of 720.
			int imageWidth = bmps[index].getWidth();
			if(PlayerSettings.isLowPhone)
				imageWidth *=2;
			imageWidth *=0.8f;
			// Slots are 135 units apart in 1080 space, so index 7 sits at 945, or 630 px at a
			// width of 720. Index 3 also gets 20 extra units.
			float xx =getIWidthFromRelative(135*index);
			face.setShowWidth(getIWidthFromRelative(imageWidth));
			if(index ==3)
			  face.setX(getIValueFromRelative(20) + xx);
			else
			  face.setX(xx);
			face.setAlpha(255);

			List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
			// y runs 0 → 100 → 0 over each duration. Because the values are symmetric, the
			// infinite REVERSE repeat keeps the same swing.
			ObjectAnimator move2 = ObjectAnimator.ofFloat(face, "y", 0,getIValueFromRelative(100), 0);
			move2.setDuration(duration);
			move2.setInterpolator(new LinearInterpolator());
			move2.setRepeatMode(ValueAnimator.REVERSE);
			move2.setRepeatCount(ValueAnimator.INFINITE);
			animators.add(move2);

			 // Alpha fades in once over duration with the default interpolator. After that it
			 // keeps its last value.
			 move2 = ObjectAnimator.ofInt(face, "alpha", 0,255);
		move2.setDuration(duration);
		animators.add(move2);
			face.setAnimators(animators);
			
			animImages.add(face);
			
			// Shifts each sock's thread sideways by a per-index amount in 1080-based units. Any
			// index above 7 keeps a zero offset.
			if(index ==0)
				face.setxOffset(getIWidthFromRelative(8));
			else if(index ==1)
				face.setxOffset(-getIWidthFromRelative(14));
			else if(index ==2)
				face.setxOffset(-getIWidthFromRelative(4));
			else if(index ==3)
				face.setxOffset(getIWidthFromRelative(12));
			else if(index ==4)
				face.setxOffset(getIWidthFromRelative(4));
			else if(index ==5)
				face.setxOffset(-getIWidthFromRelative(6));
			else if(index ==6)
				face.setxOffset(getIWidthFromRelative(4));
			else if(index ==7)
				face.setxOffset(getIWidthFromRelative(4));
			
			
			// Lengthens every thread by 1/1080 of the width, so it reaches slightly past the
			// sock's top.
			face.setyoffset(getIWidthFromRelative(1));
		}
	}

	@Override
	public void onDraw(Canvas canvas, long currentTime) {
		super.onDraw(canvas, currentTime);
		// w converts canvasWidth units to real canvas pixels. Both x and y are multiplied by this
		// width ratio.
		float w = canvas.getWidth() / canvasWidth;
		float sw = strokeWidth * w;
		paint.setStrokeWidth(sw);
		for (AnimImage image : animImages) {
			if (image instanceof SocksAnimImage) {
				SocksAnimImage socks = (SocksAnimImage) image;
				// Centres the thread on the sock: its x is the sock's middle, minus half the
				// stroke, plus the per-sock offset.
				float x = socks.getX()+socks.getShowWidth()/2f-sw/2+socks.getxOffset();
				float y = socks.getY()+socks.getyoffset();
				x *= w;
				 // The thread takes the sock's current alpha, so it fades in together with the
				 // sock.
				 paint.setAlpha(image.getAlpha());
				canvas.drawLine(x, 0, x, y * w, paint);
			}
		}
	}

	@Override
	public void onRelease() {
		// Array entries are nulled after recycling, so a later constructor can repopulate them
		// when addCreateObjectRecord returns true.
		if (delCreateObjectRecord(CDSocksFramePart.class)) {
			
			if (bitmapStar != null && !bitmapStar.isRecycled()) {
				bitmapStar.recycle();
				bitmapStar = null;
			}
			if (bmps != null) {
				for (Bitmap bitmap : bmps) {
					if (bitmap != null && !bitmap.isRecycled())
						bitmap.recycle();
				}
				for (int i = 0; i < bmps.length; i++) {
					bmps[i] = null;
				}
			}
			if (bitmapLine != null && !bitmapLine.isRecycled()) {
				bitmapLine.recycle();
				bitmapLine = null;
			}
		}
	}

	/**
	 * Converts a 1080-based value to canvasWidth pixels, rounding to the nearest int: 6 becomes 4
	 * at a width of 720.
	 */
	public int getIWidthFromRelative(float w) {
		w /= 1080;
		w *= canvasWidth;
		return Math.round(w);
	}
	@Override
	public int hashCode() {
		// Every instance of this class returns the same hash.
		return "CDSocksFramePart".hashCode();
	}
}
