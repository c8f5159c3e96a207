package mobi.alriro.lib.filter.gpu.transitions;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Passes from one clip's picture (the input) to the next one's (the second texture) over a
 * duration. A subclass gives vec4 transition(vec2 uv), using getFromColor, getToColor and
 * progress (0..1). The time is set for each frame; while saveState is 0 (preview) it also runs on
 * with the clock between two settings, while 1 (export) it moves only when set.
 */
public class GPUImageTransitionFilter extends GPUImageTwoInputFilter {

    private static final String HEADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float progress;\n"
            + "vec4 getFromColor(vec2 uv) { return texture2D(inputImageTexture, uv); }\n"
            + "vec4 getToColor(vec2 uv) { return texture2D(inputImageTexture2, uv); }\n";

    private static final String MAIN = "\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = transition(textureCoordinate);\n"
            + "}";

    private int duration = 1000;
    private long time;
    private long timeSetAt = System.currentTimeMillis();
    private int saveState;
    private int toTexture = OpenGlUtils.NO_TEXTURE;

    public GPUImageTransitionFilter(String transition) {
        super(HEADER + transition + MAIN);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTime(long timeMs) {
        time = timeMs;
        timeSetAt = System.currentTimeMillis();
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }

    /**
     * The next clip's picture, drawn by the renderer into a texture of its own.
     */
    public void setToTexture(int textureId) {
        toTexture = textureId;
    }

    @Override
    protected int getSecondTexture() {
        return toTexture;
    }

    @Override
    protected void onDrawArraysPre() {
        long t = time;
        if (saveState == 0) {
            t += System.currentTimeMillis() - timeSetAt;
        }
        setUniform("progress", Math.max(0f, Math.min(1f, t / (float) duration)));
        super.onDrawArraysPre();
    }
}
