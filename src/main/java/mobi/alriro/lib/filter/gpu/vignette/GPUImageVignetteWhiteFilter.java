package mobi.alriro.lib.filter.gpu.vignette;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

import static jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter.VIGNETTING_FRAGMENT_SHADER;

/**
 * Whitens the edges. The value is the distance from the centre where the whitening starts: 0.3
 * is strong, 0.75 leaves the image as is.
 */
public class GPUImageVignetteWhiteFilter extends GPUImageFilter {

    public GPUImageVignetteWhiteFilter(float start) {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTING_FRAGMENT_SHADER);
        setUniform("vignetteCenter", 0.5f, 0.5f);
        setUniform("vignetteColor", 1f, 1f, 1f);
        setUniform("vignetteStart", start);
        setUniform("vignetteEnd", 1f);
    }
}
