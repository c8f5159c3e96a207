package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Base of the effect shaders. The fragment shader gets the common declarations below, then its own
 * body: time (seconds since the part started), texelSize (one pixel), aspectRatio (height /
 * width), videoScale (share of the picture covered by the video) and height (in pixels).
 * A subclass takes the values it needs by naming the listener interfaces it implements.
 */
public class GPUImageEffectFilter extends GPUImageFilter {

    private static final String HEADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float time;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float aspectRatio;\n"
            + "uniform vec2 videoScale;\n"
            + "uniform float height;\n"
            + "vec4 color(vec2 uv) { return texture2D(inputImageTexture, uv); }\n"
            + "float luminance(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "float random(float x) { return fract(sin(x * 12.9898) * 43758.5453); }\n"
            // from the picture to the video (0..1 inside it) and back
            + "vec2 toVideo(vec2 uv) { return (uv - 0.5) / videoScale + 0.5; }\n"
            + "vec2 fromVideo(vec2 v) { return (v - 0.5) * videoScale + 0.5; }\n";

    private float xScale = 1f, yScale = 1f;

    public GPUImageEffectFilter(String body) {
        super(NO_FILTER_VERTEX_SHADER, HEADER + body);
        setUniform("time", 0f);
        setUniform("videoScale", 1f, 1f);
        setUniform("height", 0f);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setUniform("texelSize", 1f / width, 1f / height);
        setUniform("aspectRatio", height / (float) width);
    }

    public void setTime(long timeMs) {
        setUniform("time", timeMs / 1000f);
    }

    public void setHeight(float height) {
        setUniform("height", height);
    }

    public void onXScale(float scale) {
        xScale = scale;
        setUniform("videoScale", xScale, yScale);
    }

    public void onYScale(float scale) {
        yScale = scale;
        setUniform("videoScale", xScale, yScale);
    }
}
