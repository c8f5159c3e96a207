/*
 * Base for timed parts. Each instance takes the next id from a static counter and holds a
 * duration. Subclasses must supply copyAsPart, which clone returns.
 */
package mobi.alriro.ffplayerlib.parts;

import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * 一段时间
 * <p></p>
 * 
 */
public abstract class TimelinePart implements ObjectOriginator {
	
	protected static int nextId = 0;
	protected double duration;
	protected int id;
	
	/**
	 * Ids start at 0 and rise by one with every construction, copies included.
	 */
	public TimelinePart() {
		id = nextId;
		nextId++;
	}
	
	public double getDuration() {
		return duration;
	}
	
	@Override
	public String toString() {
		// The label says VideoPart for every subclass.
		return "VideoPart_id=" + id;
	}

	/**
	 * 让所有子类都可以复制出一个一模一样的part
	 * @return 复制出的part
	 */
	public abstract TimelinePart copyAsPart();

	@Override
	public Object clone() {
		return copyAsPart();
	}
}
