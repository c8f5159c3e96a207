package mobi.alriro.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * A material that has a full image besides its icon.
 */
public class WBImageRes extends WBRes {

    /** How the image fills its target: scaled to it, or repeated over it. */
    public enum FitType {
        SCALE, TILE
    }

    protected String imageFileName;
    protected LocationType imageType;
    private FitType fitType = FitType.SCALE;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public FitType getFitType() {
        return fitType;
    }

    /** RES decodes iconID, ASSERT the assets file and CACHE the file path; otherwise null. */
    public Bitmap getLocalImageBitmap() {
        if (imageType == LocationType.RES) {
            return BitmapLoader.decodeResource(getResources(), iconID);
        } else if (imageType == LocationType.ASSERT) {
            return BitmapLoader.load(getResources(), imageFileName);
        } else if (imageType == LocationType.CACHE) {
            return BitmapFactory.decodeFile(imageFileName);
        }
        return null;
    }
}
