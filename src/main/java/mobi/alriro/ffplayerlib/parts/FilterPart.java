/*
 * Time range on the timeline that carries a filter type. Both ends are inclusive, and every setter
 * keeps lengthInTime equal to end minus start. The part saves to and restores from a
 * FilterPartMemento. hashCode depends only on originalFilterType. Subclasses override
 * onTimeChanged to react to playback time.
 */
package mobi.alriro.ffplayerlib.parts;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * 滤镜剪辑段
 * <p></p>
 * 
 */
public class FilterPart implements TimeRange, ObjectOriginator, Cloneable {
	protected GPUFilterType filterType=GPUFilterType.NOFILTER;
	/**
	 * hashCode reads this field.
	 */
	private GPUFilterType originalFilterType = GPUFilterType.NOFILTER;
	protected long startTime;
	protected long endTime;
	protected double lengthInTime;
	
	public FilterPart() {}
	
	public FilterPart(GPUFilterType filterType, long startTime, long endTime) {
		super();
		this.filterType = filterType;
		originalFilterType = filterType;
		this.startTime = startTime;
		this.endTime = endTime;
		// For example, 1000 to 3000 gives a length of 2000.
		this.lengthInTime = this.endTime - this.startTime;
	}
	
	public GPUFilterType getFilterType() {
		return filterType;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}
	
	@Override
	public long getEndTime() {
		return endTime;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		this.lengthInTime = this.endTime - this.startTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		this.lengthInTime = this.endTime - this.startTime;
	}

	@Override
	public boolean contains(long time) {
		// Both ends are inclusive, so parts 1000-2000 and 2000-3000 both contain 2000; insertPart
		// uses +1 and -1 offsets to keep neighbours from sharing an edge.
		return (this.startTime <= time && time <= this.endTime);
	}
	
	/**
	 * 克隆类
	 * @return
	 */
	public FilterPart copy() {
		// Always builds a plain FilterPart, whatever the runtime class, with originalFilterType
		// taken from the current filterType.
		FilterPart ret = new FilterPart();
		ret.filterType = this.filterType;
		ret.originalFilterType = this.filterType;
		ret.startTime = this.startTime;
		ret.endTime = this.endTime;
		ret.lengthInTime = this.lengthInTime;
		return ret;
	}

	/**
	 * 当时间播改变了
	 * @param t
	 */
	public void onTimeChanged(long t) {}

	@Override
	public int hashCode() {
		// Parts that share an original type share a hash code, whatever their times.
		return this.originalFilterType.hashCode();
	}
	
	@Override
	public ObjectMemento createMemento() {
		return toMemento();
	}

	public FilterPartMemento toMemento() {
		FilterPartMemento mememto = new FilterPartMemento();
		mememto.setStartTime(this.startTime);
		mememto.setEndTime(this.endTime);
		mememto.setLengthInTime(this.lengthInTime);
		mememto.setFilterType(this.filterType);
		mememto.setOriFilterType(this.originalFilterType);
		return mememto;
	}

	@Override
	public void restoreFromMemento(ObjectMemento m) {
		// Other memento types are ignored and leave the part unchanged.
		if (m instanceof FilterPartMemento) {
			FilterPartMemento mato = (FilterPartMemento)m;
			//当前滤镜
			this.startTime = mato.getStartTime();
			this.endTime = mato.getEndTime();
			this.lengthInTime = mato.getLengthInTime();
			this.filterType = mato.getFilterType();
			this.originalFilterType = mato.getOriFilterType();
		}
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}

	/**
	 * A shallow copy of the same class, so that a piece of a split part keeps its filter items,
	 * its own filter and its points.
	 */
	@Override
	public Object clone() {
		try {
			// The class implements Cloneable, so Object.clone succeeds; copy is only the fallback
			// from the catch.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return copy();
		}
	}
}
