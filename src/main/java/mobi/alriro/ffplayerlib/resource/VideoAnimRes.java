/*
 * Describes an animation resource that names a VideoAnimBuilder class and the path of a
 * selected-state icon, which is loaded on each request.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.anim.VideoAnimBuilder;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;

/**
 * 动画资源
 */
public class VideoAnimRes extends WBRes {
	private Class<? extends VideoAnimBuilder> animClass;
    private String selectedIconPath;

    public Class<? extends VideoAnimBuilder> getAnimClass() {
        return animClass;
    }

    public void setAnimClass(Class<? extends VideoAnimBuilder> animClass) {
        this.animClass = animClass;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    /**
     * 获得选中的Bitmap
     */
    public Bitmap getSelectedIcon() {
        return (selectedIconPath == null) ? null : BitmapLoader.loadBitmap(getResources(), selectedIconPath);
    }

    /**
     * Two resources are equal when they hold the same non-null class; with a null class, only the
     * same instance counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o == animClass
                || (o instanceof VideoAnimRes && animClass != null && animClass == ((VideoAnimRes) o).animClass);
    }

    /**
     * Resources holding the same class hash alike; without a class, the superclass hash is used.
     */
    @Override
    public int hashCode() {
        return animClass == null ? super.hashCode() : animClass.hashCode();
    }
}
