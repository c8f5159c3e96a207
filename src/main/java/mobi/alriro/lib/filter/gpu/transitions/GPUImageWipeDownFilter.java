package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The next picture is uncovered by an edge moving from the top down.
 */
public class GPUImageWipeDownFilter extends GPUImageTransitionFilter {

    public GPUImageWipeDownFilter() {
        super(""
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    return mix(getFromColor(uv), getToColor(uv), step(1.0 - uv.y, progress));\n"
                + "}");
    }
}
