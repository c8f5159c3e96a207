/*
 * Saves and restores only the background's name through a BlurBackgroundMemento, because the
 * blurred picture is taken from the live frame and leaves no further state to keep.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BlurBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Background made from the video frame itself, scaled up and blurred by the player.
 */
public class BlurBackgroundRes extends BackgroundRes {

    @Override
    public ObjectMemento createMemento() {
        BlurBackgroundMemento memento = new BlurBackgroundMemento();
        memento.setName(getName());
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // A memento of any other type is ignored, so the name stays as it was.
        if (memento instanceof BlurBackgroundMemento) {
            setName(((BlurBackgroundMemento) memento).getName());
        }
    }

    @Override
    public long getOriginatorMark() {
        // Every blur background returns the same mark, 0.
        return 0;
    }
}
