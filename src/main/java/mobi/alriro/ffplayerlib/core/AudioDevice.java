/*
 * Opens an Android AudioTrack for mono 16-bit PCM playback in streaming mode and starts it right
 * away, so callers only push raw byte buffers through writeSamples and call release when done. A
 * failed start leaves the device not ready, and later writes are then dropped without error.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class AudioDevice {

	private AudioTrack audioTrack;
	private boolean ready;

	private int streamType = AudioManager.STREAM_MUSIC;// 指定流的类型
	private int sampleRateInHz = 44100;// 指定采样率
	private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;// 指定声道配置，单声道
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;// 指定音频量化位数，16位
	private int minBufferSize = 0;// 缓冲区大小，由AudioTrack类的getMinBufferSize方法获得
	private int mode = AudioTrack.MODE_STREAM;
	private short[] shortBuffer = new short[1024];
	private float[] floatBuffer = new float[1024];

	/**
	 * A sampleRate of 0 keeps the 44100 Hz default.
	 */
	public AudioDevice(int sampleRate, int channels) {
		if (sampleRate != 0) {
			sampleRateInHz = sampleRate;
		}

		if (Build.VERSION.SDK_INT >= 21) {
		}

		audioFormat= AudioFormat.ENCODING_PCM_16BIT;
		minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		// getMinBufferSize returns a negative error code for a configuration the device can't
		// take, so 1024 bytes is used instead.
		if (minBufferSize <= 0) {
			minBufferSize = 1024;
		}
		audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat,
				minBufferSize, mode);
		try {
			audioTrack.play();
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
			ready = false;
		}
	}

	/**
	 * In stream mode AudioTrack.write blocks until the bytes are queued. Writes before a
	 * successful play, or after release has nulled the track, do nothing.
	 */
	public void writeSamples(byte[] samples) {
		if (ready) {
			try {
				if(audioTrack!=null)
				audioTrack.write(samples, 0, samples.length);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops before releasing, then nulls the track, so a second call does nothing.
	 */
	public void release() {
		if (audioTrack != null) {
			try {
				audioTrack.stop();
				audioTrack.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audioTrack = null;
		}
	}

	@Override
	public String toString() {
		return "AudioDevice{" + "streamType=" + streamType + ", sampleRateInHz=" + sampleRateInHz
				+ ", channelConfig=" + channelConfig + ", audioFormat=" + audioFormat
				+ ", minBufSize=" + minBufferSize + ", mode=" + mode + '}';
	}
}
