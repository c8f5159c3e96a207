/*
 * Most public methods only queue a task, and the queue runs on the GL thread at the start of
 * onDrawFrame, so their effect shows from the next frame. setCreateTextureListener,
 * setTransTextureId, setTransSurfaceTexture and releaseFromSurfaceTexture instead act at once on
 * the calling thread. The GLSurfaceView callbacks must come in order: onSurfaceCreated initialises
 * the filters in the new context, onSurfaceChanged records the size and makes the input frame, and
 * until then onDrawFrame only clears the screen. A SurfaceTexture may be held both as the input
 * and as the transition source, and each side releases it only when the other does not hold it.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * Draws a frame through a filter. The frame comes from the last input set: the external texture of
 * a SurfaceTexture (a decoder renders into it) or a Bitmap. It is first copied into
 * a texture of the output's size, upright in GL's orientation, and the filter draws that texture
 * to the screen (or pixel buffer), upright.
 * While a transition is set, the previous clip's frame (from the transition's SurfaceTexture, or
 * the current input) goes through the previous clip's filter group, the current one through the
 * filter, and the transition filter mixes the two.
 * GL work asked for from other threads runs at the start of the next draw.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    /**
     * Called on the GL thread from inside the queued createSurfaceTexture task, with the new
     * external texture name and the SurfaceTexture built on it.
     */
    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }

    private static final int INPUT_NONE = 0;
    private static final int INPUT_IMAGE = 1;
    private static final int INPUT_SURFACE = 2;

    /**
     * Guarded by its own monitor, because tasks are added from any thread and drained on the GL
     * thread.
     */
    private final Queue<Runnable> runOnDraw = new LinkedList<Runnable>();
    private final FloatBuffer cubeBuffer = GPUImageFilter.toBuffer(GPUImageFilter.CUBE);
    private final FloatBuffer textureBuffer = GPUImageFilter.toBuffer(GPUImageFilter.TEXTURE);
    /**
     * Used only to copy the Bitmap input, so that its rows come out upright; every other draw uses
     * textureBuffer.
     */
    private final FloatBuffer flippedBuffer = GPUImageFilter.toBuffer(GPUImageFilter.TEXTURE_FLIPPED);

    private GPUImageFilter filter;
    /**
     * Copies the Bitmap input, and also draws the frame on its own whenever filter is null.
     */
    private final GPUImageFilter copyFilter = new GPUImageNoFilter();
    private final ExternalTextureFilter externalFilter = new ExternalTextureFilter();
    private int outputWidth, outputHeight;
    /**
     * Each frame is a pair: index 0 is the framebuffer to bind, and index 1 is the texture that
     * receives what is drawn there. The three transition frames exist only while a transition is
     * set.
     */
    private int[] inputFrame, fromInputFrame, fromFrame, toFrame;

    private volatile int inputMode = INPUT_NONE;
    private int imageTexture = OpenGlUtils.NO_TEXTURE;
    private int textureId = OpenGlUtils.NO_TEXTURE;
    private volatile SurfaceTexture surfaceTexture;
    private CreateTextureListener createTextureListener;

    private volatile GPUImageTransitionFilter transitionFilter;
    private GPUImageFilterGroup fromGroup;
    /**
     * Together with transSurfaceTexture, this can be set directly by the setters from any thread,
     * which is why both are volatile.
     */
    private volatile int transTextureId = OpenGlUtils.NO_TEXTURE;
    private volatile SurfaceTexture transSurfaceTexture;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // The program objects of an earlier context are gone, so every filter is initialised again
        // here.
        copyFilter.ifNeedInit();
        externalFilter.ifNeedInit();
        if (filter != null) {
            filter.ifNeedInit();
        }
        // a new context: frame buffers of an earlier one are gone
        inputFrame = null;
        fromInputFrame = fromFrame = toFrame = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        copyFilter.onOutputSizeChanged(width, height);
        externalFilter.onOutputSizeChanged(width, height);
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
        // Frames must match the output size, so the input frame is made again on every size
        // change.
        if (inputFrame != null) {
            GPUImageFilterGroup.deleteFrame(inputFrame);
        }
        inputFrame = GPUImageFilterGroup.createFrame(width, height);
        // Transition frames are rebuilt only while a transition is active; otherwise setTransition
        // creates them later at the size recorded here.
        if (transitionFilter != null) {
            deleteTransitionFrames();
            createTransitionFrames();
            transitionFilter.onOutputSizeChanged(width, height);
            if (fromGroup != null) {
                fromGroup.onOutputSizeChanged(width, height);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Binds the screen and clears it before any queued task runs, so a task that returns early
        // still leaves a black frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Tasks run while the lock is held, so another thread calling runOnDraw waits until the
        // drain ends. A task that itself queues a task reenters the same lock, and its task runs
        // in this same pass.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
        }
        // Null until the first onSurfaceChanged, or after a new context until the next one.
        if (inputFrame == null) {
            return;
        }
        int input = drawInput();
        // With no filter set, the input is copied straight to the output.
        GPUImageFilter f = filter != null ? filter : copyFilter;
        // Read into a local once, so the same transition is used for the whole frame.
        GPUImageTransitionFilter transition = transitionFilter;
        if (transition != null) {
            // The previous clip must be drawn first, because the transition below samples both
            // textures in one draw.
            int from = drawFrom(input);
            // The current clip goes into toFrame instead of the screen, so it can become the
            // transition's second input.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, toFrame[0]);
            f.onDraw(input, cubeBuffer, textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            transition.setToTexture(toFrame[1]);
            // Draws to the screen: from as the main texture, and toFrame's texture as the second
            // one.
            transition.onDraw(from, cubeBuffer, textureBuffer);
        } else {
            // drawInput left the screen framebuffer bound, so this draws directly to the output.
            f.onDraw(input, cubeBuffer, textureBuffer);
        }
    }

    /**
     * Copies the current input into the input frame and returns its texture.
     */
    private int drawInput() {
        // With INPUT_NONE nothing is drawn, and the texture still holds whatever the last input
        // drew into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, inputFrame[0]);
        switch (inputMode) {
            case INPUT_SURFACE:
                drawSurface(surfaceTexture, textureId);
                break;
            case INPUT_IMAGE:
                // flippedBuffer turns the bitmap upright in GL's orientation before any filter
                // sees it.
                copyFilter.onDraw(imageTexture, cubeBuffer, flippedBuffer);
                break;
            default:
                break;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return inputFrame[1];
    }

    private void drawSurface(SurfaceTexture surface, int texture) {
        if (surface != null) {
            // Latches the newest decoder frame into the external texture; this needs the current
            // GL context, which is why it runs only here.
            surface.updateTexImage();
            externalFilter.draw(surface, texture, cubeBuffer, textureBuffer);
        }
    }

    /**
     * Draws the previous clip's frame through its group and returns the texture holding it.
     */
    private int drawFrom(int input) {
        // Falls back to the current clip's own input when the transition has no SurfaceTexture of
        // its own.
        int source = input;
        SurfaceTexture surface = transSurfaceTexture;
        if (surface != null) {
            // The previous clip's raw frame goes into a separate frame, so the current input frame
            // is left intact.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fromInputFrame[0]);
            drawSurface(surface, transTextureId);
            source = fromInputFrame[1];
        }
        // Without a group, the previous frame is mixed in unfiltered.
        if (fromGroup == null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return source;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fromFrame[0]);
        fromGroup.onDraw(source, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return fromFrame[1];
    }

    /**
     * Runs GL work on the drawing thread before the next frame.
     */
    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /**
     * The old filter is destroyed (it is initialised again if it is used later).
     */
    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread; re-setting the same filter keeps it alive and only
                // initialises and sizes it again.
                GPUImageFilter old = filter;
                filter = newFilter;
                if (old != null && old != newFilter) {
                    old.destroy();
                }
                if (newFilter != null) {
                    newFilter.ifNeedInit();
                    newFilter.onOutputSizeChanged(outputWidth, outputHeight);
                }
            }
        });
    }

    public void setImageBitmap(final Bitmap bitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The bitmap is read only when this task runs, so it must stay valid until the
                // next draw.
                imageTexture = GPUImageFilterGroup.loadTexture(bitmap, imageTexture);
                inputMode = INPUT_IMAGE;
            }
        });
    }

    /**
     * Deletes the texture of the Bitmap input.
     */
    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (imageTexture != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
                    imageTexture = OpenGlUtils.NO_TEXTURE;
                }
                // The mode is reset only if the bitmap was the active input, so a SurfaceTexture
                // input keeps drawing.
                if (inputMode == INPUT_IMAGE) {
                    inputMode = INPUT_NONE;
                }
            }
        });
    }

    public void setCreateTextureListener(CreateTextureListener listener) {
        createTextureListener = listener;
    }

    /**
     * Makes a new external texture and SurfaceTexture as the input and reports them to the
     * listener, from the drawing thread. The one before is released unless a transition holds it.
     */
    public void createSurfaceTexture() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                SurfaceTexture old = surfaceTexture;
                // A SurfaceTexture that setTransition adopted as the transition source stays alive
                // here for the previous clip; releaseFromSurfaceTexture releases it later.
                if (old != null && old != transSurfaceTexture) {
                    old.release();
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                }
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
                GPUImageFilterGroup.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                textureId = textures[0];
                surfaceTexture = new SurfaceTexture(textureId);
                // Switches the input to the new surface, even if a bitmap was the input before.
                inputMode = INPUT_SURFACE;
                if (createTextureListener != null) {
                    createTextureListener.onCreate(textureId, surfaceTexture);
                }
            }
        });
    }

    /**
     * Releases the input SurfaceTexture, unless a transition still holds it.
     */
    public void releaseSurfaceTexture() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The fields are cleared in every case, so the input draws nothing until a new
                // surface is made, even when the old one lives on as the transition source.
                SurfaceTexture surface = surfaceTexture;
                int texture = textureId;
                surfaceTexture = null;
                textureId = OpenGlUtils.NO_TEXTURE;
                if (surface != null && surface != transSurfaceTexture) {
                    surface.release();
                    GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                }
            }
        });
    }

    /**
     * Starts a transition from the previous clip, drawn through fromGroup (may be null). Its frame
     * comes from the SurfaceTexture set with setTransSurfaceTexture, else from the input
     * SurfaceTexture of this moment, which a later createSurfaceTexture then leaves alone.
     */
    public void setTransition(final GPUImageTransitionFilter transition, final GPUImageFilterGroup from) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Old objects are destroyed only when they are replaced by different ones, so
                // calling again with the same transition or group keeps them alive.
                GPUImageTransitionFilter old = transitionFilter;
                if (old != null && old != transition) {
                    old.destroy();
                }
                if (fromGroup != null && fromGroup != from) {
                    fromGroup.destroy();
                }
                // Initialised and sized here, on the GL thread, before they are stored, so the
                // first frame that sees them can draw at once.
                transition.ifNeedInit();
                transition.onOutputSizeChanged(outputWidth, outputHeight);
                if (from != null) {
                    from.ifNeedInit();
                    from.onOutputSizeChanged(outputWidth, outputHeight);
                }
                // The three frames are kept across transitions until releaseTransition deletes
                // them.
                if (fromFrame == null) {
                    createTransitionFrames();
                }
                // Without a source set through setTransSurfaceTexture, the current input surface
                // is adopted. Because the two fields then point to the same object, the create and
                // release methods leave it alive.
                if (transSurfaceTexture == null) {
                    transSurfaceTexture = surfaceTexture;
                    transTextureId = textureId;
                }
                // Assigned last, after all setup, so onDrawFrame never meets a transition that is
                // not ready.
                fromGroup = from;
                transitionFilter = transition;
            }
        });
    }

    /**
     * Not queued: drawFrom uses the new value from the next frame.
     */
    public void setTransTextureId(int textureId) {
        transTextureId = textureId;
    }

    public void setTransSurfaceTexture(SurfaceTexture surfaceTexture) {
        transSurfaceTexture = surfaceTexture;
    }

    public GPUImageTransitionFilter getTransitionFilter() {
        return transitionFilter;
    }

    /**
     * Ends the transition; its filter and the previous clip's group are destroyed.
     */
    public void releaseTransition() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The transition SurfaceTexture is kept; releaseFromSurfaceTexture frees it on its
                // own.
                if (transitionFilter != null) {
                    transitionFilter.destroy();
                    transitionFilter = null;
                }
                if (fromGroup != null) {
                    fromGroup.destroy();
                    fromGroup = null;
                }
                deleteTransitionFrames();
            }
        });
    }

    /**
     * Releases the transition's SurfaceTexture, unless it is also the input one.
     */
    public void releaseFromSurfaceTexture() {
        // Runs on the calling thread. The SurfaceTexture is released at once, but the texture
        // delete is queued, because GL calls need the GL thread's context.
        SurfaceTexture surface = transSurfaceTexture;
        int texture = transTextureId;
        transSurfaceTexture = null;
        transTextureId = OpenGlUtils.NO_TEXTURE;
        if (surface != null && surface != surfaceTexture) {
            surface.release();
            deleteTextureOnDraw(texture);
        }
    }

    private void deleteTextureOnDraw(final int texture) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        });
    }

    /**
     * All three are created at the current output size, so onSurfaceChanged must already have run.
     */
    private void createTransitionFrames() {
        fromInputFrame = GPUImageFilterGroup.createFrame(outputWidth, outputHeight);
        fromFrame = GPUImageFilterGroup.createFrame(outputWidth, outputHeight);
        toFrame = GPUImageFilterGroup.createFrame(outputWidth, outputHeight);
    }

    private void deleteTransitionFrames() {
        // fromFrame serves as the marker for all three, because they are only ever created and
        // deleted together.
        if (fromFrame != null) {
            GPUImageFilterGroup.deleteFrame(fromInputFrame);
            GPUImageFilterGroup.deleteFrame(fromFrame);
            GPUImageFilterGroup.deleteFrame(toFrame);
            fromInputFrame = fromFrame = toFrame = null;
        }
    }

    /**
     * Copies an external (decoder) texture, with its SurfaceTexture's transform.
     */
    private static class ExternalTextureFilter extends GPUImageFilter {
        /**
         * Applies the SurfaceTexture's transform matrix to the coordinates, which orients and
         * crops the decoder frame as the producer asked.
         */
        private static final String VERTEX_SHADER = ""
                + "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "uniform mat4 textureTransform;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
                + "}";
        /**
         * Sampling an external OES texture requires this extension and the samplerExternalOES
         * type.
         */
        private static final String FRAGMENT_SHADER = ""
                + "#extension GL_OES_EGL_image_external : require\n"
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform samplerExternalOES inputImageTexture;\n"
                + "void main()\n"
                + "{\n"
                + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "}";

        /**
         * The external texture to bind for the next draw, set in draw just before onDraw.
         */
        private int texture;

        ExternalTextureFilter() {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        void draw(SurfaceTexture surface, int texture, FloatBuffer cube, FloatBuffer coordinates) {
            // Read for every frame, because the transform can change with each updateTexImage.
            float[] matrix = new float[16];
            surface.getTransformMatrix(matrix);
            setUniform("textureTransform", matrix);
            this.texture = texture;
            // The real texture is bound on the external target in onDrawArraysPre, so NO_TEXTURE
            // is what goes to onDraw.
            onDraw(OpenGlUtils.NO_TEXTURE, cube, coordinates);
        }

        @Override
        protected void onDrawArraysPre() {
            super.onDrawArraysPre();
            // The external texture goes on unit 0, and the sampler uniform is pointed at that
            // unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniform1i(getUniformTexture(), 0);
        }
    }
}
