package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.PointF;

/**
 * Bulges the picture round a centre, pulsing, and swirls it back and forth by up to the given
 * angle (0: bulge only). The centre is measured in picture widths from the bottom left corner, as
 * touch points are: the middle of a 9:16 picture is (0.5, 0.89). Until one is set, the centre is
 * the middle of the picture.
 */
public class GPUImageSwirlBulgeFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    private static final String SWIRL_BULGE = ""
            + "uniform vec2 center;\n"
            + "uniform float radius;\n"
            + "uniform float angle;\n"
            + "uniform float scale;\n"
            + "void main()\n"
            + "{\n"
            + "    vec2 d = vec2(textureCoordinate.x, textureCoordinate.y * aspectRatio) - center;\n"
            + "    float dist = length(d);\n"
            + "    if (dist < radius) {\n"
            + "        float percent = (radius - dist) / radius;\n"
            + "        float shrink = 1.0 - percent * scale;\n"
            + "        d *= shrink * shrink;\n"
            + "        float theta = percent * percent * angle * 8.0;\n"
            + "        d = vec2(d.x * cos(theta) - d.y * sin(theta), d.x * sin(theta) + d.y * cos(theta));\n"
            + "    }\n"
            + "    vec2 p = center + d;\n"
            + "    gl_FragColor = color(vec2(p.x, p.y / aspectRatio));\n"
            + "}";

    private final float maxAngle;
    private boolean centerSet;

    public GPUImageSwirlBulgeFilter(float maxAngle) {
        super(SWIRL_BULGE);
        this.maxAngle = maxAngle;
        setUniform("radius", 0.35f);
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
        float t = timeMs / 1000f;
        setUniform("angle", maxAngle * (float) Math.sin(t * 2f));
        setUniform("scale", 0.5f + 0.15f * (float) Math.sin(t * 4f));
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
