package mobi.alriro.lib.filter.gpu.effect;

/**
 * A negative: of the colours, or (x-ray) of the grey image with a cold tint.
 */
public class GPUImageInvertFilter extends GPUImageEffectFilter {

    public GPUImageInvertFilter(boolean xray) {
        super(""
                + "uniform float xray;\n"
                + "void main()\n"
                + "{\n"
                + "    vec4 c = color(textureCoordinate);\n"
                + "    vec3 grey = vec3(1.0 - luminance(c.rgb)) * vec3(0.9, 1.0, 1.1);\n"
                + "    gl_FragColor = vec4(mix(1.0 - c.rgb, grey, xray), c.a);\n"
                + "}");
        setUniform("xray", xray ? 1f : 0f);
    }
}
