/*
 * Keeps the color as a packed int and round-trips it with the name through a
 * ColorBackgroundMemento. With no setter shown, restoring a memento is the only way the color
 * leaves its default of 0.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.ColorBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Background of one plain color.
 */
public class ColorBackgroundRes extends BackgroundRes {
    private int color;

    public int getColor() {
        return color;
    }

    @Override
    public ObjectMemento createMemento() {
        ColorBackgroundMemento memento = new ColorBackgroundMemento();
        memento.setName(getName());
        memento.setColor(color);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored, so neither the name nor the color changes.
        if (memento instanceof ColorBackgroundMemento) {
            setName(((ColorBackgroundMemento) memento).getName());
            color = ((ColorBackgroundMemento) memento).getColor();
        }
    }

    @Override
    public long getOriginatorMark() {
        // The mark is 0 whatever the color is.
        return 0;
    }
}
