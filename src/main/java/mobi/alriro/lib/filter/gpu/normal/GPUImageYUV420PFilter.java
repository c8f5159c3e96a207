package mobi.alriro.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * Draws an I420 (YUV420P) frame held in three luminance textures, one per plane, bound on the
 * given texture units and read through samplers set to the given unit numbers. Colours are
 * BT.601 video range. The planes are top row first.
 */
public class GPUImageYUV420PFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "uniform highp vec2 cropScale;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec2 uv = textureCoordinate * cropScale;\n"
            + "    highp float y = 1.164 * (texture2D(yTexture, uv).r - 0.0625);\n"
            + "    highp float u = texture2D(uTexture, uv).r - 0.5;\n"
            + "    highp float v = texture2D(vTexture, uv).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0);\n"
            + "}";

    private static final String[] SAMPLERS = {"yTexture", "uTexture", "vTexture"};

    private final int[] textureUnits;
    private final int[] samplers;
    private final int[] textures = new int[3];

    public GPUImageYUV420PFilter(int texUnitY, int texUnitU, int texUnitV,
                                 int samplerY, int samplerU, int samplerV) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        textureUnits = new int[]{texUnitY, texUnitU, texUnitV};
        samplers = new int[]{samplerY, samplerU, samplerV};
        setUniform("cropScale", 1f, 1f);
    }

    @Override
    public void onInit() {
        super.onInit();
        GLES20.glGenTextures(3, textures, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(textureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GPUImageFilterGroup.setTextureParameters(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /**
     * Uploads the Y, U and V planes on the next draw. Each row of the Y plane is stride bytes, of
     * which width are shown; the U and V planes are half as wide and half as high.
     */
    public void setPlanes(final ByteBuffer[] planes, final int stride, final int width, final int height) {
        setUniform("cropScale", width / (float) stride, 1f);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                for (int i = 0; i < 3; i++) {
                    int w = i == 0 ? stride : stride / 2;
                    int h = i == 0 ? height : height / 2;
                    planes[i].position(0);
                    GLES20.glActiveTexture(textureUnits[i]);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(textureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), SAMPLERS[i]), samplers[i]);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        GLES20.glDeleteTextures(3, textures, 0);
        super.onDestroy();
    }
}
