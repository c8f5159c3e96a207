/*
 * Builds a video preview that inflates a layout holding a GL video surface and overlay views for
 * stickers, frames, touch animations, touch events and a watermark, and wires them to a playback
 * engine built from a VideoProject. setVideoProject must run first: it stores the project, loads
 * the watermark, and creates the engine, the filter manager and the texture listener that most
 * other methods depend on. Once the surface texture arrives, the layout code fits a box of the
 * project's aspect ratio inside this view and sizes every overlay to it, and each clip change
 * repeats that sizing. The play-time callback set up in setVideoPlayListener pushes every
 * timestamp to the overlays and the filter manager so they stay in step with the video.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.SysConfig;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.GifFrameRes;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.RotateMode;
import mobi.alriro.ffplayerlib.core.BitmapHolder;
import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.parts.FilterManager;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.parts.PartChangeListener;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.PlaybackEngine;
import mobi.alriro.ffplayerlib.player.PlayerListener;
import mobi.alriro.ffplayerlib.player.FrameListener;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.sysutillib.ScreenUtil;

/**
 * 视频播放&编辑的View
 */
public class VideoPlayView extends FrameLayout {
    /**
     * Size in pixels of the canvas box, computed by initBgLayout as the largest box of the
     * project's aspect ratio that fits in this view; overlays, frame parts and the watermark are
     * all sized from it.
     */
    private int bgWidth;
    private int bgHeight;
    /**
     * Copies of bgWidth/bgHeight taken the last time initTopLayout re-laid out the overlays.
     */
    private float frameWidth, frameHeight;

    /**
     * Created in createPlayer, so it stays null until setVideoProject runs; that is why most
     * playback methods check it first.
     */
    private PlaybackEngine glFfmpegPlayer;//播放控制类
    /**
     * Created in setVideoProject; it feeds filter changes back through
     * setVideoFilter(GPUImageFilter) and is moved to each play-time timestamp.
     */
    private FilterManager filterHandler;//滤镜时间段控制类
    private DrawFrameView drawFrameView;
    private TouchAnimView touchAnimView;
    private OESPlayView oesPlayView;

    /**
     * Bound to the looper of the thread that constructs this view; texture and clip-change
     * callbacks are posted through it before they touch views.
     */
    private Handler handler = new Handler();

    private TouchStickerView touchStickerView;//贴纸
    private TouchListener touchListener;
    private VideoProject videoProject;
    private PlayerListener playListener;

    /**
     * Read only in createPlayer, so setPlayedStartPause has to be called before setVideoProject to
     * reach the engine.
     */
    private boolean isPlayedStartPause;//播放时位置改动后是否停止
    // 水印图和删除按钮布局
    private LinearLayout watermarkBtn;
    private ImageView delImage;
    private ImageView watermarkImage;
    private TouchEventView touchEventView;

    /**
     * Lets the host react when touching the animation layer starts or stops playback, or when the
     * finger is lifted.
     */
    public interface TouchListener {
        void onPlay();

        void onPause();

        void onShowReward();
    }


    /**
     * Only the attribute-set constructor exists, so this view is created by layout inflation.
     */
    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public float getFrameWidth() {
        return frameWidth;
    }

    public float getFrameHeight() {
        return frameHeight;
    }

