package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.support.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes bitmaps to H.264 and 16-bit mono PCM to AAC with MediaCodec, and writes both into an mp4
 * with MediaMuxer. Frame times are given in ms, audio times in µs. A sample rate of -1 makes a
 * file without audio. This class takes the codec buffers from the arrays of API 18 to 20;
 * MuxerHardware takes them one by one, as API 21 and later do.
 */
@RequiresApi(18)
public class ByteCodec {
    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final long TIMEOUT_US = 10000;

    private final int width, height, frameRate, sampleRate, bitRate;
    private MediaCodec videoCodec, audioCodec;
    private MediaMuxer muxer;
    private int videoTrack = -1, audioTrack = -1;
    private boolean muxerStarted;
    // Encoded samples that come out before every track is known and the muxer can start.
    private final List<Object[]> pendingSamples = new ArrayList<>();
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int[] argb;
    private byte[] yuv;

    public ByteCodec(int width, int height, int frameRate, int sampleRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    /**
     * Starts the encoders and opens the output file. Returns false when either fails.
     */
    public boolean prepare(String path) {
        try {
            MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            videoCodec.start();
            if (sampleRate != -1) {
                MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, 1);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                audioCodec = MediaCodec.createEncoderByType(AUDIO_MIME);
                audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioCodec.start();
            }
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes one frame, shown at timeMs. Returns false when the encoder takes no frame.
     */
    public synchronized boolean encodeFrame(Bitmap bitmap, long timeMs) {
        try {
            drain(videoCodec, false);
            int index = videoCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return false;
            }
            toYuv(bitmap);
            ByteBuffer buffer = inputBuffer(videoCodec, index);
            buffer.clear();
            buffer.put(yuv);
            videoCodec.queueInputBuffer(index, 0, yuv.length, timeMs * 1000, 0);
            drain(videoCodec, false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes 16-bit mono PCM that starts at timeUs, over as many input buffers as it needs.
     * Returns false when the file has no audio or the encoder takes no samples.
     */
    public synchronized boolean encodeAudio(byte[] pcm, long timeUs) {
        if (audioCodec == null) {
            return false;
        }
        try {
            int offset = 0;
            while (offset < pcm.length) {
                drain(audioCodec, false);
                int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
                if (index < 0) {
                    return false;
                }
                ByteBuffer buffer = inputBuffer(audioCodec, index);
                buffer.clear();
                int length = Math.min(buffer.remaining(), pcm.length - offset);
                buffer.put(pcm, offset, length);
                // Two bytes a sample: 2048 bytes in at 44100 Hz move the time on by 23219 µs.
                long time = timeUs + offset / 2 * 1000000L / sampleRate;
                audioCodec.queueInputBuffer(index, 0, length, time, 0);
                offset += length;
            }
            drain(audioCodec, false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Ends both streams, writes what the encoders still hold and closes the file.
     */
    public synchronized void finish() {
        try {
            endStream(videoCodec);
            endStream(audioCodec);
            if (muxerStarted) {
                muxer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
    }

    public synchronized void release() {
        if (videoCodec != null) {
            videoCodec.release();
            videoCodec = null;
        }
        if (audioCodec != null) {
            audioCodec.release();
            audioCodec = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        muxerStarted = false;
    }

    protected ByteBuffer inputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffers()[index];
    }

    protected ByteBuffer outputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffers()[index];
    }

    private void endStream(MediaCodec codec) {
        if (codec == null) {
            return;
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(codec, true);
        }
    }

    /**
     * Hands the encoded output to the muxer. With endOfStream it waits for the encoder's last
     * buffer, else it returns as soon as no output is ready.
     */
    private void drain(MediaCodec codec, boolean endOfStream) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int track = muxer.addTrack(codec.getOutputFormat());
                if (codec == videoCodec) {
                    videoTrack = track;
                } else {
                    audioTrack = track;
                }
                startMuxer();
            } else if (index >= 0) {
                // Codec config data reaches the muxer through the output format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer data = outputBuffer(codec, index);
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    writeSample(codec == videoCodec, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void startMuxer() {
        if (videoTrack < 0 || (audioCodec != null && audioTrack < 0)) {
            return;
        }
        muxer.start();
        muxerStarted = true;
        for (Object[] sample : pendingSamples) {
            writeSample((Boolean) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
        }
        pendingSamples.clear();
    }

    private void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        if (muxerStarted) {
            muxer.writeSampleData(video ? videoTrack : audioTrack, data, bufferInfo);
        } else {
            ByteBuffer copy = ByteBuffer.allocate(bufferInfo.size);
            copy.put(data);
            copy.flip();
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
            pendingSamples.add(new Object[]{video, copy, copyInfo});
        }
    }

    /**
     * Converts the bitmap to NV12 (the Y plane, then U and V interleaved at half size) with the
     * BT.601 video-range coefficients.
     */
    private void toYuv(Bitmap bitmap) {
        int frameSize = width * height;
        if (yuv == null) {
            argb = new int[frameSize];
            yuv = new byte[frameSize * 3 / 2];
        }
        synchronized (bitmap) {
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        }
        int uvIndex = frameSize;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int color = argb[j * width + i];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
