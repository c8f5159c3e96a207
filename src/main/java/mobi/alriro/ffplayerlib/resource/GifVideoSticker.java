/*
 * Video sticker that shows an animated GIF and picks the GIF frame from the presentation
 * timestamp. Both draw paths skip timestamps outside the start-end window, apply the fade alpha,
 * work out a matrix, map elapsed time to a frame index, and replace the shared sticker bitmap only
 * when that index changes. draw targets the preview canvas and can add a border, while
 * drawInBitmapCanvas scales to the output canvas. release frees the GIF after the base class.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import pl.droidsonroids.gif.GifDrawable;

public class GifVideoSticker extends VideoSticker {
	private GifDrawable gifDrawable;
	private long gifDuration;
	private int gifNumber;
	/**
	 * Average time per GIF frame, in the GIF duration's units. It sets how long each frame stays
	 * on screen.
	 */
	private double waitGifFrameTime;
	private double waitVideoFrameTime;
	/**
	 * Index of the frame held in stickerBmp. Comparing against it avoids decoding the same frame
	 * again on every draw.
	 */
	private int gifCurrentIndex = 0;

	public GifVideoSticker(Context context) {
		super(context);
	}


	public GifVideoSticker(Context context, GifDrawable gifDrawable) {
		super(context);
		this.gifDrawable = gifDrawable;
		gifDuration = gifDrawable.getDuration();
		gifNumber = gifDrawable.getNumberOfFrames();
		// The division is integer division done before widening to double. For example, 1000 over
		// 7 frames gives 142.0, not 142.86.
		waitGifFrameTime = gifDuration / gifNumber;
	}

	@Override
	public void draw(Canvas canvas, long ptsTime) {
		if (startTime <= ptsTime && ptsTime <= endTime) {
			fadingAlpha(ptsTime);
			mPaint.setAlpha(mShowAlpha);
			Matrix showMatrix = null;
			// With a location track, the matrix comes from the state getPreviousStickerLocation
			// returns. If that is null, showMatrix stays null and nothing is drawn.
			if (isChangeLocation) {
				StickerShowState stickerLocation = getPreviousStickerLocation(ptsTime);
				if (stickerLocation != null) {
					showMatrix = stickerLocation.matrix;
				}
			} else {
				showMatrix = getShowMatrix(ptsTime);
			}
			// Clamped to at least 1 so the division never divides by zero. With a wait of 142 and
			// 500 units elapsed, 500/142 gives 3, and the % wraps the index into range; with 7
			// frames, 1000 elapsed gives 7%7 = 0. A GIF with no frames always maps to index 0.
			long wTime=Math.max(1, Math.round(waitGifFrameTime));
			int index=gifNumber > 0 ? (int)((ptsTime-startTime)/wTime)%gifNumber : 0;

			if (gifDrawable != null) {
				// Because gifCurrentIndex starts at 0, elapsed frame 0 triggers no seek and draws
				// whatever stickerBmp already holds.
				if (index != gifCurrentIndex) {
					// The previous frame bitmap is recycled before the next one is fetched, so
					// only one decoded frame is held at a time.
					if (stickerBmp != null && !stickerBmp.isRecycled()) {
						stickerBmp.recycle();
					}
					gifCurrentIndex = index;
					stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
				}
				if (stickerBmp != null && !stickerBmp.isRecycled() && showMatrix != null) {
					canvas.drawBitmap(stickerBmp, showMatrix, mPaint);
					if (isShowBorder) {
						drawBorder(canvas, showMatrix, stickerBmp.getWidth(), stickerBmp.getHeight());
					}
				}
			}


		}
	}

	@Override
	public void drawInBitmapCanvas(Canvas canvas, long ptsTime) {

		if (startTime <= ptsTime && ptsTime <= endTime) {
			fadingAlpha(ptsTime);
			mPaint.setAlpha(mShowAlpha);
			Matrix showMatrix = getShowMatrix(ptsTime);

			long wTime=Math.max(1, Math.round(waitGifFrameTime));
			int index=gifNumber > 0 ? (int)((ptsTime-startTime)/wTime)%gifNumber : 0;
			if (gifDrawable != null) {
				if (index != gifCurrentIndex) {
					if (stickerBmp != null && !stickerBmp.isRecycled()) {
						stickerBmp.recycle();
					}
					gifCurrentIndex = index;
					stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
				}
				if (stickerBmp != null && !stickerBmp.isRecycled() ) {

					// Copies the matrix so scaling to the output size leaves the matrix from
					// getShowMatrix untouched. For example, an output width of 1080 over a preview
					// canvasWidth of 540 gives scale 2.
					Matrix matrix = new Matrix(showMatrix);
					float scale = (float) canvas.getWidth() / canvasWidth;
					matrix.postScale(scale, scale);
					canvas.drawBitmap(stickerBmp, matrix, mPaint);

				}
			}


		}


	}



	@Override
	public void release() {
		super.release();
		// Runs after the base release. Nulling the GIF makes later draws skip the frame block.
		if (gifDrawable != null && !gifDrawable.isRecycled()) {
			gifDrawable.recycle();
		}
		gifDrawable = null;
	}

	public void setWaitVideoFrameTime(double waitVideoFrameTime) {
		this.waitVideoFrameTime = waitVideoFrameTime;
	}

	public long getGifDuration() {
		return gifDuration;
	}
}
