package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved key position of a sticker: its time, whether it is the first one, and the nine values
 * of its matrix.
 */
public class StickerShowStateMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    private long startTime;
    private boolean first;
    private float[] matrixValues;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public float[] getMatrixValues() {
        return matrixValues;
    }

    public void setMatrixValues(float[] matrixValues) {
        this.matrixValues = matrixValues;
    }
}
