/*
 * Describes a transition resource that carries a transition type and the path of its
 * selected-state icon. Equality and hash go by transition type only, so two resources with the
 * same type, including both null, are equal whatever their other fields hold.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.core.TransitionOriginator.TransitionType;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;

/**
 * 转场属性
 */
public class TransRes extends WBRes {
	private TransitionType videoTransType;
	private String selectedIconPath;

	public TransitionType getVideoTransType() {
		return videoTransType;
	}

	public void setVideoTransType(TransitionType videoTransType) {
		this.videoTransType = videoTransType;
	}

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    /**
     * 获得选中的Bitmap
     */
    public Bitmap getSelectedIcon() {
        // Loads the icon from the resources on every call; it is null when no path is set.
        return (selectedIconPath == null) ? null : BitmapLoader.loadBitmap(getResources(), selectedIconPath);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof TransRes) && (this.videoTransType == ((TransRes) o).getVideoTransType());
    }

    @Override
    public int hashCode() {
        return (videoTransType == null) ? 0 : videoTransType.hashCode();
    }
}
