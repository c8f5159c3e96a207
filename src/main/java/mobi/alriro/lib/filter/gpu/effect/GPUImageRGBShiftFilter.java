/*
 * Samples red from the right and blue from the left by a shift that swings between 0.004 and 0.02
 * of the width, about once per 1.05 s. Green and alpha stay as they are.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * Red and blue drift apart sideways and back.
 */
public class GPUImageRGBShiftFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    public GPUImageRGBShiftFilter() {
        super(""
                + "void main()\n"
                + "{\n"
                + "    vec2 shift = vec2(0.012 + 0.008 * sin(time * 6.0), 0.0);\n"
                + "    vec4 c = color(textureCoordinate);\n"
                + "    gl_FragColor = vec4(color(textureCoordinate + shift).r, c.g, color(textureCoordinate - shift).b, c.a);\n"
                + "}");
    }
}
