package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The picture breaks into ever larger squares, which turn into the next picture and shrink again.
 */
public class GPUImageMosaicFilter extends GPUImageTransitionFilter {

    public GPUImageMosaicFilter() {
        super(""
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    float s = min(progress, 1.0 - progress) * 2.0;\n"
                + "    float cells = mix(400.0, 10.0, s);\n"
                + "    vec2 p = s > 0.0 ? (floor(uv * cells) + 0.5) / cells : uv;\n"
                + "    return mix(getFromColor(p), getToColor(p), progress);\n"
                + "}");
    }
}
