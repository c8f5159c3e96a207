package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Receives the frames a PlaybackEngine decodes, in whichever form the source gives them.
 */
public interface FrameListener {
    /**
     * A decoder source has drawn a frame into its surface texture.
     */
    void onFrameAvailable();

    void onBitmapFrame(Bitmap bitmap);

    /**
     * An I420 frame: Y, U and V planes, the Y plane's row stride, and the frame size.
     */
    void onYuvFrame(ByteBuffer[] yuv, int stride, int width, int height);
}
