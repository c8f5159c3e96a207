package mobi.alriro.ffplayerlib.mementos;

/**
 * An object whose state can be saved to a memento and brought back from one.
 */
public interface ObjectOriginator {
    ObjectMemento createMemento();

    void restoreFromMemento(ObjectMemento memento);

    /**
     * Identifies the object across saves, so a memento can be matched to the object it came from.
     */
    long getOriginatorMark();
}
