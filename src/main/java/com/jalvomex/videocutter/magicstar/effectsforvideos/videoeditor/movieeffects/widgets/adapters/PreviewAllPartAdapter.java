/*
 * Fills a horizontal RecyclerView strip with thumbnails sampled across all parts of a video
 * project. The constructor and setThumbCount split thumbCount slots among the parts in proportion
 * to each part's duration. onBindViewHolder queues getThumb on a single background thread.
 * getThumb maps the slot position to a part and an offset within it, switches the decoding source
 * when that part's source differs, seeks the grabber and reads a YUV frame. It then shrinks the
 * frame into cacheFrame and draws it scaled and rotated into a thumbnail bitmap, which is halved
 * in size and set on the ImageView through the adapter's Handler. release sets a flag that
 * getThumb checks between its slow steps, and frees the bitmaps and the executor.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.libyuv.util.YuvUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class PreviewAllPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int START_HOLDER = 1;
	private static final int THUMB_HOLDER = 2;
	private static final int END_HOLDER = 3;
	/**
	 * Bound to the looper of the thread that constructs the adapter; it hands finished thumbnails
	 * from the executor thread back to that thread to be set on views.
	 */
	private Handler handler = new Handler();
	
	private Context context;
	private VideoProject videoProject;
	private boolean isShowPreview;
	/**
	 * Every ThumbHolder created so far, kept so release can recycle the bitmaps on their image
	 * views.
	 */
	private List<ThumbHolder> thumbHolders;

	/**
	 * One entry per video part, in project order, with the number of slots given to it. getThumb
	 * iterates it on the executor thread while setThumbCount may clear and refill it, hence the
	 * synchronized wrapper.
	 */
	private List<PreviewIconData> videoIcons = Collections
			.synchronizedList(new ArrayList<PreviewIconData>());
	private int thumbCount = 8;
	/**
	 * Width of the leading and trailing filler items, half the screen width by default and
	 * returned by getLeftFillWidth.
	 */
	private int leftMagin;
	/**
	 * Given in dp here; the constructor converts thumbWidth and thumbHeight to pixels.
	 */
	private int thumbWidth = 48;
	private int thumbHeight = 60;

	/**
	 * When true, the trailing filler gets an extra 40dp beyond leftMagin.
	 */
	private boolean isPadding;

	/**
	 * Part picked by the latest getThumb call; it persists between calls, so a position past every
	 * slot reuses the previous part with offset 0.
	 */
	private VideoPart videoPart;
	/**
	 * Record the current play video
	 */
	private VideoPlayerBase previewSource;


	/**
	 * Y, U and V planes of one decoded frame, sized by replacePlaySource: Y gets line width times
	 * height bytes, U and V a quarter each, as in the I420 layout.
	 */
	private byte[][] yuvArray;
	// Small bitmap the decoded frame is copied into
	private Bitmap cacheFrame;
	// Width of the source frame
	private int frameWidth;
	// Height of the source frame
	private int frameHeight;
	/**
	 * Row width of the decoded frame, used both to size the Y plane and as the source width passed
	 * to compressI420.
	 */
	private int frameLineSizeWidth;

	/**
	 * Size of cacheFrame: one eighth of the frame size, at least 20 pixels per side.
	 */
	private int iconWidth;
	private int iconHeight;

	public PreviewAllPartAdapter(Context context, VideoProject videoProject,
			boolean isShowPreview) {
		this.context = context;

		this.videoProject = videoProject;
		this.isShowPreview = isShowPreview;

		// The * 10.0 and / 10 cancel, so each part gets its duration's share of thumbCount,
		// rounded. With 8 slots, a part taking three quarters of the total gets 6. Rounding can
		// make the counts add up to more or less than thumbCount.
		long musicDuration = videoProject.getTotalDuration();
		for (VideoPart part : videoProject.getVideoParts()) {
			double total = part.getDuration() / musicDuration * 10.0 * thumbCount;

			total = total / 10;
			PreviewIconData iconData = new PreviewIconData();
			iconData.videoPart = part;
			iconData.frameNumber = (int) Math.round(total);
			videoIcons.add(iconData);
		}
		
		// Image size
		thumbWidth = ScreenInfoUtil.dip2px(context, thumbWidth);
		thumbHeight = ScreenInfoUtil.dip2px(context, thumbHeight);

		thumbHolders = new ArrayList<PreviewAllPartAdapter.ThumbHolder>();

		leftMagin = ScreenInfoUtil.getScreenWidth(context) / 2;
		isPadding = false;
		
		// A single worker runs thumbnail jobs one at a time, in the order positions are bound.
		executorService = Executors.newSingleThreadExecutor();
	}

	private ExecutorService executorService;
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder viewHolder;
		if (viewType == START_HOLDER) {
			View view = new View(context);
			viewHolder = new StartHolder(view);
		} else if (viewType == THUMB_HOLDER) {
			IgnoreRecycleImageView imageView = new IgnoreRecycleImageView(
					context);
			viewHolder = new ThumbHolder(imageView);
			// Recorded so release can recycle this view's bitmap later.
			thumbHolders.add((ThumbHolder) viewHolder);

		} else {
			View view = new View(context);
			viewHolder = new EndHolder(view);
		}
		return viewHolder;
	}

	public class StartHolder extends RecyclerView.ViewHolder {
		public StartHolder(View itemView) {
			super(itemView);
		}
	}

	public class ThumbHolder extends RecyclerView.ViewHolder {

		public ThumbHolder(View itemView) {
			super(itemView);
		}
	}

	public class EndHolder extends RecyclerView.ViewHolder {

		public EndHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Leading filler: an empty view leftMagin wide and one thumbnail tall.
		if (holder instanceof StartHolder) {
			int fillWidth = getLeftFillWidth();
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(fillWidth, thumbHeight);
			holder.itemView.setLayoutParams(layoutParams);
		} else if (holder instanceof ThumbHolder) {
			final ImageView imageView =  (ImageView) holder.itemView;

			// Frees the bitmap left on this reused view by an earlier binding before loading a new
			// one.
			BitmapLoader.recycleImageView(imageView);

			imageView.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth,
					thumbHeight));

			if (isShowPreview) {
				// Null after release, so views bound after that get no thumbnail.
				if (executorService != null) {
					executorService.execute(new Runnable() {

						@Override
						public void run() {
							// The thumbnail index is the adapter position. A null result leaves
							// the view empty.
							final Bitmap bmp = getThumb(position);
							if (bmp != null) {
								// Shrinks the decoded thumbnail to half its width and height. The
								// full-size bmp is recycled on the Handler's thread, after the
								// scaled copy is set.
								final Bitmap	bitmap = Bitmap.createScaledBitmap(bmp,thumbWidth/2,thumbHeight/2,true);
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										imageView.setImageBitmap(bitmap);
										bmp.recycle();
									}
								});
							} 
						}
					});
				}
			}
		} else {
			// Trailing filler: leftMagin wide, plus 40dp when isPadding is set.
			int fillWidth = getLeftFillWidth();
			int padWidth = ScreenInfoUtil.dip2px(context, isPadding ? 40 : 0);
			fillWidth += padWidth;
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(fillWidth, thumbHeight);
			holder.itemView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Fill in the left width
	 */
	public int getLeftFillWidth() {
		return leftMagin;
	}

	/**
	 * The width of the map strip display
	 */
	public int getShowPartWidth() {
		return thumbWidth * thumbCount;
	}

	/**
	 * Synchronized on the adapter, as is release's cleanup block, so cacheFrame cannot be recycled
	 * mid-draw. Adds up slot counts until the running total passes which; with counts 6 and 2,
	 * which = 7 lands in the second part at offset 2 - (8 - 7) = 1. Returns null when released,
	 * when no part has ever matched, or when there is no active grabber. Returns a blank bitmap
	 * when cacheFrame or the planes are missing.
	 */
	private synchronized Bitmap getThumb(int which) {
		if (isRelease) {
			return null;
		}
		int frameOffset = 0;

		int position = 0;
		synchronized (videoIcons) {
			for (PreviewIconData previewIconData : videoIcons) {
				position += previewIconData.frameNumber;
				if (which < position) {

					VideoPart videoPart = previewIconData.videoPart;
					// Switching sources reallocates the YUV planes and cacheFrame for the new
					// frame size.
					if (previewSource != videoPart.getSource()) {
						replacePlaySource(videoPart.getSource());
					}
					this.videoPart = videoPart;
					frameOffset = previewIconData.frameNumber
							- (position - which);
					break;
				}
			}
		}

		if (videoPart == null) {
			return null;
		}


		// isRelease is checked again between the slow steps so that a release during decoding
		// stops the work early.
		if(isRelease){
			return  null;
		}
		Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight,
				Bitmap.Config.RGB_565);

		// Spacing between sampled frames: the part's duration split into thumbCount equal steps.
		int step = (int) Math.round((videoPart.getDuration() / (float) thumbCount));
		Canvas canvas = new Canvas(bitmap);
		Matrix matrix = new Matrix();

		float scale;
		// Thumbnail aspect ratio, compared with the frame's ratio to choose which side to fit.
		float equRetio = thumbWidth / (float) thumbHeight;

		if(isRelease){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
			return  null;
		}
		if (cacheFrame != null && !cacheFrame.isRecycled()) {
			int offscreenWidth = cacheFrame.getWidth();
			int offscreenHeight = cacheFrame.getHeight();
			VideoGrabber videoGrabber = previewSource.getActiveVideoGrabber();
			if (videoGrabber == null) {
				return null;
			}
			int frameRotation = videoGrabber.getVideoRotate();

			// For a rotation of 90 or 270 degrees, width and height swap
			if (frameRotation == 90 || frameRotation == 270) {
				int tmpWidth = offscreenHeight;
				offscreenHeight = offscreenWidth;
				offscreenWidth = tmpWidth;
			}

			// Example: a 144x180 px thumbnail (ratio 0.8) and a 160x90 unrotated cacheFrame (ratio
			// 1.78) take the else branch. That gives scale 180 / 90 = 2, so the frame is drawn
			// 320x180, and the translate below shifts it by (144 - 320) / 2 = -88, cropping
			// equally on both sides.
			if (equRetio > offscreenWidth / (float) offscreenHeight) {
				if (frameRotation == 90 || frameRotation == 270) {
					scale = thumbHeight / (float) offscreenWidth;
				} else {
					scale = thumbWidth / (float) offscreenWidth;
				}
			} else {
				scale = thumbHeight / (float) offscreenHeight;
			}

			matrix.setScale(scale, scale);
			// Rotation is about the thumbnail centre; the translate then centres the scaled frame
			// so the thumbnail is filled and overflow is cropped evenly.
			matrix.postRotate(frameRotation, thumbWidth / 2, thumbHeight / 2);
			matrix.postTranslate(
					(thumbWidth - offscreenWidth * scale) / (float) 2,
					(thumbHeight - offscreenHeight * scale) / (float) 2);
			


			// Converts the part's start frame to a time, adds step times frameOffset, then divides
			// by the frame duration to get back a frame number for the seek.
			long time = Math.round(videoPart.getStartFrame() * previewSource.getFrameDuration())
					+ step * frameOffset;
			videoGrabber.setFrameNumber((int) (time / previewSource.getFrameDuration()));
			if(isRelease){
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
				return  null;
			}
			// The planes stay null when the frame size was not positive; the blank bitmap is
			// returned then.
			if (yuvArray[0] == null || yuvArray[1] == null || yuvArray[2] == null) {
				return bitmap;
			}
			videoGrabber.readFrameYUV(yuvArray);
			if(isRelease){
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
				return  null;
			}
			// Buffer frames compression for small frames
			byte[] compressBuffer;
			// Small frames are converted into RGB565
			byte[] convertBuffer;
			// I420 size for an icon is 1.5 bytes per pixel: a full Y plane plus two quarter-size
			// chroma planes. convertBuffer is allocated at 4 bytes per pixel.
			compressBuffer = new byte[Math.round(iconWidth * iconHeight * 3 / 2.0f)];
			convertBuffer = new byte[iconWidth * iconHeight * 4];

			// Downscales the full frame, read with frameLineSizeWidth as its width, to iconWidth
			// by iconHeight. The result is then converted to RGB565 to match cacheFrame's pixel
			// format.
			YuvUtil.compressI420(yuvArray[0], yuvArray[1], yuvArray[2],
					frameLineSizeWidth, frameHeight, compressBuffer, iconWidth, iconHeight, 0);
			YuvUtil.I420Torgb565(compressBuffer, convertBuffer, iconWidth,  iconHeight);

			ByteBuffer bb = ByteBuffer.wrap(convertBuffer);
			// copyPixelsFromBuffer reads from the buffer's current position, which wrap leaves at
			// 0.
			if (cacheFrame != null && !cacheFrame.isRecycled()) {
				synchronized (cacheFrame) {
					cacheFrame.copyPixelsFromBuffer(bb);
					canvas.drawBitmap(cacheFrame, matrix, null);
				}
			}
			matrix.postTranslate(thumbWidth, 0);
		}
		return bitmap;
	}

	/**
	 * Replacing the video source
	 */
	private void replacePlaySource(VideoPlayerBase videoSource) {
		// Rewinds the old source's grabber to frame 0 before switching away from it.
		if (previewSource != null) {
			if (previewSource.getActiveVideoGrabber() != null) {
				previewSource.getActiveVideoGrabber().setFrameNumber(0);
			}
		}
		previewSource = videoSource;
		frameWidth = previewSource.getWidth();
		frameHeight = previewSource.getHeight();
		frameLineSizeWidth = previewSource.getCurrentWidth();
		yuvArray = new byte[3][];
		int len = frameLineSizeWidth * frameHeight;
		// With a zero or negative size the planes stay null, and getThumb then returns a blank
		// bitmap.
		if (len > 0) {
			try {

				yuvArray[0] = new byte[len];
				yuvArray[1] = new byte[Math.round(len / 4.0f)];
				yuvArray[2] = new byte[Math.round(len / 4.0f)];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (cacheFrame != null && !cacheFrame.isRecycled()) {
			cacheFrame.recycle();
			cacheFrame = null;
		}

		// A 1280x720 source gives a 160x90 icon; a 120x90 source gives 15x11, which the minimum
		// raises to 20x20.
		iconWidth = frameWidth / 8;
		iconHeight = frameHeight / 8;
		if (iconWidth < 20) {
			iconWidth = 20;
		}
		if (iconHeight < 20) {
			iconHeight = 20;
		}

		cacheFrame = Bitmap.createBitmap(iconWidth, iconHeight,
				Bitmap.Config.RGB_565);
	}

	/**
	 * Every item is shown as a thumbnail
	 */
	@Override
	public int getItemViewType(int position) {
		return THUMB_HOLDER;
	}

	/**
	 * The number of views displayed
	 */
	@Override
	public int getItemCount() {
		// The count is the slot count alone; no filler items are added.
		return thumbCount ;
	}

	/**
	 * Recomputes the per-part slot counts the same way the constructor does. It does not notify
	 * the RecyclerView itself.
	 */
	public void setThumbCount(int thumbCount) {
		this.thumbCount = thumbCount;

		long musicDuration = videoProject.getTotalDuration();
		videoIcons.clear();
		for (VideoPart part : videoProject.getVideoParts()) {
			double total = part.getDuration() / musicDuration * 10.0 * thumbCount;

			total = total / 10;
			PreviewIconData iconData = new PreviewIconData();
			iconData.videoPart = part;
			iconData.frameNumber = (int) Math.round(total);
			videoIcons.add(iconData);
		}
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	/**
	 * Expected in pixels, since the constructor's dp conversion has already run.
	 */
	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	private boolean isRelease;
	/**
	 * isRelease is set first so running and queued getThumb calls stop at their next check.
	 * cacheFrame is freed under the same lock getThumb holds. shutdown lets queued jobs run, but
	 * they return null at once.
	 */
	public void release() {
		isRelease = true;
		for (ThumbHolder thumbHolder : thumbHolders) {
			if(thumbHolder.itemView instanceof ImageView){
				BitmapLoader.recycleImageView((ImageView) thumbHolder.itemView);
			}
		}
		thumbHolders.clear();

		synchronized (this) {
			if (cacheFrame != null && !cacheFrame.isRecycled()) {
				cacheFrame.recycle();
				cacheFrame = null;
			}
		}
		if(executorService != null){
			executorService.shutdown();
			executorService = null;
		}
	}

	public class PreviewIconData {
		/**
		 * Video fragment
		 */
		public VideoPart videoPart;
		/**
		 * Number of thumbnail frames allocated to this fragment
		 */
		public int frameNumber;
	}

	/**
	 * Sets the width used by both fillers; it applies to views bound after the call.
	 */
	public void setLeftMagin(int leftMagin) {
		this.leftMagin = leftMagin;
	}

}
