package mobi.alriro.lib.filter.gpu.effect;

/**
 * A ghost leaves the picture again and again: an enlarged copy that grows and fades over 0.7 s.
 */
public class GPUImageGhostFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    public GPUImageGhostFilter() {
        super(""
                + "void main()\n"
                + "{\n"
                + "    float phase = mod(time, 0.7) / 0.7;\n"
                + "    vec2 uv = (textureCoordinate - 0.5) / (1.0 + 0.6 * phase) + 0.5;\n"
                + "    gl_FragColor = mix(color(textureCoordinate), color(uv), 0.45 * (1.0 - phase));\n"
                + "}");
    }
}
