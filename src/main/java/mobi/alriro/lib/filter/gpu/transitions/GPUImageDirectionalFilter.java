package mobi.alriro.lib.filter.gpu.transitions;

/**
 * Pushes the picture out in a direction (x right, y down; down unless set) while the next one follows it in.
 */
public class GPUImageDirectionalFilter extends GPUImageTransitionFilter {

    public GPUImageDirectionalFilter() {
        super(""
                + "uniform vec2 direction;\n"
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    vec2 p = uv - progress * vec2(direction.x, -direction.y);\n"
                + "    vec2 f = fract(p);\n"
                + "    float inside = step(0.0, p.x) * step(p.x, 1.0) * step(0.0, p.y) * step(p.y, 1.0);\n"
                + "    return mix(getToColor(f), getFromColor(f), inside);\n"
                + "}");
        setDirection(new float[]{0f, 1f});
    }

    public void setDirection(float[] direction) {
        setUniform("direction", direction[0], direction[1]);
    }
}
