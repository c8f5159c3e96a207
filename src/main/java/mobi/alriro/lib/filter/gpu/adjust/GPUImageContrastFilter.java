package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Scales each channel around 0.5: 1 leaves the image as is.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    public GPUImageContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter.CONTRAST_FRAGMENT_SHADER);
        setUniform("contrast", contrast);
    }
}
