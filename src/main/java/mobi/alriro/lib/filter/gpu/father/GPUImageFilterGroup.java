package mobi.alriro.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Draws its filters one after another: each into its own frame buffer, the last one into the frame
 * buffer that was bound when the group was drawn. Groups may hold groups.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
    private int[][] frames;
    private final FloatBuffer cubeBuffer = toBuffer(CUBE);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE);

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : filters) {
            filter.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        deleteFrames();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        deleteFrames();
        frames = new int[Math.max(filters.size() - 1, 0)][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = createFrame(width, height);
        }
    }

    /**
     * The first filter reads the input with the given texture coordinates, the last one draws
     * with the given vertices; the passes between use the plain ones.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cube, FloatBuffer texture) {
        runPendingOnDrawTasks();
        if (!isInitialized() || frames == null) {
            return;
        }
        if (filters.isEmpty()) {
            super.onDraw(textureId, cube, texture);
            return;
        }
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int previous = textureId;
        int last = filters.size() - 1;
        for (int i = 0; i <= last; i++) {
            if (i < last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frames[i][0]);
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
            }
            filters.get(i).onDraw(previous, i == last ? cube : cubeBuffer,
                    i == 0 ? texture : textureBuffer);
            if (i < last) {
                previous = frames[i][1];
            }
        }
    }

    private void deleteFrames() {
        if (frames != null) {
            for (int[] frame : frames) {
                deleteFrame(frame);
            }
            frames = null;
        }
    }

    /**
     * A frame buffer with an RGBA texture of the given size: {framebuffer, texture}.
     */
    public static int[] createFrame(int width, int height) {
        int[] frame = new int[2];
        GLES20.glGenFramebuffers(1, frame, 0);
        GLES20.glGenTextures(1, frame, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frame[1], 0);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frame;
    }

    public static void deleteFrame(int[] frame) {
        GLES20.glDeleteTextures(1, frame, 1);
        GLES20.glDeleteFramebuffers(1, frame, 0);
    }

    /**
     * Uploads the bitmap into the texture, made first when it is OpenGlUtils.NO_TEXTURE, and
     * leaves it bound; returns the texture.
     */
    public static int loadTexture(Bitmap bitmap, int texture) {
        if (texture == OpenGlUtils.NO_TEXTURE) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /**
     * Linear filtering and clamping for the texture bound to target.
     */
    public static void setTextureParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
