package mobi.alriro.lib.filter.gpu.transitions;

/**
 * Zooms into the picture with a growing radial blur, cross-fades and zooms out of the next one.
 */
public class GPUImageCrossZoomFilter extends GPUImageTransitionFilter {

    public GPUImageCrossZoomFilter() {
        super(""
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    float strength = 0.4 * sin(progress * 3.14159);\n"
                + "    float fade = smoothstep(0.35, 0.65, progress);\n"
                + "    vec2 d = uv - 0.5;\n"
                + "    vec4 sum = vec4(0.0);\n"
                + "    for (int i = 0; i < 10; i++) {\n"
                + "        vec2 p = 0.5 + d * (1.0 - strength * float(i) / 10.0);\n"
                + "        sum += mix(getFromColor(p), getToColor(p), fade);\n"
                + "    }\n"
                + "    return sum / 10.0;\n"
                + "}");
    }
}
