package mobi.alriro.ffplayerlib.core;

/**
 * An export that runs on its own threads: started with a listener, cancelled at any time.
 */
public interface PlaybackControl {
	void startRecord(RecordListener listener);

	void cancel();
}
