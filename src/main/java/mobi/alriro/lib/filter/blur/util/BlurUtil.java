package mobi.alriro.lib.filter.blur.util;

import android.graphics.Bitmap;

/**
 * A blur close to a Gaussian: three passes of a box blur of the given radius, each pass run
 * across the rows and then down the columns. The other blur classes hand on to this one.
 */
public class BlurUtil {

    /**
     * Blurs the bitmap with the radius in pixels. With canReuse and a mutable bitmap the pixels
     * are blurred in place and the same bitmap is returned; otherwise a blurred copy.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuse) {
        Bitmap bitmap = canReuse && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, 1, w);
            boxBlur(temp, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel of src with its radius neighbours on either side along one axis (edge
     * pixels repeat past the border) and writes the result to dst. There are lines lines of
     * length pixels each; step is the distance between neighbours, lineStep between lines.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        int half = window / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[base + clamp(i, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (a + half) / window << 24 | (r + half) / window << 16
                        | (g + half) / window << 8 | (b + half) / window;
                int in = src[base + clamp(i + radius + 1, length) * step];
                int out = src[base + clamp(i - radius, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
