package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * Shows a PlaybackEngine's frames. A decoder draws into the renderer's SurfaceTexture; other
 * sources hand over I420 planes or bitmaps. The FramePlayer lays the video out on the canvas (this
 * view, sized to the project's ratio) over the background, and the effect is drawn last.
 */
public class OESPlayView extends GLSurfaceView implements FrameListener {

    /**
     * Binds the renderer to this view.
     */
    public static class GPUImage {
        private final GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageNoFilter());

        GPUImage(GLSurfaceView view) {
            view.setEGLContextClientVersion(2);
            view.setRenderer(renderer);
            view.setRenderMode(RENDERMODE_WHEN_DIRTY);
        }

        public GPUImageRenderer getRenderer() {
            return renderer;
        }
    }

    public final GPUImage mGPUImage;
    private final FramePlayer framePlayer;
    private GPUImageFilter effectFilter;
    private boolean useVignette;

    public OESPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(this);
        framePlayer = new FramePlayer(mGPUImage.getRenderer(), new FramePlayer.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                mGPUImage.getRenderer().setFilter(filter);
                requestRender();
            }
        });
        framePlayer.applyFilterGroup();
    }

    /**
     * Makes a new SurfaceTexture on the next draw and reports it to the listener.
     */
    public void setCreateTextureListener(GPUImageRenderer.CreateTextureListener listener) {
        mGPUImage.getRenderer().setCreateTextureListener(listener);
        mGPUImage.getRenderer().createSurfaceTexture();
        requestRender();
    }

    public FramePlayer getShowVideoHandler() {
        return framePlayer;
    }

    public void setUesBgBlur(boolean blur) {
        framePlayer.setBlurBackground(blur);
        requestRender();
    }

    public void setBgImage(Bitmap bitmap) {
        framePlayer.setBackgroundBitmap(bitmap);
        requestRender();
    }

    /**
     * The share of the decoded width that is picture, as a source reports it. Frames reach this
     * view cut to the picture already (the I420 path reads the width apart from the stride, and a
     * SurfaceTexture's transform leaves out a decoder's padding), so nothing is left to cut here.
     */
    public void setValidWidthScale(float scale) {
    }

    public void setValidHeightScale(float scale) {
    }

    /**
     * Sizes this view to the canvas and fits the video into it.
     */
    public void updateShowLayout(int videoWidth, int videoHeight, int viewWidth, int viewHeight,
                                 int originalRotation, int rotate, boolean mirror, boolean flip) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        setLayoutParams(params);
        framePlayer.setVideoSize(videoWidth, videoHeight, viewWidth, viewHeight, originalRotation, rotate, mirror, flip);
        requestRender();
    }

    public void setEffectFilter(GPUImageFilter filter) {
        effectFilter = filter;
        applyEffect();
    }

    public void setUseVignetteFilter(boolean useVignette) {
        this.useVignette = useVignette;
        applyEffect();
    }

    private void applyEffect() {
        GPUImageFilter filter = effectFilter;
        if (useVignette) {
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            if (filter != null) {
                group.addFilter(filter);
            }
            group.addFilter(new GPUImageVignetteFilter(0.2f));
            filter = group;
        }
        framePlayer.setFilter(filter);
        requestRender();
    }

    @Override
    public void onFrameAvailable() {
        framePlayer.resetTexture();
        requestRender();
    }

    @Override
    public void onBitmapFrame(Bitmap bitmap) {
        mGPUImage.getRenderer().setImageBitmap(bitmap);
        framePlayer.resetTexture();
        requestRender();
    }

    @Override
    public void onYuvFrame(ByteBuffer[] yuv, int stride, int width, int height) {
        framePlayer.setYuvData(yuv, stride, width, height);
        requestRender();
    }

    /**
     * Frees the chain, the textures and the SurfaceTexture on the next draw.
     */
    public void release() {
        GPUImageRenderer renderer = mGPUImage.getRenderer();
        framePlayer.release();
        renderer.deleteImage();
        renderer.releaseSurfaceTexture();
        requestRender();
    }
}
