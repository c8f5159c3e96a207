/*
 * Reuses all of ByteCodec's encoding and muxing, and overrides only the two buffer lookups so that
 * each input and output buffer is fetched by index instead of from the codec's buffer arrays.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.nio.ByteBuffer;

/**
 * ByteCodec for API 21 and later, which takes each codec buffer by its index.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class MuxerHardware extends ByteCodec {

    /**
     * FFmpegFrameRecorder picks this class on API 21 and later.
     */
    public MuxerHardware(int width, int height, int frameRate, int sampleRate, int bitRate) {
        super(width, height, frameRate, sampleRate, bitRate);
    }

    @Override
    protected ByteBuffer inputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffer(index);
    }

    @Override
    protected ByteBuffer outputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffer(index);
    }
}
