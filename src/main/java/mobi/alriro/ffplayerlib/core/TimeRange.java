package mobi.alriro.ffplayerlib.core;

/**
 * Basic time range interface.
 */
public abstract interface TimeRange {


	/**
	 * Returns the start time of the item
	 */
	abstract long getStartTime();	
	
	/**
	 * Returns the end time of the item
	 */
	abstract long getEndTime();
	
	
	/**
	 * Returns true if the time lies within the item's range
	 */
	abstract boolean contains(long time);
}
