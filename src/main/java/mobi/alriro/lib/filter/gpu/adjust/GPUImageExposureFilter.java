package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Multiplies each channel by 2 to the power of exposure: 0 leaves the image as is.
 */
public class GPUImageExposureFilter extends GPUImageFilter {

    public GPUImageExposureFilter(float exposure) {
        super(NO_FILTER_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter.EXPOSURE_FRAGMENT_SHADER);
        setUniform("exposure", exposure);
    }
}
