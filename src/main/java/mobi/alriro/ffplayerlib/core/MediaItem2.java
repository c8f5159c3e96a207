package mobi.alriro.ffplayerlib.core;

/**
 * A media item found on the device: its id, its file path and its type.
 */
public abstract class MediaItem2 {
	protected int id;
	protected String path;
	protected int type;

	public abstract String getPath();

	public abstract void setPath(String path);
}
