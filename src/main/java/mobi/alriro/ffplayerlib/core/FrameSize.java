package mobi.alriro.ffplayerlib.core;

/**
 * Export resolutions, by the length of the video's short side, with the bit rate the recorders
 * aim at.
 */
public enum FrameSize {
	DPI_480(480, 2000000), DPI_640(640, 3000000), DPI_720(720, 4000000), DPI_1080(1080, 8000000);

	/** Short side in pixels. */
	public final int size;
	/** Bits per second. */
	public final int bitRate;

	FrameSize(int size, int bitRate) {
		this.size = size;
		this.bitRate = bitRate;
	}
}
