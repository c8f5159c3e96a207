/*
 * Decodes a media file through a VideoGrabber, an optional second VideoGrabber for dual video, and
 * an optional AudioGrabber, and serves frames and audio as a FrameSource. openVideo tears down the
 * old grabbers, restarts new ones, then derives fps, frame duration, size, a rotation-aware aspect
 * ratio, the audio step and the 16-pixel crop scales. Reads do nothing until prepared is set, and
 * audioTimeMs tracks an audio clock in milliseconds.
 */
package mobi.alriro.ffplayerlib.core;

public class VideoPlayerBase extends BasePlayer implements FrameSource {
	protected String path;
	protected VideoGrabber videoGrabber;
	protected AudioGrabber audioGrabber;

	protected boolean audioEnabled = true;
	protected boolean prepared;

	protected int frameIndex;
	protected int width, height;
	protected float fps;
	protected int rotation;
	protected int frameCount = -1;
	protected long duration = -1;
	protected boolean dualVideo;
	protected VideoGrabber secondVideoGrabber;
	protected float widthScale = 1, heightScale = 1;
	protected double audioTimeMs;
	protected double frameDuration;

	/**
	 * prepared stays false while the grabbers are replaced and is set true only after all of them
	 * have restarted.
	 */
	public void openVideo(String path) {
		this.path = path;
		prepared = false;
		frameCount = -1;
		duration = -1;
		if (videoGrabber != null) {
			videoGrabber.onIdle();
			videoGrabber.release();
			videoGrabber = null;
		}
		if (audioEnabled && audioGrabber != null) {

			audioGrabber.release();
			audioGrabber = null;
		}
		videoGrabber = new VideoGrabber(path);
		if (secondVideoGrabber != null) {
			secondVideoGrabber.release();
			secondVideoGrabber = null;
		}
		if (dualVideo)
			secondVideoGrabber = new VideoGrabber(path);
		if (audioEnabled)
			audioGrabber = new AudioGrabber(path);
		videoGrabber.restart();
		if (secondVideoGrabber != null) {
			secondVideoGrabber.restart();
		}
		double frameRate = videoGrabber.getFrameRate();
		fps = (float) frameRate;
		frameDuration = 1000.0 / frameRate;
		if (audioEnabled)
			audioGrabber.restart();
		prepared = true;
		int tmpWidth = videoGrabber.getImageWidth();
		int tmpHeight = videoGrabber.getImageHeight();
		width = tmpWidth;
		height = tmpHeight;
		rotation = videoGrabber.getVideoRotate();

		// At 90 or 270 degrees width and height swap, so a 1920x1080 frame rotated 90 gives
		// 0.5625.
		if (getRotation() == 0 || getRotation() == 180) {
			aspectRatio = tmpWidth * 1.0f / tmpHeight;
		} else {
			aspectRatio = tmpHeight * 1.0f / tmpWidth;
		}
		if (getAudioFrameCount() > 0) {
			noAudio = false;
			// The grabber's length is in ms, so this is ms per audio frame, as audioTimeMs counts.
			audioStepSeconds = (double) audioGrabber.getLengthInTime()
					/ audioGrabber.getLengthInSamples();
		} else {
			noAudio = true;
		}

		// 宽高不是16的倍数时计算裁剪比例
		float w = width;
		float h = height;
		// For a width of 1080, the next multiple of 16 is 1088 and dis is 8, so widthScale becomes
		// (1080 - 9) / 1080, about 0.9917. Exact multiples of 16 keep a scale of 1.
		if (w % 16 != 0) {
			int newWidth = (int) ((w / 16) + 1) * 16;
			float dis = newWidth - w;
			widthScale = (w - ((int) (dis) + 1)) / w;
		}
		if (h % 16 != 0) {
			int newHeight = (int) ((h / 16) + 1) * 16;
			float dis = newHeight - h;
			heightScale = (h - ((int) (dis) + 1)) / h;
		}

	}

