/*
 * Keeps a single-color background for a saved draft; createBackgroundRes gives a new, empty color
 * resource, and the color itself is read through getColor.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

/**
 * Saved single-color background.
 */
public class ColorBackgroundMemento extends BackgroundMemento {
    private static final long serialVersionUID = 1L;
    private int color;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new ColorBackgroundRes();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
