/*
 * Holds a clip's transition for a draft: how long it lasts, its kind, and two icon paths.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.TransitionOriginator.TransitionType;

/**
 * Saved state of a clip's head transition.
 */
public class VideoTransitionMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    private long duration;
    private String iconPath;
    private String selectIconPath;
    /**
     * A nested enum of TransitionOriginator written by name, so renaming its constants breaks
     * reading older drafts.
     */
    private TransitionType videoTransType;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getSelectIconPath() {
        return selectIconPath;
    }

    public void setSelectIconPath(String selectIconPath) {
        this.selectIconPath = selectIconPath;
    }

    public TransitionType getVideoTransType() {
        return videoTransType;
    }

    public void setVideoTransType(TransitionType videoTransType) {
        this.videoTransType = videoTransType;
    }
}
