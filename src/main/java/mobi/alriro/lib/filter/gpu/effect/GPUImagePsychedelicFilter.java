/*
 * Rotates each colour about the grey axis by an angle that grows with time and with x + y, then
 * pushes the result away from its grey.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * Colours turn round the hue circle, in waves across the picture, and are saturated.
 */
public class GPUImagePsychedelicFilter extends GPUImageEffectFilter implements FilterTimeChangeListener {

    public GPUImagePsychedelicFilter() {
        // The vector 0.57735 is (1,1,1)/√3, so hueShift is a rotation about grey that keeps
        // luminance-like sums. The angle turns 3 radians a second and adds 2π across each unit of
        // x + y, which gives two hue cycles corner to corner. A mix factor of 1.6 extrapolates 60%
        // past the colour before clamping.
        super(""
                + "vec3 hueShift(vec3 c, float a)\n"
                + "{\n"
                + "    vec3 k = vec3(0.57735);\n"
                + "    return c * cos(a) + cross(k, c) * sin(a) + k * dot(k, c) * (1.0 - cos(a));\n"
                + "}\n"
                + "void main()\n"
                + "{\n"
                + "    vec4 c = color(textureCoordinate);\n"
                + "    float a = time * 3.0 + (textureCoordinate.x + textureCoordinate.y) * 6.2832;\n"
                + "    vec3 shifted = hueShift(c.rgb, a);\n"
                + "    gl_FragColor = vec4(clamp(mix(vec3(luminance(shifted)), shifted, 1.6), 0.0, 1.0), c.a);\n"
                + "}");
    }
}
