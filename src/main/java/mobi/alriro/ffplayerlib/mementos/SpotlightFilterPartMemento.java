package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of a spotlight filter part: the filter part's fields plus its frame interval.
 */
public class SpotlightFilterPartMemento extends FilterPartMemento {
    private static final long serialVersionUID = 1L;
    private long intervalTime;

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }
}
