/*
 * Cuts time into twelve steps a second and the picture into 16 horizontal bands. Each band's
 * hashed value for the step decides whether it glitches.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * Digital glitches: twelve times a second some horizontal bands shift aside with split colours.
 */
public class GPUImageGlitchFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    public GPUImageGlitchFilter() {
        // A band glitches when its hash reaches 0.6. It then shifts by up to ±0.06 of the width
        // and samples red and blue 0.01 apart, and alpha is forced to 1.
        super(""
                + "void main()\n"
                + "{\n"
                + "    float t = floor(time * 12.0);\n"
                + "    float band = floor(textureCoordinate.y * 16.0);\n"
                + "    float on = step(0.6, random(t + band * 0.37));\n"
                + "    vec2 uv = textureCoordinate + vec2((random(t * 1.3 + band) - 0.5) * 0.12 * on, 0.0);\n"
                + "    vec2 split = vec2(0.01 * on, 0.0);\n"
                + "    gl_FragColor = vec4(color(uv + split).r, color(uv).g, color(uv - split).b, 1.0);\n"
                + "}");
    }
}
