package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.PointF;

/**
 * Swirls the picture round a centre, turning back and forth. The centre is measured in picture
 * widths from the bottom left corner, as touch points are; until one is set it is the middle of
 * the picture.
 */
public class GPUImageSwirlFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    private boolean centerSet;

    public GPUImageSwirlFilter() {
        super(GPUImageSwirlBulgeFilter.SWIRL_BULGE);
        setUniform("radius", 0.5f);
        setUniform("scale", 0f);
        setTime(0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (!centerSet) {
            setUniform("center", 0.5f, 0.5f * height / width);
        }
    }

    @Override
    public void setTime(long timeMs) {
        super.setTime(timeMs);
        setUniform("angle", (float) Math.sin(timeMs / 1000f * 3f));
    }

    public void setCenter(PointF center) {
        centerSet = true;
        setUniform("center", center.x, center.y);
    }

    /**
     * Export sets 1. Nothing to turn here: frames are drawn upright for export as for preview
     * (ReusablePixelBuffer turns the rows it reads back), so the centre stays as it is.
     */
    public void setFlip(int flip) {
    }
}
