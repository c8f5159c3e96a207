package mobi.alriro.lib.filter.gpu.effect;

/**
 * Enlarges the centre of the picture by scale, with a radial zoom blur of the given strength
 * (0: none).
 */
public class GPUImageZoomFilter extends GPUImageEffectFilter {

    public GPUImageZoomFilter(float scale, float blur) {
        super(""
                + "uniform float scale;\n"
                + "uniform float blur;\n"
                + "void main()\n"
                + "{\n"
                + "    vec2 d = (textureCoordinate - 0.5) / scale;\n"
                + "    vec4 sum = vec4(0.0);\n"
                + "    for (int i = 0; i < 8; i++) {\n"
                + "        sum += color(0.5 + d * (1.0 - blur * float(i) / 8.0));\n"
                + "    }\n"
                + "    gl_FragColor = sum / 8.0;\n"
                + "}");
        setUniform("scale", scale);
        setUniform("blur", blur);
    }
}
