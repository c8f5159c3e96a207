/*
 * Holds one clip's metadata: source and output paths, title, description, date, start time and
 * duration, thumbnail, label, and mute and lock flags. Every clip is tagged with item type 2, and
 * two clips count as equal when their paths match.
 */
package mobi.alriro.ffplayerlib.core;

public class MediaClip extends MediaItem2 {
	private String sourcePath;
	private String outputPath;
	private String title;
	private String description;
	private String date;
	private long startTime;
	private long duration;
	private String thumbPath;
	private String label;

	private boolean muted;

	private boolean locked;

	/**
	 * Only the item type is set here; every other field keeps its default until a setter or the
	 * full constructor fills it.
	 */
	public MediaClip() {
		type = 2;
	}

	public MediaClip(int id, String sourcePath, String outputPath, String title,
					 String description, String date, String path, long startTime, long duration) {
		this.id = id;
		this.sourcePath = sourcePath;
		this.outputPath = outputPath;
		this.title = title;
		this.description = description;
		this.date = date;
		this.path = path;
		this.startTime = startTime;
		this.duration = duration;
		type = 2;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMuted(boolean mute) {
		this.muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two clips are equal when their paths match, whatever their other fields. This clip's
		// path must be non-null.
		if(o instanceof MediaClip){
			MediaClip m = (MediaClip)o;
			return path.equals(m.getPath());
		}
		// Objects that are not clips are compared by the parent class's rule.
		return super.equals(o);
	}
}
