package mobi.alriro.ffplayerlib.core;

/**
 * A source of decoded audio, read in blocks of samples from its grabber's fifo.
 */
public interface FrameSource {
	/**
	 * Reads up to the given number of samples as 16-bit PCM, or returns null when nothing is left.
	 */
	byte[] readAudioFrame(int time);

	/**
	 * The fifo state after the last read: callers stop reading on 1, 3, 4 (nothing added) or -1.
	 */
	int getAudioReadPosition();

	/**
	 * The number of samples the last read returned.
	 */
	int getAudioWritePosition();

	/**
	 * The sample rate of the audio read.
	 */
	int getAudioSampleCount();
}
