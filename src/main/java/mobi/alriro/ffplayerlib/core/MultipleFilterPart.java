/*
 * Cycles through a sequence of GPU filters as playback time advances, holding each one for its own
 * duration before the next takes over. onTimeChanged measures the time since the cycle began
 * against the running sum of item durations and restarts the cycle once that sum is passed. The
 * item list and the filter the part was built with are saved and restored through
 * MultipleFilterPartMemento.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FilterItem;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class MultipleFilterPart extends FilterPart {

    private GPUFilterType flickerType;
    private List<FilterItem> filterItems;

    /**
     * Time at which the current cycle started; -1 means no cycle yet, so the first call measures
     * the elapsed time as time + 1.
     */
    private long lastTime=-1;

    /**
     * Leaves filterItems null, so restoreFromMemento must supply the list before items are added
     * or time changes.
     */
    public MultipleFilterPart() {
    }

    public MultipleFilterPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);
        flickerType = filterType;
        filterItems = new ArrayList<>();
    }

    @Override
    public void onTimeChanged(long time) {

        long _time = time - lastTime;
        if(_time < 0){
            lastTime = time;
        }
        boolean isHave = false;

        long timeNow = 0;
        // Example: items of 100 and 200 with an elapsed time of 150 give running sums of 100 and
        // then 300, so the second item's filter is chosen; an elapsed time of 300 or more matches
        // no item.
        for (FilterItem item : filterItems) {
            timeNow += item.time;
            if (_time < timeNow) {
                filterType = item.filterType;
                isHave = true;
                break;
            }
        }
        // Restarts the cycle at this time; with an empty item list this runs on every call and
        // filterType is left unchanged.
        if(!isHave){
            lastTime = time;
        }
    }

    public void addFilterItem(GPUFilterType filterType, long time) {
        FilterItem filterItem = new FilterItem(filterType, time);
        filterItems.add(filterItem);
    }


    public MultipleFilterPartMemento toMultipleMemento() {
        MultipleFilterPartMemento memento = new MultipleFilterPartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setLengthInTime(lengthInTime);
        memento.setFilterType(filterType);
        memento.setFlickerType(flickerType);
        memento.setFilterItemList(filterItems);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof MultipleFilterPartMemento) {
            MultipleFilterPartMemento momento = (MultipleFilterPartMemento) memento;
            this.startTime = momento.getStartTime();
            this.endTime = momento.getEndTime();
            this.filterType = momento.getFilterType();
            this.lengthInTime = momento.getLengthInTime();
            this.flickerType = momento.getFlickerType();
            this.filterItems = momento.getFilterItemList();
        }
    }

    @Override
    public FilterPartMemento toMemento() {
        return toMultipleMemento();
    }

    @Override
    public ObjectMemento createMemento() {
        return toMultipleMemento();
    }

}
