/*
 * Maps each coordinate into video space and reflects x about 0.5 for points in the video's right
 * half before mapping back. Points outside the video come back unchanged.
 */
package mobi.alriro.lib.filter.gpu.effect;

/**
 * The right half of the video mirrors the left half.
 */
public class GPUImageMirrorFilter extends GPUImageEffectFilter implements BgVideoScaleChangeListener {

    public GPUImageMirrorFilter() {
        // For example, v.x = 0.8 samples the video at 0.2.
        super(""
                + "void main()\n"
                + "{\n"
                + "    vec2 v = toVideo(textureCoordinate);\n"
                + "    if (v.x > 0.5 && v.x <= 1.0 && v.y >= 0.0 && v.y <= 1.0) {\n"
                + "        v.x = 1.0 - v.x;\n"
                + "    }\n"
                + "    gl_FragColor = color(fromVideo(v));\n"
                + "}");
    }
}
