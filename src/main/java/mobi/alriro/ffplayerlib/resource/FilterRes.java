/*
 * Holds a filter's type code, color, file paths and GPU filter type, and loads its icon bitmap
 * either from a resource id or from an asset file.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

public class FilterRes extends WBRes {
	private int filterType;
	private int color;
	private String[] filterPaths;
	private GPUFilterType gpuFilterType;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public String[] getFilterPaths() {
		return filterPaths;
	}

	public void setFilterPaths(String[] filterPaths) {
		this.filterPaths = filterPaths;
	}

	public GPUFilterType getGpuFilterType() {
		return gpuFilterType;
	}

	public void setGpuFilterType(GPUFilterType gpuFilterType) {
		this.gpuFilterType = gpuFilterType;
	}

	@Override
	public Bitmap getIconBitmap() {
		Bitmap bmp = null;
		// An icon file name or a resource id other than -1 is required. Without one, or when the
		// icon location is neither RES nor ASSERT, the result is null.
		if (iconFileName != null || iconID != -1) {
			if (iconType == LocationType.RES) {
				bmp = BitmapLoader.getImageFromResource(getResources(), iconID);
			} else if (iconType == LocationType.ASSERT) {
				// On phones flagged low-end the asset is decoded with sample size 2, half its
				// width and height. For example, a 200x200 icon becomes 100x100.
				if (PlayerSettings.isLowPhone) {
					bmp = BitmapLoader.getSampledImageFromAssets(getResources(), iconFileName, 2);
				} else {
					bmp = BitmapLoader.getImageFromAssets(getResources(), iconFileName);
				}
			}
		}
		return bmp;
	}

}
