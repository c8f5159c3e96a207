package mobi.alriro.lib.filter.gpu.util;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.IntBuffer;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;

/**
 * Off-screen drawing: an EGL pbuffer of a fixed size, current on the thread that made it, where
 * a renderer draws frame after frame. Use it from that thread only.
 */
public class ReusablePixelBuffer {

    private final int width, height;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private GPUImageRenderer renderer;
    private final IntBuffer pixels;
    private final int[] row;

    public ReusablePixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        pixels = IntBuffer.allocate(width * height);
        row = new int[width];
    }

    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /**
     * Draws a frame and reads it back as RGBA pixels, top row first, ready for
     * Bitmap.copyPixelsFromBuffer of an ARGB_8888 bitmap. The same buffer is returned each time.
     */
    public IntBuffer renderInBuffer() {
        renderer.onDrawFrame(null);
        pixels.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // GL reads the bottom row first
        int[] p = pixels.array();
        for (int top = 0, bottom = height - 1; top < bottom; top++, bottom--) {
            System.arraycopy(p, top * width, row, 0, width);
            System.arraycopy(p, bottom * width, p, top * width, width);
            System.arraycopy(row, 0, p, bottom * width, width);
        }
        pixels.position(0);
        return pixels;
    }

    public void destroy() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
    }
}
