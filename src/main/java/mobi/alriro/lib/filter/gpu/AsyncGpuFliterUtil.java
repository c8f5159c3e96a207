package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

public class AsyncGpuFliterUtil {

    /**
     * Draws the bitmap through the filter off screen, on the calling thread, and returns a new
     * ARGB_8888 bitmap of the same size. The filter is released from this thread's GL context
     * afterwards, so it can be used again elsewhere. With recycle, src is recycled.
     */
    public static Bitmap filter(Bitmap src, GPUImageFilter filter, boolean recycle) {
        int width = src.getWidth();
        int height = src.getHeight();
        ReusablePixelBuffer buffer = new ReusablePixelBuffer(width, height);
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setImageBitmap(src);
        buffer.setRenderer(renderer);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(buffer.renderInBuffer());
        filter.destroy();
        buffer.destroy();
        if (recycle) {
            src.recycle();
        }
        return result;
    }
}
