/*
 * Stretches each pixel's luminance with smoothstep, so values below 0.05 give pure violet and
 * values above 0.95 give pure coral, then blends the two colours by it while keeping alpha.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * Two colours: shadows in deep violet, lights in coral.
 */
public class GPUImageDuotoneFilter extends GPUImageEffectFilter {

    public GPUImageDuotoneFilter() {
        super(""
                + "void main()\n"
                + "{\n"
                + "    vec4 c = color(textureCoordinate);\n"
                + "    float l = smoothstep(0.05, 0.95, luminance(c.rgb));\n"
                + "    gl_FragColor = vec4(mix(vec3(0.16, 0.05, 0.4), vec3(1.0, 0.55, 0.45), l), c.a);\n"
                + "}");
    }
}
