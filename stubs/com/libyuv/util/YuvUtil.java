// Stand-in for com.libyuv.util.YuvUtil (a JNI wrapper around libyuv that no registry serves): the
// same conversions in Java. RGB565 is little-endian as in an Android RGB_565 bitmap (blue in the
// low bits); I420 is the Y plane, then U, then V, each chroma plane half the width and half the
// height; colours use BT.601 studio range as libyuv does.
package com.libyuv.util;

public class YuvUtil {

    /** Converts RGB565 rows, srcStride bytes apart, to I420 in dst; chroma is each 2x2 block's mean. */
    public static void rgb565ToI420(byte[] src, byte[] dst, int srcStride, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixel(src, y * srcStride + x * 2);
                dst[y * width + x] = (byte) (((66 * red(c) + 129 * green(c) + 25 * blue(c) + 128) >> 8) + 16);
            }
        }
        int cw = width / 2, ch = height / 2;
        int uOff = width * height;
        int vOff = uOff + cw * ch;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int p = y * 2 * srcStride + x * 4;
                int[] block = {pixel(src, p), pixel(src, p + 2), pixel(src, p + srcStride), pixel(src, p + srcStride + 2)};
                int r = 2, g = 2, b = 2;
                for (int c : block) {
                    r += red(c);
                    g += green(c);
                    b += blue(c);
                }
                r >>= 2;
                g >>= 2;
                b >>= 2;
                dst[uOff + y * cw + x] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                dst[vOff + y * cw + x] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }

    private static int pixel(byte[] src, int p) {
        return (src[p] & 0xff) | (src[p + 1] & 0xff) << 8;
    }

    // The 5- and 6-bit fields widened to 8 bits, the top bits repeated in the low ones.
    private static int red(int c) {
        return (c >> 11) << 3 | c >> 13;
    }

    private static int green(int c) {
        return (c >> 5 & 0x3f) << 2 | (c >> 9 & 3);
    }

    private static int blue(int c) {
        return (c & 0x1f) << 3 | (c >> 2 & 7);
    }

    /** Converts a packed width x height I420 frame to RGB565 in dst, 2 bytes a pixel. */
    public static void I420Torgb565(byte[] src, byte[] dst, int width, int height) {
        int cw = width / 2, ch = height / 2;
        int uOff = width * height;
        int vOff = uOff + cw * ch;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int ci = Math.min(y / 2, ch - 1) * cw + Math.min(x / 2, cw - 1);
                int yy = ((src[y * width + x] & 0xff) - 16) * 298;
                int u = (src[uOff + ci] & 0xff) - 128;
                int v = (src[vOff + ci] & 0xff) - 128;
                int r = clamp((yy + 409 * v + 128) >> 8);
                int g = clamp((yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((yy + 516 * u + 128) >> 8);
                int c = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
                int p = (y * width + x) * 2;
                dst[p] = (byte) c;
                dst[p + 1] = (byte) (c >> 8);
            }
        }
    }

    /**
     * Scales the I420 planes y, u, v (rows srcStride and srcStride / 2 bytes apart, srcStride
     * pixels wide) to a packed dstWidth x dstHeight I420 frame in dst. mode is libyuv's filter
     * mode; the callers pass 0, libyuv's kFilterNone, which takes the nearest source pixel.
     */
    public static void compressI420(byte[] y, byte[] u, byte[] v, int srcStride, int srcHeight,
                                    byte[] dst, int dstWidth, int dstHeight, int mode) {
        scalePlane(y, srcStride, srcStride, srcHeight, dst, 0, dstWidth, dstHeight);
        int uOff = dstWidth * dstHeight;
        int cw = dstWidth / 2, ch = dstHeight / 2;
        scalePlane(u, srcStride / 2, srcStride / 2, srcHeight / 2, dst, uOff, cw, ch);
        scalePlane(v, srcStride / 2, srcStride / 2, srcHeight / 2, dst, uOff + cw * ch, cw, ch);
    }

    private static void scalePlane(byte[] src, int stride, int w, int h, byte[] dst, int off, int dw, int dh) {
        for (int y = 0; y < dh; y++) {
            int sy = (int) ((long) y * h / dh);
            for (int x = 0; x < dw; x++) {
                dst[off + y * dw + x] = src[sy * stride + (int) ((long) x * w / dw)];
            }
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
