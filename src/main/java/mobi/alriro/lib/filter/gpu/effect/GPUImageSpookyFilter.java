/*
 * Tints luminance green after raising it to the power 1.3, which darkens the mid tones, and
 * multiplies it by a flicker between 0.7 and 1.0.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * A flickering green night-vision look with dark edges.
 */
public class GPUImageSpookyFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    public GPUImageSpookyFilter() {
        // The vignette is in texture units, not corrected for aspect. It is full strength within
        // 0.35 of the centre and black beyond 0.8, so the corners at about 0.71 are nearly dark.
        super(""
                + "void main()\n"
                + "{\n"
                + "    vec4 c = color(textureCoordinate);\n"
                + "    float flicker = 0.85 + 0.15 * sin(time * 23.0) * sin(time * 7.0);\n"
                + "    vec3 tint = vec3(0.55, 1.0, 0.7) * pow(luminance(c.rgb), 1.3) * flicker;\n"
                + "    tint *= 1.0 - smoothstep(0.35, 0.8, distance(textureCoordinate, vec2(0.5)));\n"
                + "    gl_FragColor = vec4(tint, c.a);\n"
                + "}");
    }
}
