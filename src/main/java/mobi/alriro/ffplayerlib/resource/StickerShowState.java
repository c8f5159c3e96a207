package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;

/**
 * One key position of a sticker: from startTime on, the sticker is drawn with matrix. first marks
 * the position the sticker was placed at.
 */
public class StickerShowState {
    public long startTime;
    public Matrix matrix;
    public boolean first;

    public StickerShowStateMemento createMemento() {
        StickerShowStateMemento memento = new StickerShowStateMemento();
        memento.setStartTime(startTime);
        memento.setFirst(first);
        float[] values = new float[9];
        matrix.getValues(values);
        memento.setMatrixValues(values);
        return memento;
    }

    public void restoreFromMemento(StickerShowStateMemento memento) {
        startTime = memento.getStartTime();
        first = memento.isFirst();
        matrix = new Matrix();
        matrix.setValues(memento.getMatrixValues());
    }
}
