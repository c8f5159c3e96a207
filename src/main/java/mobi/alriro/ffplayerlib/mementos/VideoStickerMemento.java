package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;

/**
 * Saved state of a sticker: its image source, time range, canvas size and key positions. Each
 * kind of sticker has its own memento, which builds the matching sticker on restore.
 */
public abstract class VideoStickerMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    protected WBRes.LocationType imageType;
    protected String srcFilePath;
    private long startTime;
    private long endTime;
    private int canvasWidth;
    private int canvasHeight;
    private VideoSticker.TouchType touchType;
    private List<StickerShowStateMemento> locationMementos = new ArrayList<>();

    /**
     * A new sticker of the saved kind, or null when its image can no longer be loaded.
     * restoreFromMemento fills in the rest.
     */
    public abstract VideoSticker createVideoSticker();

    public void addLocationMemento(StickerShowStateMemento memento) {
        locationMementos.add(memento);
    }

    public List<StickerShowStateMemento> getLocationMementos() {
        return locationMementos;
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

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public VideoSticker.TouchType getTouchType() {
        return touchType;
    }

    public void setTouchType(VideoSticker.TouchType touchType) {
        this.touchType = touchType;
    }

    public WBRes.LocationType getImageType() {
        return imageType;
    }

    public void setImageType(WBRes.LocationType imageType) {
        this.imageType = imageType;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }
}
