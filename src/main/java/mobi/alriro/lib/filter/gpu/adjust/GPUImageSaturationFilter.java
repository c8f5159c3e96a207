/*
 * Runs the library's saturation fragment shader over the pass-through vertex shader, with the
 * strength fixed as a uniform at construction.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Mixes from grey (0) to the image (1) and beyond.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    public GPUImageSaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter.SATURATION_FRAGMENT_SHADER);
        setUniform("saturation", saturation);
    }
}
