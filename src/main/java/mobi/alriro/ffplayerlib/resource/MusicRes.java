/*
 * Serializable description of a music clip: its name, author, local, assets and remote paths,
 * total length, selected start-end range, display widths and download state. It can load its icon
 * and copy itself. getMusicTime derives the selected length from the range, and clone copies only
 * identity, paths and range.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import java.io.Serializable;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;

public class MusicRes extends WBRes implements Serializable {
	private float musicWidth;
	/**
	 * startTime and endTime bound the selected part of the track. No ordering between them is
	 * enforced here.
	 */
	private long startTime;
	private long endTime;
	private long musicTotalTime;
	private String musicName;
	private String musicAuthor;
	/**
	 * Local file path of the track. It is kept apart from musicAssetsPath, and clone copies both.
	 */
	private String musicNativePath;
	private String musicId;
	private String musicAssetsPath;

	/**
	 * Remote locations of the track and its image. They are plain strings and aren't checked or
	 * resolved here.
	 */
	private String urLPath;
	private String ImgURL;
	/**
	 * Set from outside while a download runs. No range is enforced on it here.
	 */
	private int downloadProgress;
	private boolean isDownloadIng;
	private boolean isFinsh;//是否下载完成


	private float mValidWidthScale;


	public float getmValidWidthScale() {
		return mValidWidthScale;
	}

	public void setmValidWidthScale(float mValidWidthScale) {
		this.mValidWidthScale = mValidWidthScale;
	}

	public float getMusicWidth() {
		return musicWidth;
	}

	public void setMusicWidth(float musicWidth) {
		this.musicWidth = musicWidth;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getMusicNativePath() {
		return musicNativePath;
	}

	public void setMusicNativePath(String musicNativePath) {
		this.musicNativePath = musicNativePath;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicAuthor() {
		return musicAuthor;
	}

	public void setMusicAuthor(String musicAuthor) {
		this.musicAuthor = musicAuthor;
	}

	public long getMusicTotalTime() {
		return musicTotalTime;
	}

	/**
	 * Returns end minus start. For example, 5000 and 20000 give 15000; an end before the start
	 * gives a negative length.
	 */
	public long getMusicTime() {
		return endTime - startTime;
	}

	public void setMusicTotalTime(long musicTotalTime) {
		this.musicTotalTime = musicTotalTime;
	}


	public String getMusicAssetsPath() {
		return musicAssetsPath;
	}

	public void setMusicAssetsPath(String musicAssetsPath) {
		this.musicAssetsPath = musicAssetsPath;
	}

	@Override
	public Bitmap getIconBitmap() {
		Bitmap bmp = null;
		// Needs an icon file name or a resource id other than -1. Location types other than RES
		// and ASSERT return null.
		if (iconFileName != null || iconID != -1) {
			if (iconType == LocationType.RES) {
				bmp = BitmapLoader.getImageFromResource(getResources(), iconID);
			} else if (iconType == LocationType.ASSERT) {
				// Low-end phones decode asset icons with sample 2, so a 120x120 icon becomes
				// 60x60.
				if (PlayerSettings.isLowPhone) {
					bmp = BitmapLoader.getSampledImageFromAssets(getResources(), iconFileName, 2);
				} else {
					bmp = BitmapLoader.getImageFromAssets(getResources(), iconFileName);
				}
			}
		}
		return bmp;
	}

	@Override
	public MusicRes clone() {
		MusicRes musicRes = new MusicRes();
		musicRes.musicName = musicName;
		musicRes.musicAuthor = musicAuthor;
		musicRes.musicTotalTime = musicTotalTime;

		musicRes.musicNativePath = musicNativePath;

		musicRes.startTime = startTime;
		musicRes.endTime = endTime;
		musicRes.musicAssetsPath = musicAssetsPath;
		return musicRes;

	}

	/**
	 * isDownloadIng, downloadProgress and isFinsh are plain flags that callers set. Nothing in
	 * this class updates them.
	 */
	public boolean isDownloadIng() {
		return isDownloadIng;
	}

	public void setDownloadIng(boolean downloadIng) {
		isDownloadIng = downloadIng;
	}

	public String getUrLPath() {
		return urLPath;
	}

	public void setUrLPath(String urLPath) {
		this.urLPath = urLPath;
	}

	public String getImgURL() {
		return ImgURL;
	}

	public void setImgURL(String imgURL) {
		ImgURL = imgURL;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public boolean isFinsh() {
		return isFinsh;
	}

	public void setFinsh(boolean finsh) {
		isFinsh = finsh;
	}

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}
}
