package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The next picture is uncovered by an edge moving from the right to the left.
 */
public class GPUImageWipeLeftFilter extends GPUImageTransitionFilter {

    public GPUImageWipeLeftFilter() {
        super(""
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    return mix(getFromColor(uv), getToColor(uv), step(1.0 - uv.x, progress));\n"
                + "}");
    }
}
