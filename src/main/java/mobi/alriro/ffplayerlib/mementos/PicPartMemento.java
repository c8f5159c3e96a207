/*
 * Holds one slideshow picture's length, wait time, scale and orientation for a draft, together
 * with the uri it is loaded from again.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of a picture in a slideshow. The picture is found again through its uri.
 */
public class PicPartMemento extends ObjectMemento {
    /**
     * Fixed at 1 so the serialized form stays readable as long as fields are only added.
     */
    private static final long serialVersionUID = 1L;
    private String bmpName;
    private long lengthInTime;
    private double frameWaitTime;
    private float scale;
    /**
     * A whole-number turn, kept next to mirror and flip so the three orientation settings come
     * back together.
     */
    private int rotate;
    private boolean mirror;
    private boolean flip;
    /**
     * Null until setUri is called, and a memento without it has no way to locate its picture.
     */
    private String uri;

    public void setBmpName(String bmpName) {
        this.bmpName = bmpName;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
