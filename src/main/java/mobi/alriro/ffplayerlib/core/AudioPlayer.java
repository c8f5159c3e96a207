/*
 * Wraps one AudioGrabber opened from a path and exposes its decoded audio as a FrameSource.
 * Samples come out through readAudioFrame or getAudioData, and the FIFO read and write positions
 * report what is buffered. Every accessor tolerates a missing grabber and returns 0, -1, null or a
 * volume of 1, so calls before openAudio or after release are harmless.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioPlayer extends BasePlayer implements FrameSource {
	protected AudioGrabber audioGrabber;
	protected String path;
	protected double durationSec;

	public AudioPlayer() {
		super();
	}

	/**
	 * The grabber is restarted before its lengths are read. durationSec is the grabber's length
	 * divided by 1000 and then by its sample count, and it is left unchanged when that count is 0.
	 */
	public void openAudio(final String path) {
		this.path = path;
		audioGrabber = new AudioGrabber(path);
		audioGrabber.restart();
		if (audioGrabber.getLengthInSamples() != 0)
			durationSec = (audioGrabber.getLengthInTime() / 1000.0)
					/ audioGrabber.getLengthInSamples();

	}

	/**
	 * Timestamps at or past the grabber's length are ignored rather than clamped.
	 */
	public synchronized void seekTo(long micros) {
		if (audioGrabber != null && micros < audioGrabber.getLengthInTime())
			audioGrabber.setTimestamp(micros);
	}

	public long getDuration() {
		return audioGrabber != null ? audioGrabber.getLengthInTime() : 0;
	}


	public AudioGrabber getAudioGrabber() {
		return audioGrabber;
	}

	@Override
	public int getAudioSampleCount() {
		return audioGrabber != null ? audioGrabber.getSampleRate() : 0;
	}

	public byte[] getAudioData() {
		return audioGrabber != null ? audioGrabber.readSample() : null;
	}

	@Override
	public byte[] readAudioFrame(int time) {
		return audioGrabber != null ? audioGrabber.readSampleFromFifo(time)
				: null;
	}

	@Override
	public int getAudioReadPosition() {
		return audioGrabber != null ? audioGrabber.getReadSampleFifoFlag()
				: -1;
	}

	@Override
	public int getAudioWritePosition() {
		return audioGrabber != null ? audioGrabber.getReadFifoSampleSize() : -1;
	}

	public int getAudioFrameCount() {
		return audioGrabber != null ? audioGrabber.getLengthInSamples() : 0;
	}

	public void setVolume(float audioVolume) {
		if (audioGrabber != null)
			this.audioGrabber.setVolume(audioVolume);
	}

	public float getVolume() {
		return audioGrabber != null ? audioGrabber.getVolume() : 1;
	}

	public String getPath() {
		return path;
	}

	public double getDurationSec() {
		return durationSec;
	}

	public void release() {
		if (audioGrabber != null)
			audioGrabber.release();
		audioGrabber = null;
	}

}
