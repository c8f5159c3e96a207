package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The picture turns once round its middle while it shrinks and grows back, fading into the next one; black shows round it.
 */
public class GPUImageRotateScaleFadeFilter extends GPUImageTransitionFilter {

    public GPUImageRotateScaleFadeFilter() {
        super(""
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    vec2 d = uv - 0.5;\n"
                + "    float angle = 6.28318 * progress;\n"
                + "    float scale = mix(0.5, 1.0, 2.0 * abs(progress - 0.5));\n"
                + "    vec2 p = 0.5 + vec2(d.x * cos(angle) - d.y * sin(angle), d.x * sin(angle) + d.y * cos(angle)) / scale;\n"
                + "    if (p.x < 0.0 || p.x > 1.0 || p.y < 0.0 || p.y > 1.0) {\n"
                + "        return vec4(0.0, 0.0, 0.0, 1.0);\n"
                + "    }\n"
                + "    return mix(getFromColor(p), getToColor(p), progress);\n"
                + "}");
    }
}
