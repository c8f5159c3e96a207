/*
 * Plays a single still image as if it were a video. reloadImage decodes the image, crops it to
 * multiples of 16, and stores it as YUV in YuvFileCache under a key built from its URI. Each
 * pushVideoFrame lazily reloads that frame from the cache and copies it out, either as I420 planes
 * or as RGB565, so every frame shows the same picture. Seeks succeed without doing anything.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import com.libyuv.util.YuvUtil;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.image.BitmapLoader;
import mobi.alriro.ffplayerlib.image.YuvFileCache;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class StillImagePlayer extends VideoPlayerBase {

	private String sourcePath;
	private float aspectRatio2;
	private int width2;
	private int height2;
	private String cachedKey;
	private double frameRate = 25;
	/**
	 * In-memory I420 copy of the image. It is null until the first push after reloadImage or
	 * release, and it is also the lock held while planes are copied.
	 */
	private byte[] yuvFrame;

	@Override
	public void openVideo(String path) {
		sourcePath = path;
		prepared = true;
		reloadImage();
	}

	@Override
	public synchronized void pushVideoFrame(byte[][] data) {

		// The size stored with the YUV file overwrites width2 and height2, so they describe the
		// buffer just loaded.
		if (yuvFrame == null) {
			Point size = new Point();
			yuvFrame = YuvFileCache.loadYuv(cachedKey, size);
			width2 = size.x;
			height2 = size.y;
		}
		if (data != null
				&& data[0] != null && data[1] != null && data[2] != null
				&& yuvFrame != null
				&& yuvFrame.length >= width2 * height2 * 3 / 2) {
			synchronized (yuvFrame) {
				// For a 992x736 image the Y plane is 730112 bytes, and U and V are each a quarter
				// of that, 182528, stored one after another in the order Y, U, V.
				int yPlaneLength = width2 * height2;
				int uvPlaneLength = (int) (yPlaneLength / 4f);
				if (yuvFrame != null
						&& data[0].length >= yPlaneLength)
					System.arraycopy(yuvFrame, 0, data[0], 0, yPlaneLength);
				if (yuvFrame != null
						&& data[1].length >= uvPlaneLength)
					System.arraycopy(yuvFrame, yPlaneLength, data[1], 0,
							uvPlaneLength);
				if (yuvFrame != null
						&& data[2].length >= uvPlaneLength)
					System.arraycopy(yuvFrame, yPlaneLength + uvPlaneLength, data[2],
							0, uvPlaneLength);

			}
		}
	}

	@Override
	public synchronized void pushVideoFrame(byte[] data) {

		if (yuvFrame == null) {
			Point size = new Point();
			yuvFrame = YuvFileCache.loadYuv(cachedKey, size);
			width2 = size.x;
			height2 = size.y;
		}
		// RGB565 takes two bytes per pixel, so the target must hold at least width2*height2*2
		// bytes.
		if (data != null && yuvFrame != null
				&& data.length >= width2 * height2 * 2) {
			YuvUtil.I420Torgb565(yuvFrame, data, width2, height2);
			Log.i("MyData", "I420Torgb565 read");
		}
	}

	@Override
	public synchronized int getWidth() {
		return width2;
	}

	@Override
	public synchronized int getHeight() {
		return height2;
	}

	@Override
	public int getCurrentWidth() {
		return width2;
	}

	@Override
	public double getFrameDuration() {
		return frameRate;
	}

	@Override
	public float getFps() {
		return 40;
	}

	/**
	 * The entry under the previous key is dropped before decoding. prepared is set true even when
	 * no bitmap loads, and the old sizes are then kept.
	 */
	public synchronized void reloadImage() {
		YuvFileCache.removeYuv(cachedKey);
		int size = getTargetSize();
		Uri uri = Uri.parse(sourcePath);
		Bitmap bmp = BitmapLoader.loadBitmap(
				PlayerSettings.context, uri, size);
		if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// 宽高调整为16的倍数
			if (width % 16 > 0)
				width = width / 16 * 16;
			if (height % 16 > 0)
				height = height / 16 * 16;
			if (height > 0 && width > 0) {
				// Drawing the full bitmap at 0,0 onto this smaller canvas cuts off the right and
				// bottom edges, so a 1000x750 image becomes 992x736.
				Bitmap bmp2 = Bitmap.createBitmap(width, height,
						Bitmap.Config.RGB_565);
				Canvas cs = new Canvas(bmp2);
				cs.drawBitmap(bmp, 0, 0, null);
				if (!bmp.isRecycled())
					bmp.recycle();
				// The cache key is the URI's tail, from the last '/' onward, plus a hash of the whole URI.
				String name = uri.toString();
				if (name != null && name.length() > 1) {
					int idx = name.lastIndexOf("/");
					name = name.substring(idx < 0 ? 0 : idx, name.length())
							+ "_" + Integer.toHexString(uri.toString().hashCode());
				} else {
					name = String.valueOf(bmp2.hashCode());
				}

				YuvFileCache.saveYuv(name, bmp2);
				this.width = bmp2.getWidth();
				this.height = bmp2.getHeight();
				width2 = this.width;
				height2 = this.height;
				aspectRatio2 = bmp2.getWidth() * 1f / bmp2.getHeight();
				cachedKey = name;
				aspectRatio = aspectRatio2;
				// Drops the old in-memory frame so the next push loads the newly saved one.
				release();
			}
		}
		prepared = true;
	}

	/**
	 * Picks the size passed to BitmapLoader: 800 when the screen is wider than 960 pixels,
	 * otherwise 720.
	 */
	public int getTargetSize() {
		int size = 720;
		if (DisplayUtil.getScreenWidth(PlayerSettings.context) > 960) {
			size = 800;
			if (DisplayUtil.getScreenWidth(PlayerSettings.context) <= 720) {
				size = 640;
			} else if (DisplayUtil.getScreenWidth(PlayerSettings.context) <= 640) {
				size = 540;
			} else if (DisplayUtil.getScreenWidth(PlayerSettings.context) <= 540) {
				size = 480;
			} else if (DisplayUtil.getScreenWidth(PlayerSettings.context) <= 540) {
				size = 320;
			}
		} else {
			size = 720;
		}
		return size;
	}

	@Override
	public void release() {
		yuvFrame = null;
	}

	/**
	 * The image is the same at every index, so seeks report success without moving anything.
	 */
	@Override
	public synchronized boolean seekVideoFrame(int frameIndex) {
		return true;
	}

	@Override
	public synchronized boolean seekAudioFrame(int frameIndex) {
		return true;
	}

	@Override
	public synchronized void decodeNextFrame() {
	}

	@Override
	public void setAudioSource(AudioPlayer audioSource) {
	}

	@Override
	public String getPath() {
		return sourcePath;
	}

	@Override
	public int getAudioFrameCount() {
		return -1;
	}
}
