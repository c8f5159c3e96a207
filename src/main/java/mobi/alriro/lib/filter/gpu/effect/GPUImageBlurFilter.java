/*
 * Averages 25 neighbouring samples, each weighted by exp(-(x² + y²) / 4) of its grid offset, and
 * divides by the summed weights so that flat areas keep their brightness.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * A Gaussian blur over 5 x 5 samples three pixels apart.
 */
public class GPUImageBlurFilter extends GPUImageEffectFilter {

    public GPUImageBlurFilter() {
        // The weight is 1 at the centre, about 0.61 at offset (1, 1) and 0.14 at (2, 2), and the
        // samples reach 2 × 3 = 6 pixels each way.
        super(""
                + "void main()\n"
                + "{\n"
                + "    vec4 sum = vec4(0.0);\n"
                + "    float total = 0.0;\n"
                + "    for (int x = -2; x <= 2; x++) {\n"
                + "        for (int y = -2; y <= 2; y++) {\n"
                + "            float w = exp(-float(x * x + y * y) / 4.0);\n"
                + "            sum += color(textureCoordinate + vec2(float(x), float(y)) * texelSize * 3.0) * w;\n"
                + "            total += w;\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = sum / total;\n"
                + "}");
    }
}
