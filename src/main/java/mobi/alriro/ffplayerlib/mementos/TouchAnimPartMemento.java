/*
 * Holds a touch animation part for a draft: its canvas and screen sizes, its time range and
 * duration, its kind of animation and every recorded touch.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.TouchData;

/**
 * Saved state of a touch animation part. The touches are kept so restoring replays them.
 */
public class TouchAnimPartMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    /**
     * Floats, unlike the int canvas size of a sticker memento, so fractional sizes come back
     * exactly.
     */
    private float canvasWidth;
    private float canvasHeight;
    private long duration;
    private long startTime;
    private long endTime;
    private float screenWidth;
    /**
     * Stored as given, with no copy, so touches added to that list before the memento is written
     * end up in the draft. Each TouchData must be Serializable, or writing the draft fails.
     */
    private List<TouchData> touchDataList;
    private long lastAddTime;
    /**
     * An enum written by name, so renaming its constants breaks reading drafts that were written
     * before the rename.
     */
    private TouchStickerAnimType touchStickerAnimType;

    public float getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(float canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public float getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public void setScreenWidth(float screenWidth) {
        this.screenWidth = screenWidth;
    }

    public List<TouchData> getTouchDataList() {
        return touchDataList;
    }

    public void setTouchDataList(List<TouchData> touchDataList) {
        this.touchDataList = touchDataList;
    }

    public long getLastAddTime() {
        return lastAddTime;
    }

    public void setLastAddTime(long lastAddTime) {
        this.lastAddTime = lastAddTime;
    }

    public TouchStickerAnimType getTouchStickerAnimType() {
        return touchStickerAnimType;
    }

    public void setTouchStickerAnimType(TouchStickerAnimType touchStickerAnimType) {
        this.touchStickerAnimType = touchStickerAnimType;
    }
}
