package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * The encoder of VideoRecorder and VideoRecorder2: it takes frames as RGB_565 bytes of its own
 * size and the audio of an AudioGrabber, and writes them into an mp4 through MuxerHardware, or
 * ByteCodec before API 21. Set it up, start it, record, then stop it.
 */
public class FFmpegFrameRecorder {
    private final String path;
    private final int width, height;
    private int sampleRate;
    private double frameRate;
    private int exportQuality;
    private double videoBitrate;
    private AudioGrabber audioGrabber;
    private ByteCodec codec;
    private Bitmap frame;
    private long nextFrame;
    private long audioTimeUs;

    public FFmpegFrameRecorder(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * The app's quality level, 10 at most: the bit rate is that many tenths of the video bit rate.
     */
    public void setExportQuality(int exportQuality) {
        this.exportQuality = exportQuality;
    }

    public void setVideoBitrate(double videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    /**
     * FFmpeg's fixed quantizer. MediaCodec encodes to the bit rate instead, so it is not used.
     */
    public void setVideoQuality(double videoQuality) {
    }

    /**
     * The grabbers give mono audio, and the codec writes one channel.
     */
    public void setAudioChannels(int audioChannels) {
    }

    /**
     * The audio that recordAudio reads from now on.
     */
    public void setAudioGrabber(AudioGrabber audioGrabber) {
        this.audioGrabber = audioGrabber;
    }

    public void start() {
        int bitRate = (int) (videoBitrate * exportQuality / 10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codec = new MuxerHardware(width, height, (int) Math.round(frameRate), sampleRate, bitRate);
        } else {
            codec = new ByteCodec(width, height, (int) Math.round(frameRate), sampleRate, bitRate);
        }
        if (!codec.prepare(path)) {
            throw new IllegalStateException("Could not prepare the encoder for " + path);
        }
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }

    /**
     * Records the frame that follows the last one recorded.
     */
    public void recordImage(byte[] rgb565) {
        recordImage(rgb565, nextFrame);
    }

    /**
     * Records a frame at the given index: at 25 fps, frame 50 is shown at 2000 ms.
     */
    public void recordImage(byte[] rgb565, long frameIndex) {
        frame.copyPixelsFromBuffer(ByteBuffer.wrap(rgb565));
        codec.encodeFrame(frame, Math.round(frameIndex * 1000 / frameRate));
        nextFrame = frameIndex + 1;
    }

    /**
     * Records the next 1024 samples of the grabber's audio, after its mix, volume and speed.
     */
    public void recordAudio() {
        if (audioGrabber == null) {
            return;
        }
        byte[] samples = audioGrabber.readSampleFromFifo(1024);
        if (samples != null) {
            codec.encodeAudio(samples, audioTimeUs);
            audioTimeUs += audioGrabber.getReadFifoSampleSize() * 1000000L / sampleRate;
        }
    }

    public void stop() {
        codec.finish();
        frame.recycle();
    }
}
