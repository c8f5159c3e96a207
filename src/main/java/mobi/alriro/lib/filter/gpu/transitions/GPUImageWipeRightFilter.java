package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The next picture is uncovered by an edge moving from the left to the right.
 */
public class GPUImageWipeRightFilter extends GPUImageTransitionFilter {

    public GPUImageWipeRightFilter() {
        super(""
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    return mix(getFromColor(uv), getToColor(uv), step(uv.x, progress));\n"
                + "}");
    }
}
