package mobi.alriro.lib.filter.gpu.blend;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

import static jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter.SCREEN_BLEND_FRAGMENT_SHADER;

/**
 * Screen blend of the bitmap over the image: 1 - (1 - a)(1 - b).
 */
public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageScreenBlendFilter() {
        super(SCREEN_BLEND_FRAGMENT_SHADER);
    }
}
