package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter that works on the video only, which covers xScale by yScale of the centre of the
 * picture when a background shows around it.
 */
public interface BgVideoScaleChangeListener {
    void onXScale(float xScale);

    void onYScale(float yScale);
}
