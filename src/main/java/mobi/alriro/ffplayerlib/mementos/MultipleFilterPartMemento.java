package mobi.alriro.ffplayerlib.mementos;

import java.util.List;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Saved state of a flicker filter part: its flicker type and the list of steps it cycles.
 */
public class MultipleFilterPartMemento extends FilterPartMemento {
    private static final long serialVersionUID = 1L;
    private GPUFilterType flickerType;
    private List<FilterItem> filterItemList;

    public GPUFilterType getFlickerType() {
        return flickerType;
    }

    public void setFlickerType(GPUFilterType flickerType) {
        this.flickerType = flickerType;
    }

    public List<FilterItem> getFilterItemList() {
        return filterItemList;
    }

    public void setFilterItemList(List<FilterItem> filterItemList) {
        this.filterItemList = filterItemList;
    }
}
