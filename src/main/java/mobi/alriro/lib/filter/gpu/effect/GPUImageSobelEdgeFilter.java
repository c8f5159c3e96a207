/*
 * Outputs the Sobel gradient magnitude of luminance, clamped to 1, with opaque alpha.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * Sobel edge detection: bright edges on black.
 */
public class GPUImageSobelEdgeFilter extends GPUImageEffectFilter {

    public GPUImageSobelEdgeFilter() {
        // Offsets are in pixels through texelSize, which holds a value only once
        // onOutputSizeChanged has run. Flat areas give 0. A hard step from black to white gives gx
        // = 4, which clamps to white.
        super(""
                + "float l(float x, float y) { return luminance(color(textureCoordinate + vec2(x, y) * texelSize).rgb); }\n"
                + "void main()\n"
                + "{\n"
                + "    float gx = l(1.0, -1.0) + 2.0 * l(1.0, 0.0) + l(1.0, 1.0)\n"
                + "            - l(-1.0, -1.0) - 2.0 * l(-1.0, 0.0) - l(-1.0, 1.0);\n"
                + "    float gy = l(-1.0, 1.0) + 2.0 * l(0.0, 1.0) + l(1.0, 1.0)\n"
                + "            - l(-1.0, -1.0) - 2.0 * l(0.0, -1.0) - l(1.0, -1.0);\n"
                + "    gl_FragColor = vec4(vec3(clamp(length(vec2(gx, gy)), 0.0, 1.0)), 1.0);\n"
                + "}");
    }
}
