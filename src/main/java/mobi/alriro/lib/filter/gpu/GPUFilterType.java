package mobi.alriro.lib.filter.gpu;

/**
 * The filter effects; {@link GPUFilterFactory} builds the filter for each.
 */
public enum GPUFilterType {
    NOFILTER,
    /** No type chosen yet (the editor's "none" before a touch starts a filter part). */
    MAGOVIDEO_NONE,
    DEVIL,
    FOUR_GRID,
    THREE_GRID_FILTER,
    RIGHT_MIRROR,
    INVERT_FLASH,
    VIDEO_INVERT,
    LIGHTNING,
    LIGHTNING_1,
    LIGHTNING_2,
    LIGHTNING_3,
    PSYCHEDLIC,
    SPOOKY,
    SPOTLIGHT,
    VIDEO_BAD_TV,
    VIDEO_BIG1,
    VIDEO_BIG1_1,
    VIDEO_BIG2,
    VIDEO_BLUR,
    VIDEO_BULGE,
    VIDEO_SWIRL,
    VIDEO_SWIRL_BULGE_ANIM,
    VIDEO_DUOTONE,
    VIDEO_GLITCHER,
    VIDEO_RAINBOW,
    VIDEO_RGB,
    WARP_RGB,
    VIDEO_SOBEL_EDGE
}
