/*
 * Holds one audio part, for saving and restoring: the path of its audio file, the start and end
 * times taken from it, and its length in samples. Every field is plain data, set and read without
 * checks.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of an audio part: the audio file and the range taken from it.
 */
public class AudioPartMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    private String auidoPath;
    private long startTime;
    private long endTime;
    /**
     * Stored apart from startTime and endTime and never derived from them, so whoever sets these
     * fields keeps them consistent.
     */
    private int samplesLength;

    public String getAuidoPath() {
        return auidoPath;
    }

    public void setAuidoPath(String auidoPath) {
        this.auidoPath = auidoPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSamplesLength() {
        return samplesLength;
    }

    public void setSamplesLength(int samplesLength) {
        this.samplesLength = samplesLength;
    }
}
