/*
 * The shader mixes the input picture's colour with the second texture's in proportion to progress,
 * so each contributes half at 0.5.
 */
package mobi.alriro.lib.filter.gpu.transitions;

/**
 * Cross-fades from one picture to the next.
 */
public class GPUImageFadeFilter extends GPUImageTransitionFilter {

    public GPUImageFadeFilter() {
        super(""
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    return mix(getFromColor(uv), getToColor(uv), progress);\n"
                + "}");
    }
}
