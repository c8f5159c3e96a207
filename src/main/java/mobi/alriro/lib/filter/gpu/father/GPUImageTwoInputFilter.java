/*
 * Adds a second texture, uploaded from a Bitmap, to a one-pass filter. The vertex shader passes a
 * second coordinate set through, onInit looks up its attribute and sampler, and setBitmap queues
 * the upload for the GL thread. Each draw binds the texture on unit 3 after the base class has
 * sent its uniforms.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A filter with a second image, given as a Bitmap: inputImageTexture2 at textureCoordinate2.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    /**
     * Both coordinate sets pass through untransformed, and gl_Position is the vertex as given.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    private int coordinate2Attribute;
    private int texture2Uniform;
    private int bitmapTexture = OpenGlUtils.NO_TEXTURE;
    /** A Bitmap's first row is its top. */
    private final FloatBuffer coordinate2Buffer = toBuffer(TEXTURE_FLIPPED);

    public GPUImageTwoInputFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // This is -1 when the attribute is inactive, and onDrawArraysPre then skips it.
        coordinate2Attribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        texture2Uniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    /**
     * Uploaded on the next draw; a bitmap recycled by then is skipped.
     */
    public void setBitmap(final Bitmap bitmap) {
        // Runs on the GL thread at the next draw, where the context is current.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                // Unit 3 keeps the upload away from unit 0, which holds the first input. Switching
                // back restores the unit that the rest of the draw expects.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                // The first upload creates the texture, and later ones reuse the same name.
                bitmapTexture = GPUImageFilterGroup.loadTexture(bitmap, bitmapTexture);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        });
    }

    /**
     * The texture read as the second input.
     */
    protected int getSecondTexture() {
        return bitmapTexture;
    }

    @Override
    public void onDestroy() {
        // Resetting to NO_TEXTURE makes a later setBitmap create a fresh texture instead of
        // reusing a deleted name.
        if (bitmapTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            bitmapTexture = OpenGlUtils.NO_TEXTURE;
        }
        super.onDestroy();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (coordinate2Attribute >= 0) {
            GLES20.glEnableVertexAttribArray(coordinate2Attribute);
            // glVertexAttribPointer reads from the buffer's current position.
            coordinate2Buffer.position(0);
            GLES20.glVertexAttribPointer(coordinate2Attribute, 2, GLES20.GL_FLOAT, false, 0,
                    coordinate2Buffer);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        int texture = getSecondTexture();
        // Until a bitmap is uploaded, texture 0 is bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture == OpenGlUtils.NO_TEXTURE ? 0 : texture);
        // The sampler value 3 matches GL_TEXTURE3 above.
        GLES20.glUniform1i(texture2Uniform, 3);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
