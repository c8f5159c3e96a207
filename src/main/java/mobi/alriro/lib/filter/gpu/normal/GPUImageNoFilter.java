package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws the image as it is.
 */
public class GPUImageNoFilter extends GPUImageFilter {
}
