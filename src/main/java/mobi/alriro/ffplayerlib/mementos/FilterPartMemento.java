/*
 * Holds the timing and filters of one timed filter part, so the part can be written into a draft
 * and set back later. The spotlight and flicker mementos extend it with their own fields.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Saved state of a timed filter part.
 */
public class FilterPartMemento extends ObjectMemento {
    private static final long serialVersionUID = 1L;
    private long startTime;
    private long endTime;
    /**
     * A double, while the start and end are longs, so a fractional length is kept as it is.
     */
    private double lengthInTime;
    /**
     * Kept apart from oriFilterType so both filters survive a save. Each is an enum written by
     * name, so renaming a constant stops older drafts from reading back.
     */
    private GPUFilterType filterType;
    private GPUFilterType oriFilterType;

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

    public double getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(double lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public GPUFilterType getOriFilterType() {
        return oriFilterType;
    }

    public void setOriFilterType(GPUFilterType oriFilterType) {
        this.oriFilterType = oriFilterType;
    }
}
