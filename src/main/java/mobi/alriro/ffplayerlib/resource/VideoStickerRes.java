/*
 * Image resource for a video sticker, adding a group name and a display width. getIconBitmap
 * decodes resource or asset icons, using a larger sampling value for assets on low-end phones, and
 * getDiyIconBitmap decodes cached icon files from disk.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * 视频贴图
 *
 */
public class VideoStickerRes extends WBImageRes {
    /** 显示宽度 **/
    private int showWidth;
	private String groupName;

	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getShowWidth() {
		return showWidth;
	}

	public void setShowWidth(int showWidth) {
		this.showWidth = showWidth;
	}

	@Override
	public Bitmap getIconBitmap() {
		Bitmap tempBmp = null;
		// Returns null with no icon name and id -1, and also for any icon type other than RES or
		// ASSERT.
		if (iconFileName == null && iconID == -1) {
		    return tempBmp;
		}

		if (iconType == WBRes.LocationType.RES) {
		    tempBmp = BitmapLoader.decodeResource(getResources(), iconID);
		} else if (iconType == WBRes.LocationType.ASSERT) {
			// Passes 4 on low-end phones and 2 on others.
			int iSimple = PlayerSettings.isLowPhone ? 4 : 2;
			tempBmp = BitmapLoader.decodeAsset(getResources(), iconFileName, iSimple);
		}
		return tempBmp;
	}

	public Bitmap getDiyIconBitmap() {
		Bitmap tempBmp = null;

		// Only CACHE icons are read, from getIconFileName with inSampleSize 3; inJustDecodeBounds
		// is false again before decoding, so pixels are loaded. Other types return null.
		if (iconType == WBRes.LocationType.CACHE) {
		    BitmapFactory.Options opts = new  BitmapFactory.Options();
		    opts.inJustDecodeBounds = true;
			opts.inSampleSize = 3;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
		    opts.inJustDecodeBounds = false;
			tempBmp = BitmapFactory.decodeFile(getIconFileName(), opts);
		}
		return tempBmp;
	}

}
