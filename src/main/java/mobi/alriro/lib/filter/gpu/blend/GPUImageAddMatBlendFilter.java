package mobi.alriro.lib.filter.gpu.blend;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

import static jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter.ADD_BLEND_FRAGMENT_SHADER;

/**
 * Adds a matte bitmap (such as a frame) to the image, weighted by both alphas.
 */
public class GPUImageAddMatBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageAddMatBlendFilter() {
        super(ADD_BLEND_FRAGMENT_SHADER);
    }
}
