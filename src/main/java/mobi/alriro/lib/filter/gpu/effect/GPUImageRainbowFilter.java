/*
 * Derives a hue from a diagonal position drifting 0.4 cycles a second and turns it into a
 * saturated colour.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * A rainbow moving across the picture, screen-blended over it.
 */
public class GPUImageRainbowFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    public GPUImageRainbowFilter() {
        // The abs/mod expression is the usual hue-to-RGB ramp. The screen blend 1 - (1 - c)(1 - r)
        // only brightens, and it is applied at 55%.
        super(""
                + "void main()\n"
                + "{\n"
                + "    vec4 c = color(textureCoordinate);\n"
                + "    float hue = fract(textureCoordinate.y * 0.8 + textureCoordinate.x * 0.3 - time * 0.4);\n"
                + "    vec3 r = clamp(abs(mod(hue * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);\n"
                + "    gl_FragColor = vec4(mix(c.rgb, 1.0 - (1.0 - c.rgb) * (1.0 - r), 0.55), c.a);\n"
                + "}");
    }
}
