// Stand-in for FrameSequenceHolder (a holder around AOSP rastermill's native FrameSequence that no
// registry serves): decodes the GIF or animated WebP file at an assets path through
// FrameSequenceDecoder and hands out its frames.
package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class FrameSequenceHolder {
    private final Context context;
    private final String path;
    private FrameSequenceDecoder decoder;

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** Decodes the asset; false when it can't be read or is no GIF or WebP. */
    public boolean createFrameSequence() {
        try (InputStream in = context.getAssets().open(path)) {
            decoder = FrameSequenceDecoder.decode(in);
            return true;
        } catch (IOException e) {
            Log.e("FrameSequenceHolder", "can't decode " + path, e);
            return false;
        }
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    /** The mean time a frame shows, in ms. */
    public double getWaitGifFrameTime() {
        return decoder.getDuration() / (double) decoder.getFrameCount();
    }

    /** Writes frame index into output (width x height) and returns how long it shows, in ms. */
    public long getFrame(Bitmap output, int index) {
        try {
            decoder.getFrame(index, output);
        } catch (IOException e) {
            Log.e("FrameSequenceHolder", "can't decode frame " + index + " of " + path, e);
        }
        return decoder.getDelay(index);
    }

    /**
     * As getFrame(output, index). previousIndex tells the native decoder which frame output
     * already holds; the decoder here keeps its own last frame, so it needs no hint.
     */
    public long getFrame(Bitmap output, int index, int previousIndex) {
        return getFrame(output, index);
    }

    public void release() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }
}
