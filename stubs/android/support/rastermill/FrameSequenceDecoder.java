// Stand-in for the native frame decoders (giflib and libwebp) that FrameSequenceHolder and
// GifDrawable hand on to on a device; shared by both stand-ins. GIF frames come from Glide's
// pure-Java GIF decoder; WebP frames from TwelveMonkeys' pure-Java WebP reader, laid onto the
// canvas here as the container says (frame place, blending, disposal). Each frame comes out whole,
// as the animation shows it.
package android.support.rastermill;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class FrameSequenceDecoder {
    private int width;
    private int height;
    private int[] delays;
    // The frame last laid out, and its index.
    private int[] canvas;
    private int shown = -1;

    private StandardGifDecoder gif;

    private ImageReader webp;
    // Per WebP frame: x, y, width, height, dispose to transparent (1 or 0), blend (1 or 0).
    private int[][] webpPlaces;

    /** Reads a whole GIF or WebP stream; throws IOException for anything else. */
    public static FrameSequenceDecoder decode(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        byte[] data = out.toByteArray();
        FrameSequenceDecoder d = new FrameSequenceDecoder();
        if (data.length > 12 && new String(data, 0, 4, "ISO-8859-1").equals("GIF8")) {
            d.openGif(data);
        } else if (data.length > 12 && new String(data, 0, 4, "ISO-8859-1").equals("RIFF")
                && new String(data, 8, 4, "ISO-8859-1").equals("WEBP")) {
            d.openWebp(data);
        } else {
            throw new IOException("not a GIF or WebP stream");
        }
        d.canvas = new int[d.width * d.height];
        return d;
    }

    private void openGif(byte[] data) throws IOException {
        gif = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int w, int h, Bitmap.Config config) {
                return Bitmap.createBitmap(w, h, config);
            }

            @Override
            public void release(Bitmap bitmap) {
                bitmap.recycle();
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
        gif.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        if (gif.read(data) != GifDecoder.STATUS_OK || gif.getFrameCount() == 0) {
            throw new IOException("bad GIF stream");
        }
        width = gif.getWidth();
        height = gif.getHeight();
        delays = new int[gif.getFrameCount()];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = gif.getDelay(i);
        }
    }

    private void openWebp(byte[] data) throws IOException {
        webp = new WebPImageReaderSpi().createReaderInstance(null);
        webp.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(data)));
        List<int[]> places = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        // RIFF chunks: a fourcc, a little-endian size, the payload padded to an even length.
        for (int p = 12; p + 8 <= data.length; p += 8 + ((le(data, p + 4, 4) + 1) & ~1)) {
            String fourcc = new String(data, p, 4, "ISO-8859-1");
            if (fourcc.equals("VP8X")) {
                width = le(data, p + 12, 3) + 1;
                height = le(data, p + 15, 3) + 1;
            } else if (fourcc.equals("ANMF")) {
                int flags = data[p + 23];
                places.add(new int[]{le(data, p + 8, 3) * 2, le(data, p + 11, 3) * 2,
                        le(data, p + 14, 3) + 1, le(data, p + 17, 3) + 1, flags & 1, (flags & 2) == 0 ? 1 : 0});
                times.add(le(data, p + 20, 3));
            }
        }
        if (places.isEmpty()) {
            // A still picture: one frame over the whole canvas.
            width = webp.getWidth(0);
            height = webp.getHeight(0);
            places.add(new int[]{0, 0, width, height, 0, 0});
            times.add(0);
        }
        webpPlaces = places.toArray(new int[0][]);
        delays = new int[times.size()];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = times.get(i);
        }
    }

    private static int le(byte[] data, int p, int bytes) {
        int v = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            v = v << 8 | (data[p + i] & 0xff);
        }
        return v;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return delays.length;
    }

    /** How long frame index shows, in ms. */
    public int getDelay(int index) {
        return delays[index];
    }

    /** All frames' delays added up, in ms. */
    public int getDuration() {
        int total = 0;
        for (int d : delays) {
            total += d;
        }
        return total;
    }

    /**
     * Lays frame index out and writes it into output, which must be width x height. Frames are
     * laid out in order from the last one shown, or from the first when going back.
     */
    public synchronized void getFrame(int index, Bitmap output) throws IOException {
        if (index < shown) {
            shown = -1;
            Arrays.fill(canvas, 0);
            if (gif != null) {
                gif.resetFrameIndex();
            }
        }
        while (shown < index) {
            shown++;
            if (gif != null) {
                gif.advance();
                Bitmap frame = gif.getNextFrame();
                if (frame != null) {
                    frame.getPixels(canvas, 0, width, 0, 0, width, height);
                    frame.recycle();
                }
            } else {
                drawWebpFrame(shown);
            }
        }
        output.setPixels(canvas, 0, width, 0, 0, width, height);
    }

    private void drawWebpFrame(int i) throws IOException {
        int[] last = i > 0 ? webpPlaces[i - 1] : null;
        if (last != null && last[4] == 1) {
            for (int y = last[1]; y < Math.min(last[1] + last[3], height); y++) {
                Arrays.fill(canvas, y * width + last[0], y * width + Math.min(last[0] + last[2], width), 0);
            }
        }
        BufferedImage img = webp.read(i);
        int[] place = webpPlaces[i];
        int w = Math.min(img.getWidth(), width - place[0]), h = Math.min(img.getHeight(), height - place[1]);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int k = (place[1] + y) * width + place[0] + x;
                int src = img.getRGB(x, y);
                canvas[k] = place[5] == 1 ? over(src, canvas[k]) : src;
            }
        }
    }

    // Non-premultiplied ARGB source over destination.
    private static int over(int src, int dst) {
        int sa = src >>> 24, da = dst >>> 24;
        if (sa == 255 || da == 0) {
            return src;
        }
        int a = sa * 255 + da * (255 - sa);
        if (a == 0) {
            return 0;
        }
        int color = (a + 127) / 255 << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = src >> shift & 0xff, d = dst >> shift & 0xff;
            color |= (s * sa * 255 + d * da * (255 - sa)) / a << shift;
        }
        return color;
    }

    public void release() {
        if (gif != null) {
            gif.clear();
        }
        if (webp != null) {
            webp.dispose();
        }
        canvas = null;
    }
}
