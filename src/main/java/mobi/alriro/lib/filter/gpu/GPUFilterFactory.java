/*
 * Maps each GPUFilterType to a newly built filter instance, which the caller then owns. The
 * private switch picks the effect class and its constructor arguments. The public method then
 * checks which listener interfaces that filter implements and decides whether to return it bare or
 * inside a one-filter group. A type with no case of its own gets a pass-through filter, so every
 * enum value yields a usable filter.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;

import mobi.alriro.lib.filter.gpu.effect.BgVideoScaleChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.effect.GPUImageBadTVFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageBlurFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageDuotoneFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageGhostFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageGlitchFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageGridFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageInvertFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageLightningFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageMirrorFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImagePsychedelicFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageRGBShiftFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageRainbowFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSobelEdgeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpookyFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageWarpRGBFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageZoomFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

public class GPUFilterFactory {

    /**
     * A new filter for the type. A filter that follows the part's time, the picture height or the
     * video's share of the picture comes as the only filter of a group, since the filter manager
     * passes those values to the filters of a group.
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        // Builds the bare effect first, so the wrapping decision below rests on what the object
        // implements and not on the enum value.
        GPUImageFilter filter = create(type);
        // For example, VIDEO_BAD_TV gives a GPUImageBadTVFilter, which implements both
        // FilterTimeChangeListener and FilterHeightChangeListener, so it takes this branch; either
        // interface alone is enough.
        if (filter instanceof FilterTimeChangeListener || filter instanceof FilterHeightChangeListener
                || filter instanceof BgVideoScaleChangeListener) {
            // A new group per call, holding exactly one filter, so no two callers share a group.
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            group.addFilter(filter);
            return group;
        }
        // Filters that implement none of the three listener interfaces go back unwrapped.
        return filter;
    }

    /**
     * Each call constructs a new object, even for the same type, so destroying one filter never
     * affects another; a null type makes the switch throw a NullPointerException.
     */
    private static GPUImageFilter create(GPUFilterType type) {
        switch (type) {
            case DEVIL: return new GPUImageGhostFilter();
            // The two grid types share one class and differ only in the two integers passed.
            case FOUR_GRID: return new GPUImageGridFilter(2, 2);
            case THREE_GRID_FILTER: return new GPUImageGridFilter(1, 3);
            case RIGHT_MIRROR: return new GPUImageMirrorFilter();
            // Both invert types share one class and differ only in the boolean flag.
            case INVERT_FLASH: return new GPUImageInvertFilter(true);
            case VIDEO_INVERT: return new GPUImageInvertFilter(false);
            // The four lightning types share one class and pass 0 to 3 as their only argument.
            case LIGHTNING: return new GPUImageLightningFilter(0);
            case LIGHTNING_1: return new GPUImageLightningFilter(1);
            case LIGHTNING_2: return new GPUImageLightningFilter(2);
            case LIGHTNING_3: return new GPUImageLightningFilter(3);
            case PSYCHEDLIC: return new GPUImagePsychedelicFilter();
            case SPOOKY: return new GPUImageSpookyFilter();
            case SPOTLIGHT: return new GPUImageSpotlightFilter();
            case VIDEO_BAD_TV: return new GPUImageBadTVFilter();
            // The three zoom types share one class and differ only in the two floats given.
            case VIDEO_BIG1: return new GPUImageZoomFilter(1.2f, 0f);
            case VIDEO_BIG1_1: return new GPUImageZoomFilter(1.4f, 0f);
            case VIDEO_BIG2: return new GPUImageZoomFilter(1.3f, 0.08f);
            case VIDEO_BLUR: return new GPUImageBlurFilter();
            // Bulge and the animated swirl-bulge share one class and differ only in the float
            // passed: 0 here, 0.8 for VIDEO_SWIRL_BULGE_ANIM.
            case VIDEO_BULGE: return new GPUImageSwirlBulgeFilter(0f);
            case VIDEO_SWIRL: return new GPUImageSwirlFilter();
            case VIDEO_SWIRL_BULGE_ANIM: return new GPUImageSwirlBulgeFilter(0.8f);
            case VIDEO_DUOTONE: return new GPUImageDuotoneFilter();
            case VIDEO_GLITCHER: return new GPUImageGlitchFilter();
            case VIDEO_RAINBOW: return new GPUImageRainbowFilter();
            case VIDEO_RGB: return new GPUImageRGBShiftFilter();
            case WARP_RGB: return new GPUImageWarpRGBFilter();
            case VIDEO_SOBEL_EDGE: return new GPUImageSobelEdgeFilter();
            // Reached by NOFILTER and MAGOVIDEO_NONE, the only constants without a case, and by
            // any other constant that lacks one.
            default: return new GPUImageNoFilter();
        }
    }
}
