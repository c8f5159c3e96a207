package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;

/**
 * Drives a GPUImageRenderer for one video. It builds the filter chain the renderer draws with (the
 * I420 input when frames come as bytes, the scene, the part's filter group, the effect) and hands
 * it on through the FilterListener. The scene draws the background (a bitmap, or the video itself
 * blurred) and over it the video: fitted inside the canvas, turned by the source's and the part's
 * rotation, mirrored or flipped, cropped by the crop transform and moved by the video transform.
 */
public class FramePlayer {

    public interface FilterListener {
        void onFilterChanged(GPUImageFilter filter);
    }

    private final GPUImageRenderer renderer;
    private final FilterListener listener;
    private boolean exportMode;
    private boolean looping;

    private final SceneFilter scene = new SceneFilter();
    private final GPUImageYUV420PFilter yuvFilter = new GPUImageYUV420PFilter(
            GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
    private boolean yuvInput;
    private ByteBuffer lastPlane;
    private GPUImageFilterGroup filterGroup;
    private GPUImageFilter effectFilter;
    private GPUImageFilterGroup appliedGroup;
    private FramePlayer transitionPlayer;

    private boolean blurBackground;
    private Bitmap backgroundBitmap;
    private int sourceWidth, sourceHeight, canvasWidth, canvasHeight, sourceRotation, rotate;
    private boolean mirror, flip;
    private int showVideoWidth, showVideoHeight;
    private float cropX, cropY, cropScale = 1, cropRotateX, cropRotateY, cropRotateZ;
    private float videoX, videoY, videoScale = 1, videoRotate;

    public FramePlayer(GPUImageRenderer renderer, FilterListener listener) {
        this(renderer, false, listener);
    }

    /**
     * @param exportMode true when every call comes on the thread that draws (an export's pixel
     *                   buffer); else GL work is handed to the renderer's drawing thread
     */
    public FramePlayer(GPUImageRenderer renderer, boolean exportMode, FilterListener listener) {
        this.renderer = renderer;
        this.exportMode = exportMode;
        this.listener = listener;
    }

    /**
     * The effect of the current filter part, drawn last.
     */
    public void setFilter(GPUImageFilter filter) {
        if (filter != effectFilter) {
            effectFilter = filter;
            applyFilterGroup();
        }
    }

    /**
     * The filters of the current video part, drawn over the scene.
     */
    public void setFilterGroup(GPUImageFilterGroup group) {
        if (group != filterGroup) {
            filterGroup = group;
            applyFilterGroup();
        }
    }

    /**
     * The whole chain as last handed to the renderer.
     */
    public GPUImageFilterGroup getFilterGroup() {
        return appliedGroup;
    }

    public void applyFilterGroup() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (yuvInput) {
            group.addFilter(yuvFilter);
        }
        group.addFilter(scene);
        if (filterGroup != null) {
            group.addFilter(filterGroup);
        }
        if (effectFilter != null) {
            group.addFilter(effectFilter);
        }
        appliedGroup = group;
        if (listener != null) {
            listener.onFilterChanged(group);
        }
    }

    public void setBlurBackground(boolean blur) {
        blurBackground = blur;
        updateTransform();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        scene.setBackground(bitmap);
        updateTransform();
    }

    /**
     * True when the video leaves part of the canvas to the background.
     */
    public boolean isUseBgFilter() {
        return showVideoWidth < canvasWidth || showVideoHeight < canvasHeight;
    }

    public int getShowVideoWidth() {
        return showVideoWidth;
    }

    public int getShowVideoHeight() {
        return showVideoHeight;
    }

