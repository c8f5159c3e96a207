package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Spotlights: the bitmap is a light pattern on black; the picture stays dim except where the
 * pattern lights it, in the pattern's colour.
 */
public class GPUImageSpotlightFilter extends GPUImageTwoInputFilter {

    public GPUImageSpotlightFilter() {
        super(""
                + "varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec3 light = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n"
                + "    gl_FragColor = vec4(clamp(c.rgb * mix(vec3(0.12), vec3(1.3), light), 0.0, 1.0), c.a);\n"
                + "}");
    }
}
