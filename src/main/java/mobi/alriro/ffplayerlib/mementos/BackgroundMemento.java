package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * Saved state of the project background. Each kind of background has its own memento, which
 * builds the matching resource on restore.
 */
public abstract class BackgroundMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    private String name;
    private WBImageRes.FitType fitType;
    private WBRes.LocationType imageType;
    private String imageFileName;

    /**
     * A new, empty resource of the saved kind; restoreFromMemento fills it.
     */
    public abstract BackgroundRes createBackgroundRes();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFitType(WBImageRes.FitType fitType) {
        this.fitType = fitType;
    }

    public WBRes.LocationType getImageType() {
        return imageType;
    }

    public void setImageType(WBRes.LocationType imageType) {
        this.imageType = imageType;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }
}
