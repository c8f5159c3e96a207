/*
 * Holds one loaded bitmap, its width-to-height ratio and three fixed placement ratios for callers
 * to scale against. Loading a new image, or calling recycle, frees the previous bitmap first.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import mobi.alriro.lib.bitmap.BitmapUtil;

public class BitmapHolder {

	private Bitmap bitmap;
	private final float widthRatio = 0.20555556f;
	private final float offsetXRatio = 0.041666666666666664f;
	private final float offsetYRatio = 0.0125f;

	private float aspectRatio = 1;

	public BitmapHolder() {

	}

	public void loadBitmap(Resources res, String path) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = BitmapUtil.loadBitmap(res, path);
		// For example, a 400x200 bitmap gives 2.0. aspectRatio keeps its last value after recycle.
		aspectRatio = bitmap.getWidth() * 1f / bitmap.getHeight();
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getWidthRatio() {
		return widthRatio;
	}

	public float getOffsetXRatio() {
		return offsetXRatio;
	}

	public float getOffsetYRatio() {
		return offsetYRatio;
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

}
