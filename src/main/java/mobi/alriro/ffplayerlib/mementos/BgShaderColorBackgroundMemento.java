/*
 * Keeps a gradient background's colors so a saved draft can bring it back; createBackgroundRes
 * gives only a new, empty gradient resource, and the colors are read separately through the
 * getters.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;

/**
 * Saved gradient background: its two or three colors, any of which may be null.
 */
public class BgShaderColorBackgroundMemento extends BackgroundMemento {
    /**
     * Fixed at 1 so drafts stay readable when fields are added; an added field then reads back as
     * null.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed so each color can be absent: a color that was never set reads back as null, not as 0.
     */
    private Integer startColor;
    private Integer centerColor;
    private Integer endColor;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgShaderColorImageRes();
    }

    public Integer getStartColor() {
        return startColor;
    }

    public void setStartColor(Integer startColor) {
        this.startColor = startColor;
    }

    public Integer getCenterColor() {
        return centerColor;
    }

    public void setCenterColor(Integer centerColor) {
        this.centerColor = centerColor;
    }

    public Integer getEndColor() {
        return endColor;
    }

    public void setEndColor(Integer endColor) {
        this.endColor = endColor;
    }
}
