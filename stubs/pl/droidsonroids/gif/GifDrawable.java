// Stand-in for android-gif-drawable's GifDrawable (the served 1.2.29 decodes through a native
// library built for Android devices only, which can't load here): the called members, under their
// published names, decoding the GIF through the FrameSequenceDecoder stand-in.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.rastermill.FrameSequenceDecoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable {
    private FrameSequenceDecoder decoder;

    public GifDrawable(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    private GifDrawable(InputStream in) throws IOException {
        try {
            decoder = FrameSequenceDecoder.decode(in);
        } finally {
            in.close();
        }
    }

    /** One loop's length in ms. */
    public int getDuration() {
        return decoder.getDuration();
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    /** A new bitmap holding frame frameIndex. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        Bitmap frame = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            decoder.getFrame(frameIndex, frame);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return frame;
    }

    public boolean isRecycled() {
        return decoder == null;
    }

    public void recycle() {
        decoder.release();
        decoder = null;
    }
}