    private void iniView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_video_play, this, true);
        oesPlayView = findViewById(R.id.oes_play_view);
        touchStickerView = findViewById(R.id.draw_sticker_view);
        drawFrameView = findViewById(R.id.draw_frame_view);
        touchAnimView = findViewById(R.id.touch_sticker_view);
        watermarkBtn = findViewById(R.id.btn_watermark);
        delImage = findViewById(R.id.img_watermark_del);
        watermarkImage = findViewById(R.id.img_watermark);//水印图片
        // Touching the animation layer toggles playback: a running engine is paused and false is
        // returned, a stopped one is started and true is returned, so the anim view knows whether
        // to begin an animation. Before an engine exists it does nothing and returns false.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                boolean isStartAnim = false;
                if (glFfmpegPlayer != null) {
                    if (glFfmpegPlayer.isRunning()) {
                        if (touchListener != null) {
                            touchListener.onPause();
                        }
                        pause();
                    } else {
                        if (touchListener != null) {
                            touchListener.onPlay();
                        }
                        play();
                        isStartAnim = true;
                    }
                }
                return isStartAnim;
            }

            @Override
            public void onStop() {
                // Ending an animation always pauses playback and notifies the host the same way a
                // pause toggle does.
                if (touchListener != null) {
                    touchListener.onPause();
                }
                pause();
            }

            @Override
            public void onTouchUp() {
                if (touchListener != null) {
                    touchListener.onShowReward();
                }
            }
        });
        touchEventView = findViewById(R.id.touch_event_view);
    }

    /**
     * Order matters here: the project is stored before the watermark, player and filter manager
     * are built, and the engine must exist before the texture listener can attach to it.
     */
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        //水印
        BitmapHolder bitmapHolder = new BitmapHolder();
        Resources theResources = getResources();
        boolean isChina = SysConfig.isChina;
        bitmapHolder.loadBitmap(theResources, isChina ? "watermark/img_watermark.png" :"watermark/img_watermark.png");
        // The watermark bitmap is kept on the project as its canvas style; initTopLayout reads it
        // back to place the watermark, and cancelWatermark clears it.
        videoProject.setCanvasStyle(bitmapHolder);
        watermarkImage.setImageBitmap(bitmapHolder.getBitmap());

        touchStickerView.setVideoProject(videoProject);

        // createPlayer reads videoProject and oesPlayView, so it has to come after both are set.
        createPlayer();
        drawFrameView.setVideoProject(videoProject);

        filterHandler = new FilterManager(videoProject, getContext());
        filterHandler.setFilterChangeListener(new FilterManager.FilterChangeListener() {
            @Override
            public void onChangeFilter(GPUImageFilter filter) {
                setVideoFilter(filter);
            }
        });
        // Replaces this view's layout params with wrap-content ones carrying a 190dp bottom
        // margin, which assumes the parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = ScreenUtil.dip2px(RightVideoApplication.context, 190.0F);
        setLayoutParams(params);

        // The texture callback is posted through handler, so attaching the engine and the layout
        // work (which reads getWidth/getHeight) run on the handler's thread, not inside the
        // renderer callback. A saved background is then re-applied to the new surface.
        oesPlayView.setCreateTextureListener((textureID, surfaceTexture) -> handler.post(new Runnable() {
            @Override
            public void run() {
                glFfmpegPlayer.attachSurface(textureID, surfaceTexture);
                reVideoShowLayout();
                if (videoProject.getBackground() != null) {
                    changeBackground(videoProject.getBackground());
                }
            }
        }));

        // The touch animation layer works on the project's own list of touch-anim parts.
        touchAnimView.setAnimParts(videoProject.getTouchAnimParts());
    }

    /*
     *video show layout init
     *
     * */
    private void reVideoShowLayout() {
        // First fits the canvas box, then chooses blur or image background before sizing the video
        // and overlays. updateVideoShowScale recomputes the box and calls initTopLayout again, but
        // that second call exits early when nothing has changed.
        initBgLayout();
        if (videoProject.getBackground() instanceof BlurBackgroundRes) {
            oesPlayView.setUesBgBlur(true);
        } else {
            oesPlayView.setUesBgBlur(false);
            if (videoProject.getBackground() != null) {
                oesPlayView.setBgImage(videoProject.getBackground().getLocalImageBitmap());
            }
        }
        initTopLayout(glFfmpegPlayer.getSourceWidth(),
                glFfmpegPlayer.getSourceHeight(),
                glFfmpegPlayer.getCurrentSource().getRotation(),
                glFfmpegPlayer.getCurrentClip().getRotate());
        updateVideoShowScale();
        requestLayout();
    }


    /**
     * 第一次加载或旋转原始高宽交换时需要更新界面
     */
    public void updateVideoShowScale() {
        // Does nothing before the engine exists. Frame overlay parts are resized to the canvas box
        // so they draw over the whole canvas.
        if (glFfmpegPlayer != null) {
            initBgLayout();
            if (videoProject.getOverlayPartCount() > 0) {
                for (TimeRange timeRange : videoProject.getOverlayParts()) {
                    if (timeRange instanceof FramePart) {
                        FramePart part = (FramePart) timeRange;
                        part.setFrameWidth(bgWidth);
                        part.setFrameHeight(bgHeight);
                    }
                }
            }
            initTopLayout(glFfmpegPlayer.getSourceWidth(),
                    glFfmpegPlayer.getSourceHeight(),
                    glFfmpegPlayer.getCurrentSource().getRotation(),
                    glFfmpegPlayer.getCurrentClip().getRotate());
            FramePlayer dataSource = oesPlayView.getShowVideoHandler();
            // With the background filter on, the filter manager gets the ratio of the shown video
            // to the canvas box; for example a 540x960 video inside a 1080x1920 box gives 0.5 and
            // 0.5. Otherwise both scales are reset to 1.
            if (dataSource.isUseBgFilter()) {
                float xScale = dataSource.getShowVideoWidth() / (float) bgWidth;
                float yScale = dataSource.getShowVideoHeight() / (float) bgHeight;
                filterHandler.setXScale(xScale);
                filterHandler.setYScale(yScale);
                Log.i("MyData", " isUseBgFilter true x" + xScale + " y " + yScale);
            } else {
                filterHandler.setXScale(1);
                filterHandler.setYScale(1);
            }
            requestLayout();
        }
    }

    //判断高 宽 旋转角度 镜像 翻转是否改变，初始化顶层透明布局
    private int lastiniWidth;
    /**
     * Cached inputs from the last re-layout; initTopLayout compares against them so repeated calls
     * with the same source, rotation, mirror, flip and box size cost nothing.
     */
    private int lastiniHeight;
    private int lastiniOriRotate;
    private int lastiniSetRotate;
    private int lastiniViewWidth, lastiniViewHeight;
    private boolean lastiniMirror;
    private boolean lastiniFlip;
    private boolean isChangeBg;

    /**
     * Rebuilds the video transform and overlay sizes only when any input differs from the cache.
     * It calls getNowPart() without a null check, so the engine must already exist.
     */
    public void initTopLayout(int originalVideoWidth, int originalVideoHeight, int originalRotation, int degree) {
        if (originalVideoWidth != lastiniWidth
                || originalVideoHeight != lastiniHeight
                || originalRotation != lastiniOriRotate
                || degree != lastiniSetRotate
                || bgWidth != lastiniViewWidth
                || bgHeight != lastiniViewHeight
                || lastiniMirror != getNowPart().isMirror()
                || lastiniFlip != getNowPart().isFlip()
                || isChangeBg) {

            lastiniWidth = originalVideoWidth;
            lastiniHeight = originalVideoHeight;
            lastiniOriRotate = originalRotation;
            lastiniSetRotate = degree;
            lastiniViewWidth = bgWidth;
            lastiniViewHeight = bgHeight;
            lastiniMirror = getNowPart().isMirror();
            lastiniFlip = getNowPart().isFlip();

            int totalRotate = originalRotation + degree;//因为加了原始旋转角度

            // The current clip's source scale factors are passed before updateShowLayout so the
            // new layout uses them.
            oesPlayView.setValidWidthScale(getNowPart().getSourceScaleX());
            oesPlayView.setValidHeightScale(getNowPart().getSourceScaleY());
            VideoPart ffmpegHandler = getNowPart();

            oesPlayView.updateShowLayout(originalVideoWidth, originalVideoHeight, bgWidth, bgHeight, originalRotation, degree,
                    ffmpegHandler.isMirror(), ffmpegHandler.isFlip());

            // One LayoutParams object is shared by all four overlay views, so sticker, frame,
            // animation and touch-event layers always get the same canvas-box size.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
            layoutParams.width = bgWidth;
            layoutParams.height = bgHeight;
            touchStickerView.setLayoutParams(layoutParams);
            drawFrameView.setLayoutParams(layoutParams);
            touchAnimView.setLayoutParams(layoutParams);
            touchEventView.setLayoutParams(layoutParams);

            frameWidth = bgWidth;
            frameHeight = bgHeight;
            // 水印图
            BitmapHolder bh = videoProject.getCanvasStyle();
            if (bh != null) {
                int buttonSize = ScreenUtil.dip2px(getContext(), 16.0F);
                int padding = ScreenUtil.dip2px(getContext(), 10.0F);
                // 按钮（无缩放）
                RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) watermarkBtn.getLayoutParams();
                btnLayoutParams.rightMargin = (getWidth() - bgWidth) / 2
                        + Math.round(bgWidth * bh.getOffsetXRatio()) - buttonSize / 2;
                btnLayoutParams.bottomMargin = (getHeight() - bgHeight) / 2
                        + Math.round(bgHeight * bh.getOffsetYRatio());
                watermarkBtn.setLayoutParams(btnLayoutParams);
                // 缩放水印图
                LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) watermarkImage.getLayoutParams();
                // The image width scales with the box and its height keeps the bitmap's aspect
                // ratio; for example 900 × 0.3 = 270 wide and, at aspect 3, 90 high.
                imgLp.width = Math.round(bgWidth * bh.getWidthRatio());
                imgLp.height = Math.round(imgLp.width / bh.getAspectRatio());
                imgLp.rightMargin = buttonSize / 2;
                int bottomMargin = (getHeight() - bgHeight) / 2;
                imgLp.bottomMargin = bottomMargin
                        + Math.round(bgHeight * bh.getOffsetYRatio())
                        + padding / 2;
                watermarkImage.setLayoutParams(imgLp);
            }
        }
    }

    /**
     * Starts from this view's current size, so it relies on the view having been laid out.
     * getVideoScale is treated as width/height: a wider target keeps the width and shrinks the
     * height, a narrower one keeps the height. For example, a 1080x1920 view (0.5625) with ratio 1
     * gives 1080x1080, and with ratio 0.5 gives 960x1920. Without a project the box is the whole
     * view.
     */
    public void initBgLayout() {
        ScreenUtil.getScreenSize(getContext());
        bgWidth = getWidth();
        bgHeight = getHeight();
        float screenRatio = (float) bgWidth / bgHeight;
        float bgRatio;
        if (videoProject != null) {
            bgRatio = videoProject.getVideoScale();
            if (bgRatio >= 1) {
                if (bgRatio >= screenRatio) {
                    bgHeight = Math.round((float) bgWidth / bgRatio);
                } else {
                    bgWidth = Math.round(bgHeight * bgRatio);
                }
            } else if (bgRatio < 1) {
                if (bgRatio >= screenRatio) {
                    bgHeight = Math.round((float) bgWidth / bgRatio);
                } else {
                    bgWidth = Math.round(bgHeight * bgRatio);
                }
            }
        }
    }

    /**
     * 初始实例化播放控制器
     */
    public void createPlayer() {
        // The GL view is the engine's only frame listener, so decoded frames go only to
        // oesPlayView.
        List<FrameListener> showVideoHandlers = new ArrayList<>();
        showVideoHandlers.add(oesPlayView);
        glFfmpegPlayer = new PlaybackEngine(videoProject, showVideoHandlers);
        // A new clip may differ in size, rotation, mirror or flip, so each clip change re-runs
        // updateVideoShowScale, posted to the handler's thread.
        glFfmpegPlayer.setChangeListener(new PartChangeListener() {
            @Override
            public void onChange(VideoPart lastPart, VideoPart nowPart) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoShowScale();//需要更新
                    }
                });
            }
        });
        glFfmpegPlayer.setPauseOnSeek(isPlayedStartPause);
        glFfmpegPlayer.setEnabled(true);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        touchStickerView.invalidate();
        drawFrameView.invalidate();
        touchAnimView.invalidate();
    }

    /**
     * Falls back to "0:00" while there is no engine.
     */
    public String getVideoMcoms() {
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.getDurationText();
        }
        return "0:00";
    }

    /*循环播放相关*/
    public void play() {
        // play maps to the engine's start call.
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.start();
        }
    }

    public void stop() {
        // stop maps to the engine's reset, while pause below maps to the engine's stop call, so
        // the two are not interchangeable.
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.reset();
        }
    }

    public void pause() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.stop();
        }
    }

    /**
     * Releases the renderer's surface texture and, when the current source is a VideoDecoder, its
     * codec. It pairs with refactorGPUResource, which reopens the clip on the next texture.
     */
    public void releaseGPUResource() {
        if(glFfmpegPlayer!=null && oesPlayView!=null){
            oesPlayView.mGPUImage.getRenderer().releaseSurfaceTexture();
            if(glFfmpegPlayer!=null){
                VideoPlayerBase videoPlayerBase = glFfmpegPlayer.getCurrentSource();
                if(videoPlayerBase instanceof VideoDecoder){
                    ((VideoDecoder)videoPlayerBase).releaseCodec();
                }
            }
        }
    }

    /**
     * Replaces the texture listener from setVideoProject: a recreated texture only reopens the
     * current clip on the engine, without re-running layout or background setup.
     */
    public void refactorGPUResource() {
        oesPlayView.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int textureID, final SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (glFfmpegPlayer != null) {
                            glFfmpegPlayer.openClip(textureID, surfaceTexture);
                        }
                    }
                });
            }
        });
    }

    /**
     * Frees engine buffers, then the frame overlay and GL view resources.
     */
    public void release() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.releaseBuffers();
        }
        drawFrameView.release();
        oesPlayView.release();
    }

    /**
     * Seeks by percentage of the whole project; setPlayFrameNumber below seeks to a frame number
     * instead.
     */
    public void setPlayProgress(int n) {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.seekByPercent(n);
        }
    }

    public void setPlayFrameNumber(int n) {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.startSeek(n);
        }
    }

    /*缩略图相关*/
    public void setPreviewProgress(int n) {
        // Has no null check, so it must only be called after setVideoProject has created the
        // engine.
        glFfmpegPlayer.queueSeekPercent(n);
    }

    /**
     * Uses the engine's queued seek rather than the direct seek of setPlayFrameNumber, for
     * thumbnail-style previews.
     */
    public void setPreviewFrameNumber(int n) {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.queueSeekFrame(n);
        }
    }

    /*贴纸相关方法*/
    public void addVideoSticker(VideoSticker videoSticker) {
        // Sticker calls pass straight to the sticker overlay, which shares the project set in
        // setVideoProject.
        touchStickerView.addVideoSticker(videoSticker);
    }

    public List<VideoSticker> getVideoStickerList() {
        return touchStickerView.getVideoStickerList();
    }

    public int getVideoStickerNum() {
        return touchStickerView.getVideoStickerNum();
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        touchStickerView.delVideoSticker(videoSticker);
    }

    /*工程结束视频播放到开头*/
    public void playBack() {
        // Seeks to 0 percent, so playback resumes from the start of the project.
        setPlayProgress(0);
    }

    //工程结束视频播放到最后一帧并暂停
    public void playBackAndPause() {
        // Calls the engine with no null check, so the engine must already exist.
        glFfmpegPlayer.startTailCountdown();
    }

    /**
     * The wrapper is installed only if the engine exists, so this must be called after
     * setVideoProject; otherwise the listener is only stored for getPlayListener.
     */
    public void setVideoPlayListener(final PlayerListener listener) {
        this.playListener = listener;
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.setPlayerListener(new PlayerListener() {
                @Override
                public void start() {
                    listener.start();
                }

                @Override
                public void stop() {
                    listener.stop();
                }

                @Override
                public void playProgress(int progress) {
                    listener.playProgress(progress);
                }

                @Override
                public void playTime(long timeUs, String progressMcs) {
                    // Every play-time tick drives the overlays and filter manager, keeping
                    // stickers, frames, touch animations and time-ranged filters in step with the
                    // video.
                    listener.playTime(timeUs, progressMcs);
                    touchStickerView.playTime(timeUs);
                    drawFrameView.playTime(timeUs);
                    touchAnimView.setPlayNowTime(timeUs);
                    filterHandler.seekTo(timeUs);
                }

                @Override
                public void playTimeInPart(int percent, double timeUs) {
                    listener.playTimeInPart(percent, timeUs);
                }

                @Override
                public void pause() {
                    listener.pause();
                }

                @Override
                public void resumePlay() {
                    listener.resumePlay();
                }

                @Override
                public void updatePartAnims(VideoPart now) {
                }
            });
        }
    }

    public PlayerListener getPlayListener() {
        return playListener;
    }

    /**
     * Reports the engine's paused state, and false when no engine exists.
     */
    public boolean isPreview() {
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.isPaused();
        }
        return false;
    }

    public void setVideoFilter(GPUFilterType gpuFilterType) {
        // NOFILTER removes the effect filter entirely; a type the factory cannot build falls back
        // to a pass-through GPUImageNoFilter instead of null.
        if (gpuFilterType == GPUFilterType.NOFILTER) {
            oesPlayView.setEffectFilter(null);
        } else {
            GPUImageFilter f = GPUFilterFactory.createFilterForType(getContext(), gpuFilterType);
            if (f == null) {
                oesPlayView.setEffectFilter(new GPUImageNoFilter());
            } else {
                oesPlayView.setEffectFilter(f);
            }
        }
    }

    /**
     * Also the target of the filter manager's change callback, so time-ranged filter switches
     * arrive here.
     */
    public void setVideoFilter(GPUImageFilter gpuFilterType) {
        oesPlayView.setEffectFilter(gpuFilterType);
    }

    // 晕映
    public void setVignetting(boolean isVignetting) {
        // Turns the GL view's vignette pass on or off.
        oesPlayView.setUseVignetteFilter(isVignetting);
    }


    /**
     * Stores the background on the project and switches the GL view between blur and image mode.
     * It does not re-run the layout, and it is ignored when no project is set.
     */
    public void changeBackground(BackgroundRes backgroundRes) {
        if (videoProject != null) {
            videoProject.setBackground(backgroundRes);
            if (backgroundRes instanceof BlurBackgroundRes) {
                oesPlayView.setUesBgBlur(true);
            } else {
                oesPlayView.setUesBgBlur(false);
                oesPlayView.setBgImage(backgroundRes.getLocalImageBitmap());
            }
        }
    }

    public BackgroundRes getBackgroundRes() {
        return videoProject.getBackground();
    }

    /**
     * Steps to the next RotateMode in declaration order and wraps from the last one to ROTATE_0.
     * Only the project changes; the view is resized when updateVideoShowScale runs again.
     */
    public void postRotateVideo() {
        RotateMode rotationAngle;
        if (videoProject.getRotateMode().ordinal() == RotateMode.values().length - 1) {
            rotationAngle = RotateMode.ROTATE_0;
        } else {
            rotationAngle = RotateMode.values()[videoProject.getRotateMode().ordinal() + 1];
        }
        videoProject.setRotateMode(rotationAngle);
    }

    public void postBackgroundMirror() {
        // Toggles the project's background mirror flag.
        boolean isBackgroundMirror = videoProject.isBgMirrorFlag();
        videoProject.setBgMirrorFlag(!isBackgroundMirror);
    }


    /**
     * Returns null before the engine exists; initTopLayout depends on this being non-null.
     */
    public VideoPart getNowPart() {
        if (glFfmpegPlayer != null)
            return glFfmpegPlayer.getCurrentClip();
        return null;
    }

    public int getNowPartFrameNumber() {
        if (glFfmpegPlayer != null)
            return glFfmpegPlayer.getPosition();
        return 0;
    }

    /**
     * Size of the GL view itself, as opposed to getShowVideoWidth/Height below, which give the
     * size the video is drawn at inside it.
     */
    public int getShowWidth() {
        return oesPlayView.getWidth();
    }

    public int getShowHeight() {
        return oesPlayView.getHeight();
    }


    public float getShowVideoWidth() {
        return oesPlayView.getShowVideoHandler().getShowVideoWidth();
    }

    public float getShowVideoHeight() {
        return oesPlayView.getShowVideoHandler().getShowVideoHeight();
    }

    public void setTouchAnim(Class t) {
        touchAnimView.setSelectAnimClass(t);
    }

    public void setTouchAnimListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }


    public void setLockLocationState(boolean lockLocationState) {
        touchStickerView.setLockLocationState(lockLocationState);
    }

    /**
     * Moves the filter manager to the given time and asks for a redraw, so a filter change shows
     * without playback running.
     */
    public void updateTouchFilterPart(long seekTimeUs) {
        filterHandler.seekTo(seekTimeUs);
        oesPlayView.requestRender();
    }

    public void seekPlayTime(long seekTimeUs) {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.seekToTime(seekTimeUs);
        }
    }

    /**
     * The image view is cleared before the bitmap is recycled, so it never draws a recycled
     * bitmap. With the canvas style null, initTopLayout skips watermark placement from then on.
     */
    public void cancelWatermark() {
        watermarkImage.setImageBitmap(null);
        watermarkBtn.setVisibility(View.INVISIBLE);
        BitmapHolder bh = videoProject.getCanvasStyle();
        if (bh != null) {// 回收水印图
            bh.recycle();
        }
        videoProject.setCanvasStyle(null);
    }

    public void setWatermarkClickListener(OnClickListener listener) {
        watermarkBtn.setOnClickListener(listener);
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener touchStickerListener) {
        touchStickerView.setListener(touchStickerListener);
    }

    public void setStickerLockTouch(boolean lockTouch) {
        touchStickerView.setLockTouch(lockTouch);
    }

    public void setPlayedStartPause(boolean isSetPause) {
        // Takes effect only if called before createPlayer.
        this.isPlayedStartPause = isSetPause;
    }

    public FilterPart createFilterPart(GPUFilterType gpuFilterType, long s, long e) {
        // Adds a filter part for the time range s to e through the filter manager, which then
        // applies it as playback time passes.
        return filterHandler.addPart(gpuFilterType, s, e);
    }

    public void setTouchEventViewListener(TouchEventView.TouchListener touchListener) {
        touchEventView.setTouchListener(touchListener);
    }

    public void setTouchEventEnabled(boolean enabled) {
        touchEventView.setTouchEnabled(enabled);
    }

    public void changeFilterPart(FilterPart curFilterPart) {
        // Hands an edited filter part back to the filter manager.
        filterHandler.insertPart(curFilterPart);
    }

    public FramePart createFramePart(GifFrameRes res, long s, long e) {
        // Frame parts are created by the frame overlay, which sizes them to the canvas box in
        // updateVideoShowScale.
        return drawFrameView.createFramePart(res, s, e);
    }

    public FilterPart getNowFilterPart() {
        // Null-safe, unlike the other filter methods, so it can be called before setVideoProject.
        return filterHandler != null ? filterHandler.getCurrentPart() : null;
    }

    /**
     * The animation class chosen here is started on the touch animation layer, which returns the
     * created part.
     */
    public AbsTouchAnimPart startFrameAnim(Class selectAnimClass) {
        return touchAnimView.startFrameAnim(selectAnimClass);
    }

    public void stopFrameAnim() {
        touchAnimView.stopFrameAnim();
    }


    public void setFilterPartHandlerType(GPUFilterType gpuFilterType) {
        // Ignored when the filter manager has not been created yet.
        if (filterHandler != null) {
            filterHandler.setCurrentType(gpuFilterType);
        }
    }
}
