package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/**
 * Saved state of one originator. Drafts write mementos with Java serialization.
 */
public abstract class ObjectMemento implements Serializable {
    private static final long serialVersionUID = 1L;
    private long originatorMark;

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }

    /**
     * True when this memento was taken from the given object, told by its originator mark.
     */
    public boolean contains(ObjectOriginator originator) {
        return originator != null && originator.getOriginatorMark() == originatorMark;
    }
}
