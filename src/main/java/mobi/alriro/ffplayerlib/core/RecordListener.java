package mobi.alriro.ffplayerlib.core;

/**
 * Told of an export's progress, on the thread that built the recorder.
 */
public interface RecordListener {
	void start();

	void stop();

	void onError();

	/**
	 * @param progress the frames written so far, per mille of all frames
	 */
	void codingProgress(int progress);
}
