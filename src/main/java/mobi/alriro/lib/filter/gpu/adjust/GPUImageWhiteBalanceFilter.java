package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

import static jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter.WHITE_BALANCE_FRAGMENT_SHADER;

/**
 * White balance for a colour temperature in kelvin: 5000 leaves the image as is, lower is cooler,
 * higher is warmer.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    public GPUImageWhiteBalanceFilter(float temperature) {
        super(NO_FILTER_VERTEX_SHADER, WHITE_BALANCE_FRAGMENT_SHADER);
        setUniform("temperature", temperature < 5000
                ? 0.0004f * (temperature - 5000f) : 0.00006f * (temperature - 5000f));
        setUniform("tint", 0f);
    }
}
