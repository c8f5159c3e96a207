package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds brightness to each channel: 0 leaves the image as is.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    public GPUImageBrightnessFilter(float brightness) {
        super(NO_FILTER_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter.BRIGHTNESS_FRAGMENT_SHADER);
        setUniform("brightness", brightness);
    }
}
