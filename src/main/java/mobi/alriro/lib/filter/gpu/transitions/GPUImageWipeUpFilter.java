package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The next picture is uncovered by an edge moving from the bottom up.
 */
public class GPUImageWipeUpFilter extends GPUImageTransitionFilter {

    public GPUImageWipeUpFilter() {
        super(""
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    return mix(getFromColor(uv), getToColor(uv), step(uv.y, progress));\n"
                + "}");
    }
}
