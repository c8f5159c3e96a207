package mobi.alriro.ffplayerlib.touchsticker;

import java.io.Serializable;

/**
 * One recorded touch of a touch animation: where and when. Saved in the part's memento.
 */
public class TouchData implements Serializable {
    private static final long serialVersionUID = 1L;
    public float x, y;
    public long time;
}