    /**
     * Fits the source inside the canvas: a 1920x1080 source turned by 90 degrees on a 720x1280
     * canvas shows at 720x1280, unturned at 720x405.
     */
    public void setVideoSize(int sourceWidth, int sourceHeight, int canvasWidth, int canvasHeight,
                             int sourceRotation, int rotate, boolean mirror, boolean flip) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.sourceRotation = sourceRotation;
        this.rotate = rotate;
        this.mirror = mirror;
        this.flip = flip;
        boolean turned = (sourceRotation + rotate) % 180 != 0;
        float width = turned ? sourceHeight : sourceWidth;
        float height = turned ? sourceWidth : sourceHeight;
        float scale = Math.min(canvasWidth / width, canvasHeight / height);
        showVideoWidth = Math.round(width * scale);
        showVideoHeight = Math.round(height * scale);
        updateTransform();
    }

    /**
     * Frames as I420 planes from now on, instead of the renderer's texture. With looping on, the
     * same planes given again are not uploaded again.
     */
    public void setYuvData(ByteBuffer[] planes, int stride, int width, int height) {
        if (!yuvInput) {
            yuvInput = true;
            scene.setInputTopFirst(true);
            applyFilterGroup();
        } else if (looping && planes[0] == lastPlane) {
            return;
        }
        lastPlane = planes[0];
        yuvFilter.setPlanes(planes, stride, width, height);
    }

    /**
     * Frames come in the renderer's texture again, as a decoder draws them.
     */
    public void resetTexture() {
        if (yuvInput) {
            yuvInput = false;
            lastPlane = null;
            scene.setInputTopFirst(false);
            applyFilterGroup();
        }
    }

    /**
     * Zoom, move and turn the picture inside the video's frame. A scale of 1.2 with a y of 0.1
     * shows the middle of the picture, zoomed: moves are in units of the frame's height.
     */
    public void setCropTransform(float x, float y, float scale, float rotateX, float rotateY, float rotateZ) {
        cropX = x;
        cropY = y;
        cropScale = scale;
        cropRotateX = rotateX;
        cropRotateY = rotateY;
        cropRotateZ = rotateZ;
    }

    /**
     * Move, scale and turn the video's frame on the canvas; moves are in halves of the canvas.
     */
    public void setVideoTransform(float x, float y, float scale, float rotate) {
        videoX = x;
        videoY = y;
        videoScale = scale;
        videoRotate = rotate;
    }

    /**
     * Applies the size, rotation, crop and video transforms to the scene.
     */
    public void updateTransform() {
        if (canvasWidth <= 0 || canvasHeight <= 0 || showVideoWidth <= 0 || showVideoHeight <= 0) {
            return;
        }
        float[] position = new float[16];
        Matrix.setIdentityM(position, 0);
        Matrix.scaleM(position, 0, 2f / canvasWidth, 2f / canvasHeight, 1);
        Matrix.translateM(position, 0, videoX * canvasWidth / 2f, videoY * canvasHeight / 2f, 0);
        Matrix.rotateM(position, 0, videoRotate, 0, 0, 1);
        Matrix.scaleM(position, 0, videoScale * showVideoWidth / 2f, videoScale * showVideoHeight / 2f, 1);

        float aspect = showVideoWidth / (float) showVideoHeight;
        float[] video = new float[16];
        Matrix.setIdentityM(video, 0);
        toSource(video);
        Matrix.scaleM(video, 0, 1 / cropScale, 1 / cropScale, 1);
        Matrix.translateM(video, 0, cropX / aspect, cropY, 0);
        Matrix.translateM(video, 0, 0.5f, 0.5f, 0);
        Matrix.scaleM(video, 0, 1 / aspect, 1, 1);
        Matrix.rotateM(video, 0, cropRotateZ, 0, 0, 1);
        Matrix.rotateM(video, 0, cropRotateY, 0, 1, 0);
        Matrix.rotateM(video, 0, cropRotateX, 1, 0, 0);
        Matrix.scaleM(video, 0, aspect, 1, 1);
        Matrix.translateM(video, 0, -0.5f, -0.5f, 0);

        float[] blur = null;
        if (blurBackground) {
            blur = new float[16];
            Matrix.setIdentityM(blur, 0);
            toSource(blur);
            cover(blur, aspect);
        }
        float[] image = null;
        if (!blurBackground && backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            image = new float[16];
            Matrix.setIdentityM(image, 0);
            cover(image, backgroundBitmap.getWidth() / (float) backgroundBitmap.getHeight());
        }
        scene.setMatrices(position, video, blur, image);
    }

    /**
     * From the frame's points as shown (top left origin) to the source's, undoing the rotation,
     * mirror and flip.
     */
    private void toSource(float[] m) {
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(m, 0, sourceRotation + rotate, 0, 0, 1);
        Matrix.scaleM(m, 0, mirror ? -1 : 1, flip ? -1 : 1, 1);
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0);
    }

    /**
     * The middle part of a picture of the given aspect that covers the whole canvas.
     */
    private void cover(float[] m, float aspect) {
        float canvasAspect = canvasWidth / (float) canvasHeight;
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0);
        if (aspect > canvasAspect) {
            Matrix.scaleM(m, 0, canvasAspect / aspect, 1, 1);
        } else {
            Matrix.scaleM(m, 0, 1, aspect / canvasAspect, 1);
        }
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0);
    }

    /**
     * Clears the canvas before the next draw, so no pixels of an earlier frame stay around a video
     * that moved.
     */
    public void clearFrame() {
        scene.clearOnce();
    }

    /**
     * While on, draws only the background: a render that sets the filters up for the new part.
     */
    public void setPreRender(boolean preRender) {
        scene.setDrawVideo(!preRender);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }

    /**
     * Draws the clip a transition comes from, set up like this one, on the same renderer.
     */
    public FramePlayer getTransitionPlayer() {
        if (transitionPlayer == null) {
            transitionPlayer = new FramePlayer(renderer, exportMode, null);
        }
        transitionPlayer.blurBackground = blurBackground;
        transitionPlayer.setBackgroundBitmap(backgroundBitmap);
        transitionPlayer.setVideoSize(sourceWidth, sourceHeight, canvasWidth, canvasHeight,
                sourceRotation, rotate, mirror, flip);
        return transitionPlayer;
    }

    /**
     * Stops drawing the video; the canvas keeps only its background.
     */
    public void stop() {
        scene.setDrawVideo(false);
    }

    /**
     * Frees the programs of the whole chain.
     */
    public void releaseFilters() {
        final GPUImageFilterGroup group = appliedGroup;
        if (group != null) {
            runGl(new Runnable() {
                @Override
                public void run() {
                    group.destroy();
                }
            });
        }
    }

    /**
     * Frees the textures of the planes and the background.
     */
    public void releaseTextures() {
        lastPlane = null;
        runGl(new Runnable() {
            @Override
            public void run() {
                yuvFilter.destroy();
                scene.destroy();
            }
        });
    }

    private void runGl(Runnable work) {
        if (exportMode) {
            work.run();
        } else {
            renderer.runOnDraw(work);
        }
    }

    public void release() {
        releaseFilters();
        releaseTextures();
        if (transitionPlayer != null) {
            transitionPlayer.release();
        }
    }

    /**
     * Draws the background, then the video quad, each with its own texture-coordinate matrix. The
     * coordinates it is given read the chain's textures (first row at the bottom), and so does its
     * output; the planes drawn by the I420 filter before it, and bitmaps, are top row first.
     */
    private static class SceneFilter extends GPUImageFilter {
        private static final String VERTEX_SHADER = ""
                + "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "uniform mat4 positionMatrix;\n"
                + "uniform mat4 coordinateMatrix;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = positionMatrix * position;\n"
                + "    textureCoordinate = (coordinateMatrix * inputTextureCoordinate).xy;\n"
                + "}";
        private static final String FRAGMENT_SHADER = ""
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform highp vec2 blurStep;\n"
                + "void main()\n"
                + "{\n"
                + "    if (blurStep.x == 0.0) {\n"
                + "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "        return;\n"
                + "    }\n"
                + "    mediump vec4 sum = vec4(0.0);\n"
                + "    for (int i = -2; i <= 2; i++) {\n"
                + "        for (int j = -2; j <= 2; j++) {\n"
                + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * blurStep);\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = sum / 25.0;\n"
                + "}";
        private static final float BLUR_STEP = 0.012f;

        private float[] position, video, blur, image;
        private boolean inputTopFirst, clear, drawVideo = true;
        private Bitmap background;
        private int backgroundTexture = OpenGlUtils.NO_TEXTURE;

        SceneFilter() {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        synchronized void setMatrices(float[] position, float[] video, float[] blur, float[] image) {
            this.position = position;
            this.video = video;
            this.blur = blur;
            this.image = image;
        }

        void setInputTopFirst(boolean topFirst) {
            inputTopFirst = topFirst;
        }

        void clearOnce() {
            clear = true;
        }

        void setDrawVideo(boolean draw) {
            drawVideo = draw;
        }

        void setBackground(final Bitmap bitmap) {
            background = bitmap;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    uploadBackground();
                }
            });
        }

        private void uploadBackground() {
            if (background == null || background.isRecycled()) {
                return;
            }
            backgroundTexture = GPUImageFilterGroup.loadTexture(background, backgroundTexture);
        }

        @Override
        public void onInit() {
            super.onInit();
            // A texture of an earlier program is gone once the filter was destroyed.
            backgroundTexture = OpenGlUtils.NO_TEXTURE;
            uploadBackground();
        }

        @Override
        public void onDestroy() {
            if (backgroundTexture != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{backgroundTexture}, 0);
                backgroundTexture = OpenGlUtils.NO_TEXTURE;
            }
            super.onDestroy();
        }

        @Override
        public synchronized void onDraw(int textureId, FloatBuffer cube, FloatBuffer texture) {
            if (clear) {
                clear = false;
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            if (position == null) {
                return;
            }
            float[] canvas = new float[16];
            Matrix.setIdentityM(canvas, 0);
            if (blur != null) {
                draw(textureId, cube, texture, canvas, blur, inputTopFirst, BLUR_STEP);
            } else if (image != null && backgroundTexture != OpenGlUtils.NO_TEXTURE) {
                draw(backgroundTexture, cube, texture, canvas, image, true, 0);
            }
            if (drawVideo) {
                draw(textureId, cube, texture, position, video, inputTopFirst, 0);
            }
        }

        /**
         * The given coordinates count from the bottom; the matrices count from the top.
         */
        private void draw(int textureId, FloatBuffer cube, FloatBuffer texture, float[] quad,
                          float[] coordinates, boolean topFirst, float step) {
            float[] m = new float[16];
            Matrix.setIdentityM(m, 0);
            if (!topFirst) {
                Matrix.translateM(m, 0, 0, 1, 0);
                Matrix.scaleM(m, 0, 1, -1, 1);
            }
            Matrix.multiplyMM(m, 0, m.clone(), 0, coordinates, 0);
            Matrix.translateM(m, 0, 0, 1, 0);
            Matrix.scaleM(m, 0, 1, -1, 1);
            setUniform("positionMatrix", quad);
            setUniform("coordinateMatrix", m);
            setUniform("blurStep", step, step);
            super.onDraw(textureId, cube, texture);
        }
    }
}
