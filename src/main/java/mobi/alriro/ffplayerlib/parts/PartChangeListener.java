package mobi.alriro.ffplayerlib.parts;

/**
 * 对part的改变的监听
 * <p></p>
 * 
 */
public interface PartChangeListener {
	/**
	 * 当被改变时
	 * @param oldPart
	 * @param newPart
	 */
	public abstract void onChange(VideoPart oldPart, VideoPart newPart);
}
