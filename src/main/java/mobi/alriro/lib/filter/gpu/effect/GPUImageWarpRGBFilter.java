package mobi.alriro.lib.filter.gpu.effect;

/**
 * Running waves bend the picture sideways, each colour channel in its own phase.
 */
public class GPUImageWarpRGBFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    public GPUImageWarpRGBFilter() {
        super(""
                + "vec2 wave(float phase)\n"
                + "{\n"
                + "    return textureCoordinate + vec2(sin(textureCoordinate.y * 12.0 + time * 4.0 + phase) * 0.015, 0.0);\n"
                + "}\n"
                + "void main()\n"
                + "{\n"
                + "    gl_FragColor = vec4(color(wave(0.0)).r, color(wave(2.1)).g, color(wave(4.2)).b, 1.0);\n"
                + "}");
    }
}