	/**
	 * 是否只读视频
	 */
	protected boolean noAudio;

	protected double audioStepSeconds;

	/**
	 * Seeks only when the target is more than five frames from frameIndex or is frame 0. Smaller
	 * gaps return false without seeking.
	 */
	public synchronized boolean seekVideoFrame(int frameIndex) {
		boolean readFrame = false;
		if (videoGrabber != null && isPrepared()
				&& frameIndex < videoGrabber.getLengthInFrames()
				&& ((Math.abs(this.frameIndex - frameIndex) > 5) || frameIndex == 0)) {
			this.frameIndex = frameIndex;
			videoGrabber.setFrameNumber(frameIndex);
			readFrame = true;
		}
		return readFrame;
	}

	public synchronized boolean seekAudioFrame(int frameIndex) {
		if (noAudio || !audioEnabled)
			return false;
		boolean readFrame = false;
		if (audioGrabber != null && frameIndex < videoGrabber.getLengthInFrames()) {
			// The frame index becomes milliseconds through fps: frame 50 at 25 fps is 2000 ms. The
			// grabber moves only if that is more than 100 ms from audioTimeMs or the index is 0.
			long toTime = Math.round(frameIndex * (1000.0f / getFps()));
			if (Math.abs(toTime - audioTimeMs) > 100 || frameIndex == 0) {
				this.audioTimeMs = toTime;
				audioGrabber.setTimestamp(toTime);
				readFrame = true;
			}
		}
		return readFrame;
	}

	public synchronized void pushVideoFrame(byte[][] data) {
		// frameIndex advances even when nothing is read. Reads happen only after getFrameCount has
		// cached frameCount, since it is -1 right after openVideo.
		frameIndex++;
		if (frameIndex < frameCount && videoGrabber != null && isPrepared()) {
			videoGrabber.readFrameYUV(data);
		}
	}

	public synchronized void pushVideoFrame(byte[] data) {
		frameIndex++;
		if (frameIndex < frameCount && videoGrabber != null && isPrepared()) {
			videoGrabber.readFrameToArray(data);
		}
	}

	public synchronized void decodeNextFrame() {
		frameIndex++;
		if (frameIndex < frameCount && videoGrabber != null && isPrepared()) {
			videoGrabber.skipFrame();
		}
	}

	/**
	 * Only the index and the audio clock go back to 0. The grabbers stay open and are idled under
	 * their own lock.
	 */
	public void reset() {
		if (videoGrabber != null && isPrepared()) {
			synchronized (videoGrabber) {
				if (videoGrabber != null) {
					videoGrabber.onIdle();
				}
			}
		}
		frameIndex = 0;
		audioTimeMs = 0;
	}

	protected AudioPlayer audioSource;

	/**
	 * Mixes the given player's audio into this grabber's output. null clears the mix, and passing
	 * the current source again does nothing. Without an audio grabber the call is ignored and the
	 * source is not stored.
	 */
	public void setAudioSource(AudioPlayer audioSource) {
		if (audioGrabber != null) {
			if (audioSource == null) {
				audioGrabber.setMixAudio(null);
				this.audioSource = null;
			} else if (audioSource != this.audioSource) {
				audioGrabber.setMixAudio(audioSource.getAudioGrabber());
				this.audioSource = audioSource;
			}
		}
	}

	public AudioPlayer getAudioSource() {
		return audioSource;
	}

	public double getFrameDuration() {
		return frameDuration;
	}

	/**
	 * Cached from the grabber on the first call after prepared; openVideo resets it to -1.
	 */
	public int getFrameCount() {
		if (frameCount < 0 && videoGrabber != null && isPrepared()) {
			frameCount = videoGrabber.getLengthInFrames();
		}
		return frameCount;
	}

	public long getDuration() {
		if (duration < 0 && videoGrabber != null && isPrepared()) {
			duration = videoGrabber.getLengthInTime();
		}
		return duration;
	}

