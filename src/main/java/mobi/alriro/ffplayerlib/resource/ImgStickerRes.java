/*
 * Image sticker resource that loads its icon and full image from a resource id, an asset or a
 * cache file path, decoding at reduced size on phones flagged low-end. It also stores an add time.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;

public class ImgStickerRes extends VideoStickerRes {
	private long addTime;

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	@Override
	public Bitmap getIconBitmap() {
		// Icons are always decoded at reduced size: sample 2 normally and 4 on low-end phones. A
		// 400x400 asset becomes 200x200 or 100x100.
		int sample = 2;
		if (PlayerSettings.isLowPhone) {
			sample = 4;
		}
		Bitmap bmp = BitmapLoader.getSampledImageFromAssets(getResources(), getImageFileName(), sample);
		return bmp;
	}

	@Override
	public Bitmap getLocalImageBitmap() {
		// A null imageType gives null. RES loads by iconID, and any location type not handled here
		// falls through to the base class.
		if (imageType == null) {
			return null;
		}
		if (imageType == WBRes.LocationType.RES) {
			Bitmap bmp = BitmapLoader.getImageFromResource(getResources(), iconID);
			return bmp;
		} else if (imageType == WBRes.LocationType.ASSERT) {
			Bitmap bmp;
			if (PlayerSettings.isLowPhone) {
				bmp = BitmapLoader.getSampledImageFromAssets(getResources(), imageFileName, 2);
			} else {
				bmp = BitmapLoader.getImageFromAssets(getResources(), imageFileName);
			}
			return bmp;
		} else if (imageType == WBRes.LocationType.CACHE) {
			// CACHE treats imageFileName as a file-system path, and the decode yields null if the
			// file can't be read.
			return BitmapFactory.decodeFile(imageFileName);
		} else {
			return super.getLocalImageBitmap();
		}
	}

	@Override
	public Bitmap getDiyIconBitmap() {
		Bitmap bmp = null;
		if (imageType == WBRes.LocationType.CACHE) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds is set true and then false before decoding, so pixels are really
			// decoded. The decoder rounds sample size 12 down to 8, giving one eighth of the width
			// and height. Only the CACHE type yields a bitmap; every other type returns null.
			options.inJustDecodeBounds = true;
			options.inSampleSize = 12;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(getIconFileName(), options);
		}
		return bmp;
	}
}
