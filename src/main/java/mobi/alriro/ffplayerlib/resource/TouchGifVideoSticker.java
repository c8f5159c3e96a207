/*
 * Touch-driven sticker that plays a GIF over video, picking the frame from the time elapsed since
 * the sticker's start. The constructor decodes frame 0 into the shared sticker bitmap. Both draw
 * methods compute a frame index and swap that bitmap only when the index changes. createMemento
 * and restoreFromMemento save and rebuild the timing, canvas size, touch type, image source,
 * location states and touch path. The memento holds the source path but no GIF data.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchGifVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

import pl.droidsonroids.gif.GifDrawable;

public class TouchGifVideoSticker extends TouchVideoSticker {
	private GifDrawable gifDrawable;
	private long gifDuration;
	private int gifNumber;
	private double waitGifFrameTime;
	/**
	 * Set through its setter but not read by any shown frame math.
	 */
	private double waitVideoFrameTime;
	private int gifCurrentIndex = 0;

	public TouchGifVideoSticker(Context context) {
		super(context);
	}


	public TouchGifVideoSticker(Context context, GifDrawable gifDrawable) {
		super(context);
		this.gifDrawable = gifDrawable;
		gifDuration = gifDrawable.getDuration();
		gifNumber = gifDrawable.getNumberOfFrames();
		// Integer division is done before widening to double. For example, 2000 over 15 frames
		// gives 133.0, not 133.33.
		waitGifFrameTime = gifDuration / gifNumber;

		// Preloads frame 0, because index 0 never triggers a seek while gifCurrentIndex starts at
		// 0.
		stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
	}

	@Override
	public void draw(Canvas canvas, long ptsTime) {
		if (startTime <= ptsTime && ptsTime <= endTime) {
			// In preview the fade is optional, and without it the sticker is fully opaque at 255.
			// drawInBitmapCanvas always applies the fade.
			if (isShowAlphaAnim) {
				fadingAlpha(ptsTime);
			} else {
				mShowAlpha = 255;
			}
			mPaint.setAlpha(mShowAlpha);
			Matrix showMatrix = null;
			// With a location track, the matrix comes from getPreviousStickerLocation. A null
			// result leaves showMatrix null, so nothing is drawn.
			if (isChangeLocation) {
				StickerShowState stickerLocation = getPreviousStickerLocation(ptsTime);
				if (stickerLocation != null) {
					showMatrix = stickerLocation.matrix;
				}
			} else {
				showMatrix = getShowMatrix(ptsTime);
			}
			if (gifDrawable != null) {
				// wTime isn't clamped here, so waitGifFrameTime must round to at least 1. With a
				// wait of 133, 400 units elapsed gives 3, and %gifNumber wraps it; with 15 frames,
				// 2000 elapsed gives 15%15 = 0.
				long wTime=Math.round(waitGifFrameTime);
				int index=(int)((ptsTime-startTime)/wTime)%gifNumber;

				if (index != gifCurrentIndex) {
					// The old frame is recycled before the next is fetched, so only one decoded
					// frame is held at a time.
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

			if (gifDrawable != null) {
				long wTime=Math.round(waitGifFrameTime);
				int index=(int)((ptsTime-startTime)/wTime)%gifNumber;
				if (index != gifCurrentIndex) {
					if (stickerBmp != null && !stickerBmp.isRecycled()) {
						stickerBmp.recycle();
					}
					gifCurrentIndex = index;
					stickerBmp = gifDrawable.seekToFrameAndGet(gifCurrentIndex);
				}
				if (stickerBmp != null && !stickerBmp.isRecycled() ) {

					// Copies the matrix so the output scaling leaves the matrix from getShowMatrix
					// untouched. For example, a 720-wide output with canvasWidth 360 gives scale
					// 2.
					Matrix matrix = new Matrix(showMatrix);
					// canvasWidth is the width the stored matrices were recorded against. It must
					// be non-zero for the scale to be finite.
					float scale = (float) canvas.getWidth() / canvasWidth;
					matrix.postScale(scale, scale);
					canvas.drawBitmap(stickerBmp, matrix, mPaint);

				}
			}


		}


	}



	@Override
	public void release() {
		// Runs after the base release. Nulling the GIF makes later draws skip the frame block.
		super.release();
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

	@Override
	public TouchGifVideoStickerMemento createMemento() {
		// Timing and canvas size are saved with the matrices so that restore can scale them to a
		// later output canvas.
		TouchGifVideoStickerMemento memento = new TouchGifVideoStickerMemento();
		memento.setStartTime(this.startTime);
		memento.setEndTime(this.endTime);
		memento.setCanvasWidth(this.canvasWidth);
		memento.setCanvasHeight(this.canvasHeight);

		memento.setTouchType(this.touchType);
		memento.setImageType(this.imageType);
		memento.setSrcFilePath(this.srcFilePath);

		// locationList is iterated directly and must be non-null. Each state contributes its own
		// memento, in list order.
		for (StickerShowState locationRes : locationList) {
			memento.addLocationMemento(locationRes.createMemento());
		}
		// A null touch path is allowed and just saves no points. Each entry is stored as its time
		// key with x and y.
		if (touchPathMap != null) {
			for (Map.Entry<Long, PointF> entry : touchPathMap.entrySet()) {
				Long key = entry.getKey();
				PointF point = entry.getValue();
				memento.addTouchPath(key, point.x, point.y);
			}
		}

		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Any other memento type is ignored and the current state is kept.
		if (memento instanceof TouchGifVideoStickerMemento) {
			TouchGifVideoStickerMemento mem = (TouchGifVideoStickerMemento) memento;
			this.startTime = mem.getStartTime();
			this.endTime = mem.getEndTime();
			this.canvasWidth = mem.getCanvasWidth();
			this.canvasHeight = mem.getCanvasHeight();

			this.touchType = mem.getTouchType();
			this.imageType = mem.getImageType();
			this.srcFilePath = mem.getSrcFilePath();

			List<StickerShowStateMemento> locations = mem.getLocationMementos();
			// The list is cleared before refilling, so a restore replaces the states instead of
			// appending to them.
			locationList.clear();
			for (StickerShowStateMemento stickerShowStateMemento : locations) {
				StickerShowState location = new StickerShowState();
				location.restoreFromMemento(stickerShowStateMemento);
				locationList.add(location);
			}

			// touchPathMap must be non-null here because it is cleared unconditionally. Points
			// with the same time key overwrite earlier ones.
			touchPathMap.clear();
			if (mem.getStickerPoints() != null) {
				for (TouchVideoStickerMemento.StickerPoint point : mem.getStickerPoints()) {
					touchPathMap.put(point.time, new PointF(point.x, point.y));
				}
			}
		}
	}
}