	public AudioGrabber getAudioGrabber() {
		return audioGrabber;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isAudioEnabled() {
		return audioEnabled;
	}

	public VideoPlayerBase() {
	}

	public float getFps() {
		return fps;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getCurrentWidth() {
		return videoGrabber != null ? videoGrabber.getLineSizeWidth() : width;
	}

	public String getPath() {
		return path;
	}

	public int getRotation() {
		return rotation;
	}

	@Override
	public int getAudioSampleCount() {
		return audioGrabber != null && isPrepared() ? audioGrabber
				.getSampleRate() : 0;
	}

	public int getAudioSampleRate() {
		return audioGrabber != null && isPrepared() ? audioGrabber
				.getSampleRate() : 0;
	}

	@Override
	public byte[] readAudioFrame(int time) {
		byte[] data = null;
		if (audioGrabber != null && isPrepared()) {
			int cnt = getAudioWritePosition();
			// Adds the buffered sample count in milliseconds, cnt * 1000 / sample rate, so 1024
			// samples at 44100 Hz add about 23.2 ms.
			audioTimeMs += cnt * (1000000.0 / getAudioSampleCount()) / 1000.0;
			data = audioGrabber.readSampleFromFifo(time);
		}
		return data;
	}

	@Override
	public int getAudioReadPosition() {
		int cnt = -1;
		if (audioGrabber != null && isPrepared()) {
			cnt = audioGrabber.getReadSampleFifoFlag();
		}
		return cnt;
	}

	@Override
	public int getAudioWritePosition() {
		int cnt = -1;
		if (audioGrabber != null && isPrepared()) {
			cnt = audioGrabber.getReadFifoSampleSize();
		}
		return cnt;
	}

	public int getAudioFrameCount() {
		int cnt = 0;
		if (audioGrabber != null && isPrepared()) {
			cnt = audioGrabber.getLengthInSamples();
		}
		return cnt;
	}

	protected float aspectRatio;

	public float getAspectRatio() {
		return aspectRatio;
	}

	public void setAudioVolume(float audioVolume) {
		if (audioGrabber != null)
			this.audioGrabber.setVolume(audioVolume);
	}

	public float getAudioVolume() {
		return audioGrabber != null ? audioGrabber.getVolume() : 1;
	}

	/**
	 * The pan value is passed to the grabber as its audio speed, and getAudioPan reads it back.
	 */
	public void setAudioPan(float audioPan) {
		if (audioGrabber != null)
			audioGrabber.setAudioSpeed(audioPan);
	}

	public float getAudioPan() {
		return audioGrabber != null ? audioGrabber.getAudioSpeed() : 0;
	}

	public void stopAudio() {
		if (audioGrabber != null)
			audioGrabber.configureFilters();

	}

	/**
	 * Releases every grabber and resets the index and the audio clock. prepared, the sizes,
	 * frameCount and duration keep their values.
	 */
	public synchronized void release() {
		if (videoGrabber != null)
			videoGrabber.release();
		if (audioGrabber != null)
			audioGrabber.release();
		if (secondVideoGrabber != null)
			secondVideoGrabber.release();
		videoGrabber = null;
		audioGrabber = null;
		secondVideoGrabber = null;
		frameIndex = 0;
		audioTimeMs = 0;
	}

	/**
	 * Adds the per-frame step computed in openVideo; it adds nothing until a file with audio has
	 * been opened.
	 */
	public void advanceAudioClock() {
		audioTimeMs += audioStepSeconds;
	}

	public VideoGrabber getActiveVideoGrabber() {
		return secondVideoGrabber != null ? secondVideoGrabber : videoGrabber;
	}

	public void setDualVideo(boolean dualVideo) {
		this.dualVideo = dualVideo;
	}

	public float getWidthScale() {
		return widthScale;
	}

	public float getHeightScale() {
		return heightScale;
	}
}
