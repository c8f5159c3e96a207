package mobi.alriro.lib.filter.gpu.vignette;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

import static jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter.VIGNETTING_FRAGMENT_SHADER;

/**
 * Darkens the edges. The value (0..0.5) moves the start of the darkening out from the centre: 0
 * is the strongest, 0.5 leaves the image as is.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {

    public GPUImageVignetteFilter(float value) {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTING_FRAGMENT_SHADER);
        float start = 0.3f + 0.9f * value;
        setUniform("vignetteCenter", 0.5f, 0.5f);
        setUniform("vignetteColor", 0f, 0f, 0f);
        setUniform("vignetteStart", start);
        setUniform("vignetteEnd", start + 0.35f);
    }
}
