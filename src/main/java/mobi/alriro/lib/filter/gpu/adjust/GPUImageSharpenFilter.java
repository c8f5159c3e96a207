/*
 * Uses the library's sharpen shaders, which sample neighbours one pixel apart and so need the
 * pixel size in texture units.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

import static jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter.SHARPEN_FRAGMENT_SHADER;
import static jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter.SHARPEN_VERTEX_SHADER;

/**
 * Sharpens with the four neighbouring pixels; a negative sharpness blurs. 0 leaves the image as is.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    public GPUImageSharpenFilter(float sharpness) {
        super(SHARPEN_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
        setUniform("sharpness", sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Calls the base first so its own size handling still runs before the per-pixel steps are
        // set.
        super.onOutputSizeChanged(width, height);
        // One pixel as a fraction of the texture; for example, a width of 720 gives a step of
        // about 0.00139.
        setUniform("imageWidthFactor", 1f / width);
        setUniform("imageHeightFactor", 1f / height);
    }
}
