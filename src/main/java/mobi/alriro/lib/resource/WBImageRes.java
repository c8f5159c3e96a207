package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

/**
 * A material that has a full image besides its icon.
 */
public class WBImageRes extends WBRes {

    /** How the image fills its target: scaled to it. */
    public enum FitType {
        SCALE
    }

    protected String imageFileName;
    protected LocationType imageType;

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
        return FitType.SCALE;
    }

    public Bitmap getLocalImageBitmap() {
        return decodeBitmap(imageType, imageFileName);
    }
}
