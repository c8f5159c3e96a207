package mobi.alriro.lib.filter.gpu.effect;

/**
 * Swirls the picture round a centre, turning back and forth, without the bulge: the swirl-bulge
 * filter with a wider radius, its own turning and no scaling.
 */
public class GPUImageSwirlFilter extends GPUImageSwirlBulgeFilter {

    public GPUImageSwirlFilter() {
        super(1f);
        setUniform("radius", 0.5f);
    }

    @Override
    public void setTime(long timeMs) {
        super.setTime(timeMs);
        setUniform("angle", (float) Math.sin(timeMs / 1000f * 3f));
        setUniform("scale", 0f);
    }
}
