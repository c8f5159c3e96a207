/*
 * Exports a VideoProject to a video file using two threads joined by a one-slot task queue. The
 * constructor sizes the canvas, rewinds the sources and creates the codec. startRecord then starts
 * a record thread, which prepares the codec and starts a coding thread. The coding thread renders
 * each clip frame by frame through the renderer into a bitmap, applying transitions, animations
 * and overlays, and queues image tasks interleaved with audio from the clips, music parts or
 * silence. The record thread writes tasks to the codec in order and, on a release task, finishes
 * it and resets the sources; cancel clears running, which stops the loops and deletes the output.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import mobi.alriro.ffplayerlib.parts.AudioPart;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.parts.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

public class VideoEncoder2 extends AbstractFrameRenderer {

    /**
     * 工作队列
     */
    private BlockingQueue<EncodeTask> taskQueue;
    /**
     * setupEncoder runs only on API 18 and above. Below that codec stays null, and startRecord
     * then reports an error without touching it.
     */
    public VideoEncoder2(VideoProject timeline) {
        this.timeline = timeline;
        if(Build.VERSION.SDK_INT>=18) {
            setupEncoder();
        }
        // The capacity is 1, so every put blocks until the record thread has taken the previous
        // task. Each image task carries its own copy of canvasBitmap, and rendering can be at most
        // one frame ahead of encoding.
        taskQueue = new LinkedBlockingDeque<>(1);
    }

    /**
     * Created on the thread that constructs the encoder, so every listener callback posted through
     * it runs on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * MuxerHardware on Lollipop and newer, ByteCodec otherwise. It is used by the record thread,
     * which nulls it in refreshEffect.
     */
    private ByteCodec codec;
    private GPUImageRenderer renderer;
    private Canvas canvas;
    /**
     * Frame rate of the first clip's source, rounded when passed to the codec. It stays fixed for
     * later clips even though frameIntervalMs changes per clip.
     */
    private float frameRate;
    /**
     * 创建编码器
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setupEncoder() {
        timeline.prepareOutputFile();

        // The texture units GL_TEXTURE5 to GL_TEXTURE7 are paired with the indices 5 to 7 passed
        // after them.
        yuvFilter = new GPUImageYUV420PFilter(
                GLES20.GL_TEXTURE5,
                GLES20.GL_TEXTURE6,
                GLES20.GL_TEXTURE7,
                5,
                6,
                7);

        currentClip = timeline.getVideoPart(0);
        FrameSize resolution = timeline.getResolution();
        float videoScale = timeline.getVideoScale();
        // The longer side comes from resolution.size times the scale, and the shorter side equals
        // resolution.size. Example: size 720 with scale 1.7778 gives 1280 x 720, scale 0.75 gives
        // 720 x 960, and scale 1 gives 720 x 720.
        if (videoScale > 1) {
            canvasWidth = (int) (videoScale * resolution.size);
            canvasHeight = resolution.size;
        }
        else {
            canvasWidth = resolution.size;
            canvasHeight = (int) (resolution.size / videoScale);
        }
        // Each side is rounded to the nearest multiple of 16, up or down. Example: 1000 / 16 =
        // 62.5 rounds to 63, giving 1008; 1090 / 16 = 68.125 rounds to 68, giving 1088.
        if (canvasWidth % 16 > 0) {
            int blockWidth = Math.round(canvasWidth / 16f);
            canvasWidth = blockWidth * 16;
        }
        if (canvasHeight % 16 > 0) {
            int blockHeight = Math.round(canvasHeight / 16f);
            canvasHeight = blockHeight * 16;
        }

        // Collects each distinct source once (by equals, through indexOf), since several clips can
        // share one source. refreshEffect rebuilds the same collection.
        List<VideoPlayerBase> sources = new ArrayList<>();
        for (VideoPart videoPart : timeline.getVideoParts()) {
            VideoPlayerBase source = videoPart.getSource();
            if (sources.indexOf(source) < 0) {
                sources.add(source);
            }
        }
        /**
         * 音频采样率
         */
        sampleRate = 44100;
        // Every source is rewound before export. videoMode still holds its initial true here, so
        // each decoder also has its codec released; still-image sources are released too.
        for (VideoPlayerBase source : sources) {
            /**
             * 重新定位
             */
            source.seekVideoFrame(0);
            source.seekAudioFrame(0);
            /**
             * 视屏播放
             */
            if (videoMode && source instanceof VideoDecoder) {
                VideoDecoder videoDecoder = (VideoDecoder) source;
                videoDecoder.seekToTime(0, false);
                videoDecoder.releaseCodec();
            }
            if (source instanceof StillImagePlayer) {
                source.release();
            }
            /**
             * 取第一个有音频的源的采样率
             */
            if (firstTrackPending && source.getAudioFrameCount() != -1) {
                sampleRate = source.getAudioSampleCount();
                firstTrackPending = false;
            }
        }

        // Music parts let audio be fed even when no video source has sound. feedUntil falls back
        // to them while firstTrackPending is true.
        if(timeline.getMusicPartCount() > 0) {
            hasSegments = true;
        }

        /**
         * 特效定位
         */
        List<FilterPart> filterParts = timeline.getFilterParts();
        // Spotlight parts are put under manual control for the export, and refreshEffect hands
        // control back.
        if(filterParts != null) {
            for (FilterPart part : filterParts) {
                if (part instanceof SpotlightFilterPart) {
                    ((SpotlightFilterPart)part).setManualControl(true);
                }
            }
        }
        currentTrack = currentClip.getSource();
        frameRate = currentTrack.getFps();
        // This is the first clip's frame time; encodeAllClips replaces it for each clip.
        // frameOffset is the whole timeline length in ms. Example: 30 fps gives 33.33 ms, and 300
        // total frames give 10000.
        frameIntervalMs = 1000.0 / frameRate;
        frameOffset = Math.round(timeline.getTotalFrames() * frameIntervalMs);
        int mSamplesPerFrame =timeline.getExportQuality() ;
        Log.i("MyData", " quality "+ mSamplesPerFrame);
        // Example: 1280 x 720 at export quality 10 gives 9,216,000.
        int qualityMetric = canvasWidth * canvasHeight * mSamplesPerFrame;

        // When no source has audio and there is no music, sampleRate -1 goes to the codec, and
        // feedUntil then queues no silence.
        if (firstTrackPending && !hasSegments) {
            sampleRate = -1;
        }

        // currentTrack already equals the argument, so switchTrack skips the rewind but still sets
        // trackWidth, trackHeight and videoMode and allocates YUV buffers for a still source.
        // updateRenderer only acts if a player already exists.
        switchTrack(currentTrack);
        updateRenderer();
        setFilterGroup(timeline.getVideoPart(0).getFilters().getFilterGroup());
        // Both codecs get the rounded canvas size, the rounded frame rate, the chosen sample rate
        // (possibly -1) and the quality metric.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codec= new MuxerHardware(canvasWidth,canvasHeight,Math.round(frameRate),sampleRate,qualityMetric);
        }else{
            codec= new ByteCodec(canvasWidth,canvasHeight,Math.round(frameRate),sampleRate,qualityMetric);
        }
    }


    /** 录制监听器 */
    RecordListener listener;
    /**
     * Starts the record thread, the single consumer of taskQueue. It prepares the codec, starts
     * the coding thread that produces tasks, and writes each task to the codec in queue order
     * until a release task arrives. Image timestamps are milliseconds on the export timeline and
     * sound timestamps are microseconds, so both are compared in milliseconds.
     */
    @Override
    public void startRecord(final RecordListener listener) {
        this.listener = listener;
        recordThread = new Thread(new Runnable() {
            /**
             * 是否已报告图像编码错误
             */
            boolean recordErrorReported;
            /**
             * 是否已报告音频编码错误
             */
            boolean sampleErrorReported;
            @Override
            public void run() {
                /**
                 * 初始化编码器
                 */
                if (Build.VERSION.SDK_INT >= 18 && codec.prepare(timeline.getSaveVideoPath())) {
                    // The coding thread starts only after prepare succeeds, so no task is queued
                    // before the codec can take it.
                    startCodingThread();
                    // Timestamp in ms of the last image task. Audio stamped at or past it is not
                    // encoded.
                    long lastEnd = 0;
                    while (true) {
                        try {
                            EncodeTask task = taskQueue.take();
                            /**
                             * 编码结束
                             */
                            if(task.type == EncodeTask.STRATEGY_RELEASE) {
                                // refreshEffect finishes the codec, resets the sources, and then
                                // either deletes the output or schedules stop, depending on
                                // running.
                                refreshEffect();
                                return;
                            }else if(task.type == EncodeTask.STRATEGY_IMAGE) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    // A failed frame is logged once per export, and encoding
                                    // continues with the next task.
                                    if (!codec.encodeFrame(task.bitmap, (long) task.timestamp)) {
                                        if (recordErrorReported == false) {
                                            Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("recorder error", "record image error"));
                                            recordErrorReported = true;
                                        }
                                        task.bitmap = null;
                                    }
                                    // lastEnd advances even when the frame failed to encode.
                                    lastEnd = (long)task.timestamp;
                                }
                            }else if(task.type == EncodeTask.STRATEGY_SOUND) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && task.data != null) {
                                    // Chunks are cut to at most 4096 bytes before reaching the
                                    // codec.
                                    if (task.data.length > 4096) {
                                        task.data = Arrays.copyOf(task.data, 4096);
                                    }
                                    // Sound timestamps are microseconds, so dividing by 1000
                                    // compares them with the last frame's ms. Example: after a
                                    // frame at 533 ms, a chunk at 500000 us (500 ms) is encoded,
                                    // but a chunk at 540000 us is not encoded at all.
                                    if ((task.timestamp/1000) < lastEnd) {
                                        if (!codec.encodeAudio(task.data, (long)task.timestamp) && !sampleErrorReported) {
                                            Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("recorder error", "sample image error"));
                                            sampleErrorReported = true;
                                        }
                                    }
                                }
                            }else if(task.type == EncodeTask.STRATEGY_SYNC) {
                                // A sync task stops the current track's audio while holding the
                                // codec's monitor. queueSync puts one after each change to the
                                // track's audio source, volume or speed.
                                synchronized (codec) {
                                    currentTrack.stopAudio();
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is printed and the loop keeps taking tasks; only a
                            // release task ends it.
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    /**
                     * 编码器初始化失败
                     */
                    if (codec != null) {
                        // Prepare failed or the API level is below 18. The codec is released if it
                        // exists and onError is posted after 300 ms; the coding thread is never
                        // started, so no task is queued.
                        codec.release();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    }, 300);
                }
            }
        });
        recordThread.setPriority(Thread.MAX_PRIORITY);
        recordThread.start();
    }

    /**
     * The coding thread produces tasks. The record thread consumes them, and the coding thread
     * joins it when rendering fails.
     */
    private Thread codingThread;
    private Thread recordThread;

    /**
     * 编码线程
     */
    private void startCodingThread() {
        // running gates the frame loop and feedUntil. cancel and rendering failures clear it, and
        // refreshEffect deletes the output file when it is false.
        running = true;
        codingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                try {
                    if (Build.VERSION.SDK_INT >= 18) {
                        // On normal completion, including after cancel, encodeAllClips queues the
                        // release task itself. Only an exception reaches the handler below.
                        encodeAllClips();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    running = false;
                    // The listener hears of the error only after refreshEffect has deleted this
                    // output, so a fallback recorder's new file is left alone.
                    EncodeTask task = new EncodeTask();
                    task.type = EncodeTask.STRATEGY_RELEASE;
                    try {
                        taskQueue.put(task);
                        recordThread.join();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        });
                    }
                }
            }
        }, "VideoCodeingThread");
        codingThread.setPriority(Thread.MAX_PRIORITY);
        codingThread.start();
    }

    /**
     * Makes nextTrack the current source. The old source is rewound when it differs, and its
     * decoder codec or still image is released unless audio is kept and a transition is active. It
     * then sets trackWidth, trackHeight and videoMode, allocates YUV buffers for non-decoder
     * sources, and sets firstTrackPending when the new source has no audio or the video volume is
     * 0.
     */
    private void switchTrack(VideoPlayerBase nextTrack) {
        /**
         * 记住上一个源
         */
        VideoPlayerBase lastTrack = currentTrack;
        // Rewinds only when leaving a source. Passing the same source keeps its position.
        if (currentTrack !=null && currentTrack != nextTrack) {
            currentTrack.seekVideoFrame(0);
            currentTrack.seekAudioFrame(0);
        }

        if (currentTrack != null) {
            //不保留音效
            if (!timeline.isKeepAudio()) {
                if (currentTrack instanceof VideoDecoder) {
                    ((VideoDecoder)currentTrack).seekToTime(0, false);
                    ((VideoDecoder)currentTrack).releaseCodec();

                } else if (currentTrack instanceof StillImagePlayer) {
                    currentTrack.release();
                }
            }
            else {
                //保存音效，切换的不是转场
                if(transitionPart == null) {
                    if (currentTrack instanceof VideoDecoder) {
                        ((VideoDecoder)currentTrack).seekToTime(0, false);
                        ((VideoDecoder)currentTrack).releaseCodec();
                    } else if (currentTrack instanceof StillImagePlayer) {
                        currentTrack.release();
                    }
                }
            }
        }

        currentTrack = nextTrack;
        trackWidth = currentTrack.getWidth();
        trackHeight = currentTrack.getHeight();
        /**
         * 不是视屏，就是图片
         */
        if (currentTrack instanceof VideoDecoder) {
            videoMode = true;
            // When coming from a still image, the player's texture is reset before decoder frames
            // are drawn.
            if(lastTrack instanceof StillImagePlayer) {
                player.resetTexture();
            }
        }
        else {
            videoMode = false;
        }

        // Only non-decoder sources need CPU-side YUV planes, because decoder frames reach the
        // renderer through the surface texture.
        if(!videoMode || !(currentTrack instanceof VideoDecoder)) {
            allocateBuffers();
        }

        // When firstTrackPending is true, feedUntil takes audio from music or silence instead of
        // this source. A video volume of 0 forces that even when the source has audio.
        if (currentTrack.getAudioFrameCount() != -1) {
            firstTrackPending = false;
        }
        else {
            firstTrackPending = true;
        }

        if(timeline.getVideoVolume() == 0) {
            firstTrackPending = true;
        }
    }

    /**
     * Size of the current source; allocateBuffers sizes the planes from it.
     */
    private int trackWidth, trackHeight;
    /**
     * 是否视屏
     */
    private boolean videoMode = true;
    /**
     * Three planes filled by pushVideoFrame for still sources. applyTransition also uses them for
     * a still outgoing clip.
     */
    private byte[][] yuvBuffers;
    /**
     * 申请空间
     */
    private void allocateBuffers() {
        if (yuvBuffers !=null) {
            yuvBuffers = null;
        }
        // Allocates a full-size first plane and two quarter-size planes. Example: 1280 x 720 gives
        // 921600 bytes plus two planes of 230400; 5 x 5 gives 25 plus two of round(6.25) = 6.
        yuvBuffers = new byte[3][];
        int scale = trackWidth*trackHeight;
        yuvBuffers[0] = new byte[scale];
        yuvBuffers[1] = new byte[Math.round(scale /4f)];
        yuvBuffers[2] = new byte[Math.round(scale /4f)];
    }

    /**
     * 释放渲染资源
     */
    private void releaseResources() {
        // Called at the end of encodeAllClips and from resetToByteSource. The renderer object
        // itself is kept, so a new pixel buffer can be attached to it.
        if (renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }
        player.releaseFilters();
        player.releaseTextures();
    }

    private void releasePixelBuffer() {
        // Nulled after destroy, so a second call does nothing.
        if(pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }

    /**
     * Fallback for when a decoder cannot start on the surface texture. The current decoder is then
     * handled like a still source: videoMode becomes false, its codec is released, YUV buffers are
     * sized from trackWidth and trackHeight, and a fresh pixel buffer is attached to the same
     * renderer. The frame loop notices that videoMode went false and redoes the frame through
     * pushVideoFrame.
     */
    private void resetToByteSource() {
        /**
         * 转到静止图像源
         */
        videoMode = false;
        releasePixelBuffer();
        releaseResources(); /*销毁FrameRenderer渲染器*/
        if (currentTrack instanceof VideoDecoder) {
            ((VideoDecoder)currentTrack).releaseCodec();
        }
        allocateBuffers();
        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
        pixelBuffer.setRenderer(renderer);
    }

    /**
     * 转场效果
     * @param originator
     * @param from
     */
    public void applyTransition(TransitionOriginator originator, VideoPart from) {
        // Sets up the outgoing clip on the transition player. Its filter group is built and
        // applied, a still source's current frame is pushed into yuvBuffers and uploaded, and the
        // transition filter is installed on the renderer together with that group. Because a still
        // outgoing source is read through yuvBuffers, those buffers must already be allocated.
        FramePlayer fp = player.getTransitionPlayer();
        VideoPartFilters fromFilters = from.getFilters();
        fromFilters.buildFilterGroup();
        fp.setFilterGroup(fromFilters.getFilterGroup());

        fp.applyFilterGroup();

        GPUImageFilterGroup fromGroup = fp.getFilterGroup();
        VideoPlayerBase fromSource = from.getSource();
        if (fromSource instanceof StillImagePlayer) {
            StillImagePlayer sourceClone = (StillImagePlayer) fromSource;
            sourceClone.pushVideoFrame(yuvBuffers);
            fp.setYuvData(new ByteBuffer[] {ByteBuffer.wrap(yuvBuffers[0]), ByteBuffer.wrap(yuvBuffers[1]), ByteBuffer.wrap(yuvBuffers[2])},
                    sourceClone.getWidth(), sourceClone.getWidth(), sourceClone.getHeight());
        }
        GPUImageTransitionFilter transitionFilter = originator.createFilter();
        transitionFilter.setSaveState(1);
        renderer.setTransition(transitionFilter, fromGroup);
        // With kept audio, the renderer also gets the texture id and surface texture that the
        // create-texture listener stored.
        if(timeline.isKeepAudio()) {
            renderer.setTransTextureId(textureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }
        pixelBuffer.renderInBuffer();
        pixelBuffer.renderInBuffer();
    }

    /**
     * Marks a new filter from the originator with save state 0, drops the renderer's transition
     * and its from-surface texture, and renders one pass without them.
     */
    public void removeTransition(TransitionOriginator originator) {
        GPUImageTransitionFilter transitionFilter = originator.createFilter();
        transitionFilter.setSaveState(0);
        renderer.releaseTransition();
        renderer.releaseFromSurfaceTexture();
        pixelBuffer.renderInBuffer();
    }

    /**
     * The time is milliseconds since the start of the incoming clip. The call does nothing when no
     * transition filter is installed.
     */
    public void setTransitionTime(long timeMs) {
        GPUImageTransitionFilter transitionFilter = renderer.getTransitionFilter();
        if (transitionFilter != null) {
            transitionFilter.setTime(timeMs);
        }
    }

    /**
     * 中止编码
     */
    @Override
    public void cancel() {
        // Only clears the flag. The frame loop and feedUntil stop at their next check,
        // encodeAllClips still queues the release task, and refreshEffect then deletes the output
        // because running is false.
        running = false;
    }
    /**
     * 是否再运行
     */
    private volatile boolean running;
    private GPUImageYUV420PFilter yuvFilter;
    /**
     * 当前源是否没有可用音频
     */
    private boolean firstTrackPending = true;
    /**
     * 是否有音频片段
     */
    private boolean hasSegments = false;
    /**
     * 当前的视屏
     */
    private VideoPlayerBase currentTrack;
    /**
     * 当前音频片段
     */
    private AudioPart currentSegment;
    /**
     * Set when the frame loop switches source. It makes updateSegment reseek the music and
     * reattach it to the new track even when the segment itself is unchanged.
     */
    private boolean segmentChanged;
    /**
     * Offscreen target for renderInBuffer; every render pass in this class goes through it.
     */
    private ReusablePixelBuffer pixelBuffer = null;
    private long frameOffset;
    /**
     * 时间戳
     */
    private long timestampMs = 0;
    /**
     * Per-clip frame time in ms, taken from getFrameWaitTime. It advances both frame clocks in the
     * frame loop and is the step feedUntil uses when no audio was added.
     */
    private double frameIntervalMs;
    /**
     * The clip being encoded; its source, orientation and timing are read by several methods.
     */
    private VideoPart currentClip;
    /**
     * 音频采样率
     */
    private int sampleRate = 0;
    /**
     * 视频解码纹理
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Set together with surfaceTexture by the renderer's create-texture listener.
     */
    private int textureId;
    /**
     * 转场效果
     */
    private VideoPart transitionPart = null;
    /**
     * Runs on the coding thread and produces every task. It builds the renderer, player and pixel
     * buffer. For each clip it then handles transitions and source switches, renders each frame
     * into canvasBitmap, queues a copy, and feeds audio up to the video position every 30 frames
     * and at clip end. Finally it queues the release task.
     */
    private void encodeAllClips() {

        Answers.getInstance().logCustom(new CustomEvent("Share").putCustomAttribute("recorder thread 2", "iniData"));
        /**
         * 开始
         */
        if(listener !=null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });
        }
        /**
         * 开始编码时间
         */
        currentTime = 0;
        timestampMs = 0;
        // When the first track has audio, a sync task is queued before anything else.
        if(!firstTrackPending) {
            queueSync();
        }
        /**
         * 申请数组空间
         */
        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        // Each surface texture the renderer creates is stored. For a decoder source, the decoder
        // is started on it and seeked to the clip's start frame; if the decoder cannot start, the
        // export falls back to the still path.
        renderer.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textureId, SurfaceTexture surfaceTexture) {
                VideoEncoder2.this.textureId = textureId;
                VideoEncoder2.this.surfaceTexture = surfaceTexture;
                /**
                 *  配置视频
                 */
                if (currentTrack instanceof VideoDecoder) {
                    VideoDecoder sourceClone = (VideoDecoder) currentTrack;
                    /**
                     * 不能启动就只能重新
                     */
                    if (sourceClone.startDecoder(surfaceTexture, textureId)) {
                        sourceClone.seekToTime(currentClip.getStartFrame(), false);
                    }
                    else {
                        resetToByteSource();
                    }
                }
            }
        });
        /**
         * 对视屏对象进行处理
         */
        player = new FramePlayer(renderer, true, new FramePlayer.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                renderer.setFilter(filter);
            }
        });
        pixelBuffer.setRenderer(renderer);

        int passTrackWidth = currentClip.getSourceWidth();
        int passTrackHeight = currentClip.getSourceHeight();
        //模糊背景
        if(timeline.getBackground() instanceof BlurBackgroundRes) {
            player.setBlurBackground(true);
        }
        else {
            player.setBlurBackground(false);
            //渲染器放置图片资源
            if(timeline.getBackground() != null) {
                player.setBackgroundBitmap(timeline.getBackground().getLocalImageBitmap());
            }
        }
        //改变视频大小(资源中的视屏)
        player.setVideoSize(passTrackWidth, passTrackHeight, canvasWidth, canvasHeight, currentClip.getSource().getRotation(), currentClip.getRotate(), currentClip.isMirror(), currentClip.isFlip());
        renderer.createSurfaceTexture();
        player.resetTexture();
        /**
         * 渲染第一帧
         */
        pixelBuffer.renderInBuffer();
        /**
         * 第几帧
         */
        int frameIndex = 0;
        // Export-timeline time in ms of the next frame, summed from each clip's frame interval. It
        // becomes each image task's timestamp and is never reset between clips.
        double timestampTemp = 0.0;
        for (VideoPart part : timeline.getVideoParts()) {
            VideoPart lastClip = currentClip;
            currentClip = part;
            //前一个片段的转场
            int currentClipIndex = timeline.indexOfVideoPart(currentClip);
            // transitionPart is set to the previous clip whenever this clip has a head transition
            // and no transition is active. applyTransition runs only if that previous clip also
            // has a tail transition.
            if(currentClipIndex > 0 ) {
                VideoPart lastVideoPart = timeline.getVideoPart(currentClipIndex - 1);
                if(currentClip.getHeadTransition() != null && transitionPart == null) {
                    transitionPart = lastVideoPart;
                    TransitionOriginator outTrainsition = transitionPart.getTailTransition();
                    if(outTrainsition != null) {
                        applyTransition(outTrainsition, transitionPart);
                    }
                }
            }
            /**
             * 是否是同一个源
             */
            if (currentTrack != currentClip.getSource()) {
                // For a new source, segmentChanged forces updateSegment to reattach the music, and
                // decoders get a fresh surface texture.
                switchTrack(currentClip.getSource());
                segmentChanged = true;

                updateRenderer();
                if (videoMode) {
                    renderer.createSurfaceTexture();
                }

            }
            else {
                if (videoMode) {
                    Log.i("MyData", "codeing 4 ");
                    // Same source but a different rotation, flip or mirror: the decoder codec is
                    // released, the player's size setup is redone, and a new surface texture is
                    // created.
                    if (lastClip != null && (lastClip.getRotate() != currentClip.getRotate()
                            || lastClip.isFlip() != currentClip.isFlip()
                            || lastClip.isMirror() != currentClip.isMirror())) {
                        if(currentTrack instanceof VideoDecoder) {
                            ((VideoDecoder) currentTrack).releaseCodec();
                        }
                        updateRenderer();
                        renderer.createSurfaceTexture();
                    }
                }
            }
            /**
             * 通过设置画面变化切换场景
             */
            player.setCropTransform(currentClip.getTranslateXCrop(), currentClip.getTranslateYCrop(), currentClip.getScaleCrop(), currentClip.getRotateXCrop(), currentClip.getRotateYCrop(), currentClip.getRotateZCrop());
            /**
             * 视屏大小变化
             */
            player.setVideoTransform(currentClip.getTranslateXVideo(), currentClip.getTranslateYVideo(), currentClip.getScaleVideo(), currentClip.getRotateVideo());
            /**
             * 变换矩阵起效
             */
            player.updateTransform();
            /**
             * 清空画面
             */
            player.clearFrame();

            // One pre-render pass draws with the new transforms before the clip's frames.
            player.setPreRender(true);
            pixelBuffer.renderInBuffer(); /*渲染到画布*/
            player.setPreRender(false);
            /**
             * 设置滤镜参数
             */
            setFilterGroup(currentClip.getFilters().getFilterGroup());
            /**
             * 每帧间隔时间
             */
            frameIntervalMs = currentClip.getFrameWaitTime();
            /**
             * 解码器重新设置
             */
            currentTrack.seekVideoFrame(part.getStartFrame());
            currentTrack.seekAudioFrame(part.getStartFrame());
            /**
             * 将解码器定位到开始的第几帧
             */
            if (videoMode && currentTrack instanceof VideoDecoder) {
                ((VideoDecoder)currentTrack).seekToTimeWithListener(currentClip.getStartFrame(), true, new VideoDecoder.FrameRenderedListener() {
                    // Each frame the decoder renders during the seek is drawn into the pixel
                    // buffer.
                    @Override
                    public void onFrameRendered() {
                        pixelBuffer.renderInBuffer();
                    }
                });
                // Six extra passes are rendered, but only before the very first frame of the
                // export.
                if (frameIndex ==0) {
                    for(int i = 0; i < 6; ++i) {
                        pixelBuffer.renderInBuffer();
                    }
                }
            }
            /**
             * 总帧数
             */
            int totalFrames = timeline.getTotalFrames();
            /**
             * 当前片段的帧数
             */
            int frameLength = currentClip.getFrameLength();
            // endTimeMs is the clip's start in ms, and timestampMs restarts there in microseconds,
            // so audio is realigned to video at every clip. Example: a clip starting at 2000 ms
            // sets timestampMs to 2000000.
            long endTimeMs = (long) currentTime;
            timestampMs = Math.round(currentTime * 1000);
            int i = 0;
            while (running && i < frameLength) {
                // Remembers i so the catch below can tell whether this frame already advanced. A
                // frame that throws before i++ is skipped, not retried.
                int frameStart = i;
                try {
                    /**
                     * 视屏处理
                     */
                    if(videoMode && currentTrack instanceof VideoDecoder) {
                        // 丢到指定的帧
                        VideoDecoder videoDecoder = ((VideoDecoder)currentTrack);
                        // Decodes until the rendered time reaches this frame's clock time. It
                        // stops after at most 60 extra calls, or when the decoder returns -1.
                        // Example: start frame 30, i 5 and a 33.3 ms frame duration give a clock
                        // time of 1165 ms.
                        long sourceRenderedTimeMs = videoDecoder.decodeFrameAt(currentClip.getStartFrame() + i);
                        long clockTimeMs = (long) ((currentClip.getStartFrame() + i) * currentTrack.getFrameDuration());
                        int renderOffset = 0;
                        while (sourceRenderedTimeMs != -1 && renderOffset < 60 && sourceRenderedTimeMs < clockTimeMs) {
                            sourceRenderedTimeMs = videoDecoder.decodeFrameAt(currentClip.getStartFrame() + i);
                            ++renderOffset;
                        }
                        /**
                         * 已切换为图像源时，重新处理本帧
                         */
                        if (!videoMode) {
                            // Reached when the decoder fell back to the still path during
                            // decoding. i is unchanged, so this frame is redone through
                            // pushVideoFrame.
                            continue;
                        }
                    }
                    /**
                     * 视频非视屏，需要推送数据
                     */
                    if (!videoMode && yuvBuffers != null) {
                        // The source writes its current frame into the planes. These are wrapped
                        // and uploaded with the source's current width and the track size.
                        currentTrack.pushVideoFrame(yuvBuffers);
                        ByteBuffer y = ByteBuffer.wrap(yuvBuffers[0]);
                        ByteBuffer u = ByteBuffer.wrap(yuvBuffers[1]);
                        ByteBuffer v = ByteBuffer.wrap(yuvBuffers[2]);
                        player.setYuvData(new ByteBuffer[] {y, u, v}, currentTrack.getCurrentWidth(), trackWidth, trackHeight);
                    }
                    /**
                     * 转场效果
                     */
                    TransitionOriginator headOriginator = currentClip.getHeadTransition();
                    // Milliseconds since this clip started. Example: with 40 ms frames and a 1000
                    // ms head transition, frames 0 to 24 stay in the transition and frame 25
                    // removes it.
                    long transitionTime = Math.round(i * currentClip.getFrameWaitTime());
                    if (headOriginator != null) {
                        if(transitionTime < headOriginator.getDuration()) {
                            // The outgoing decoder is asked for frame endFrame + i of its own
                            // source, so it moves forward alongside the incoming clip.
                            if(transitionPart != null) {
                                VideoPlayerBase sourceClone = transitionPart.getSource();
                                if(sourceClone instanceof VideoDecoder) {
                                    ((VideoDecoder) sourceClone).decodeFrameAt(transitionPart.getEndFrame() + i);
                                }
                                setTransitionTime((long)(i * currentClip.getFrameWaitTime()));
                            }
                        }
                        else {
                            if (transitionPart != null) {
                                // After the duration the transition is removed once. The outgoing
                                // decoder is released unless it is also the current source, and
                                // clearing transitionPart lets a later clip start a new
                                // transition.
                                removeTransition(headOriginator);
                                VideoPlayerBase sourceClone = transitionPart.getSource();
                                if (currentTrack != sourceClone) {
                                    if (sourceClone instanceof VideoDecoder) {
                                        ((VideoDecoder)sourceClone).releaseCodec();
                                    }
                                }
                                transitionPart = null;
                            }
                        }

                    }
                    /**
                     * 动画效果的实现
                     */
                    if (part.hasAnimBuilder()) {
                        // Animated clips recompute their transforms from the clip's elapsed ms on
                        // every frame.
                        currentClip.updateAnimation((long) (i * currentClip.getFrameWaitTime()));
                        player.setCropTransform(currentClip.getTranslateXCrop(), currentClip.getTranslateYCrop(), currentClip.getScaleCrop(), currentClip.getRotateXCrop(), currentClip.getRotateYCrop(), currentClip.getRotateZCrop());
                        player.setVideoTransform(currentClip.getTranslateXVideo(), currentClip.getTranslateYVideo(), currentClip.getScaleVideo(), currentClip.getRotateVideo());
                        player.updateTransform();
                        player.clearFrame();
                    }

                    updateEffect();

                    /**
                     * 截屏
                     */
                    captureFrame();


                    // canvasBitmap is copied because captureFrame reuses it for the next frame
                    // while the record thread may still be encoding this one.
                    EncodeTask task = new EncodeTask();
                    task.type = EncodeTask.STRATEGY_IMAGE;
                    task.bitmap = canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    task.timestamp = timestampTemp;
                    taskQueue.put(task);
                    frameIndex++;
                    i++;
                    timestampTemp += frameIntervalMs;
                    currentTime += frameIntervalMs;
                    // Every 30 frames, audio is fed up to just behind the current video time. It
                    // has to follow the frames, because the record thread skips sound stamped at
                    // or past the last queued frame.
                    if(i % 30 == 0) {
                        feedUntil(endTimeMs, i);
                    }

                    if(listener != null) {
                        // Progress is per mille of the timeline's frames. Example: frame 150 of
                        // 300 posts 500.
                        final int pgIndex = frameIndex;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.codingProgress(Math.round((float) pgIndex / totalFrames * 1000));
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The frame only counts as done if the exception came before i++; otherwise i
                    // already moved on.
                    if (i == frameStart) {
                        i++;
                    }
                }
            }

            try {
                // Feeds the rest of the clip's audio. An exception here is printed and the next
                // clip continues.
                feedUntil(endTimeMs, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rendering resources are freed before the release task, which is queued after a cancel
        // too.
        releasePixelBuffer();
        releaseResources();
        try {
            EncodeTask task = new EncodeTask();
            task.type = EncodeTask.STRATEGY_RELEASE;
            taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行音轨混合和同步
     * @param endTimeMs
     * @param frameIndex
     */
    private void feedUntil(long endTimeMs, int frameIndex) throws InterruptedException {
        /**
         * 片段自动同步
         */
        prepareClip();

        //计算音频的时间
        while (running && timestampMs / 1000 < endTimeMs + frameIndex * frameIntervalMs - 60) {

            // Loops while the audio time, timestampMs / 1000 in ms, is more than 60 ms behind
            // endTimeMs + frameIndex * frameIntervalMs, which is the clip's current video time.
            // Example: endTimeMs 2000, frameIndex 30 and 33.33 ms frames give a target of 2940 ms.
            // Before the loop, prepareClip syncs the clip's speed.
            boolean added = false;
           //重新设置源
            if (!firstTrackPending) {
                /**
                 * 判断音频位置
                 */
                updateSegment(timestampMs / 1000);
                // The current track has audio: updateSegment first attaches or drops music on the
                // track for this time, then the track's own reader supplies the samples.
                added = feedAudioSamples((FrameSource) currentTrack);
            }
            else {
                // The track has no usable audio: music segments supply samples; otherwise silence
                // is queued unless sampleRate is -1.
                if (hasSegments) {
                    /**
                     * 重新设置位置
                     */
                    seekSegment(timestampMs / 1000);
                    if(currentSegment !=null) {
                        added = feedAudioSamples(currentSegment.getAudioSource());
                    }
                }
                else if(sampleRate != -1){
                    feedSilence();
                    added = true;
                }
            }
            // When nothing was added, the clock still advances by one frame interval converted to
            // microseconds, so the loop cannot spin. A non-positive interval ends the loop.
            if (!added) {
                if (frameIntervalMs > 0) {
                    /**
                     * 调整时间
                     */
                    timestampMs += frameIntervalMs * 1000;
                } else {
                    break;
                }

            }
        }
    }

    /**
     * 添加音效
     * @param source
     * @return
     */
    private boolean feedAudioSamples(FrameSource source) throws InterruptedException {
        byte[] audioSamples;
        // Queues chunks from readAudioFrame(1024), each stamped with the current timestampMs. It
        // stops when the read returns null or getAudioReadPosition reports 1, 3, 4 or -1. The
        // clock advances by getAudioWritePosition() divided by getAudioSampleCount(), in
        // microseconds. Example: 1024 at 44100 adds about 23220 us. The method returns false only
        // when the final read position is 4.
        while ((audioSamples = source.readAudioFrame(1024)) != null) {
            EncodeTask task = new EncodeTask();
            task.type = EncodeTask.STRATEGY_SOUND;
            task.data = audioSamples;
            task.timestamp = timestampMs;
            taskQueue.put(task);
            /**
             * 转换时间戳
             */
            int length = source.getAudioWritePosition();
            double timeScale = 1000000d / source.getAudioSampleCount();
            timestampMs += length * timeScale;
            int state = source.getAudioReadPosition();
            if (state == 3 || state == 1 || state == 4 || state == -1) {
                break;
            }
        }
        return source.getAudioReadPosition() != 4;
    }
    /**
     * 编码任务
     */
    public static class EncodeTask {
        /**
         * The type defaults to release, so a task whose type is never set ends the record thread.
         */
        public int type = STRATEGY_RELEASE;
        /**
         * Copy of the canvas for image tasks.
         */
        public Bitmap bitmap;
        /**
         * Audio bytes for sound tasks; the record thread cuts them to 4096.
         */
        public byte[] data;
        /**
         * Milliseconds for image tasks, microseconds for sound tasks.
         */
        public double timestamp;
        public static int  STRATEGY_IMAGE = 1;
        public static int STRATEGY_SOUND = 2;
        public static int STRATEGY_RELEASE = 3;
        /** 同步锁 */
        public static int STRATEGY_SYNC = 4;
    }

    /**
     * Queues 2048 zero bytes and advances 1024 samples at the codec sample rate.
     */
    private void feedSilence() {
        int bufferSize = 2048;
        byte[] audioSamples = new byte[bufferSize];
        EncodeTask task = new EncodeTask();
        task.type = EncodeTask.STRATEGY_SOUND;
        task.data = audioSamples;
        task.timestamp = timestampMs;
        try {
            taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Example: at 44100 the clock advances about 23220 microseconds per call. feedUntil never
        // calls this with sampleRate -1.
        timestampMs += 1024 * (1000000d / sampleRate);
    }

    /**
     * Compares the clip's play speed with the source's getAudioPan value. On a change it stores
     * the speed there and queues a sync task.
     */
    public void prepareClip() {
        VideoPlayerBase source = currentClip.getSource();
        float speed = currentClip.getPlaySpeed();
        if (speed != source.getAudioPan()) {
            source.setAudioPan(speed);
            queueSync();
        }
    }

    /**
     * put blocks until there is space, so the sync reaches the record thread after every task
     * queued before it. An interrupt drops it after printing.
     */
    public void queueSync() {
        EncodeTask task = new EncodeTask();
        task.type = EncodeTask.STRATEGY_SYNC;
        try {
            taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides, for timeMs in ms, which music audio part plays with the current track. It attaches
     * that part as the track's audio source with both volumes and queues a sync on each change.
     * Unlocked timelines look up the music part containing timeMs, while locked ones loop music
     * part 0. Without music, only the video volume is applied and any attached source is removed.
     */
    private void updateSegment(long timeMs) {
        boolean result = false;
        /**
         * 音频插入在编辑视图
         */
        if(timeline.getMusicParts().size() > 0) {
            if(!timeline.isLocked()) {
                loop:
                for(MusicPart musicPart : timeline.getMusicParts()) {
                    if(musicPart.contains(timeMs)) {
                        // Walks the parts, adding durations until the running total reaches the
                        // local time. Example: with durations 3000 and 5000 and a local time of
                        // 4200, the first part is skipped (3000 < 4200) and the second is picked
                        // at offset 3000, so the seek goes to its start plus 1200.
                        long musicLocalTime = timeMs - musicPart.getStartTime();
                        long time = 0;

                        for(AudioPart part : musicPart.getParts()) {
                            time += part.getDuration();
                            if(musicLocalTime > time) {
                                continue;
                            }
                            // The previous segment is rewound to its start before the new one is
                            // seeked and attached.
                            if (segmentChanged || currentSegment != part) {
                                if(currentSegment != null && currentSegment != part) {
                                    currentSegment.getAudioSource().seekTo(currentSegment.getStartTime());
                                }
                                currentSegment = part;
                                long segmentTime = currentSegment.getStartTime();
                                double offset = time - currentSegment.getDuration();
                                long localTime = Math.round(musicLocalTime - offset);
                                segmentTime += localTime;
                                currentSegment.getAudioSource().seekTo(segmentTime);
                                currentTrack.setAudioSource(currentSegment.getAudioSource());
                                currentTrack.setAudioVolume(timeline.getVideoVolume());
                                currentSegment.getAudioSource().setVolume(timeline.getMusicVolume());
                                queueSync();
                                segmentChanged = false;
                            }
                            result = true;
                            break loop;
                        }
                        // A music part contains the time but its parts end before it. The match
                        // still counts, and nothing is reattached.
                        result = true;
                        break;
                    }
                }

            }
            else {
                // A locked timeline loops music part 0, with the position being timeMs modulo its
                // duration. Example: duration 10000 and time 23500 give loop 2, local time 3500
                // and segmentOffset 20000.
                result = true;
                MusicPart musicPart = timeline.getMusicPart(0);

                if(musicPart != null) {
                    AudioPart part = musicPart.getAudioPart();
                    if(part != null) {
                        if (segmentChanged || currentSegment != part) {
                            currentSegment = part;
                            long segmentTime = currentSegment.getStartTime();

                            double offset = currentSegment.getDuration();
                            offset = timeMs / offset;
                            int loop = (int)offset;
                            double localTime = timeMs - (long) currentSegment.getDuration() * loop;
                            segmentTime += (int)localTime;
                            currentSegment.getAudioSource().seekTo(segmentTime);

                            currentTrack.setAudioSource(currentSegment.getAudioSource());
                            currentTrack.setAudioVolume(timeline.getVideoVolume());
                            currentSegment.getAudioSource().setVolume(timeline.getMusicVolume());
                            queueSync();
                            segmentChanged = false;
                            segmentOffset = timeMs - (int)(localTime);
                        }
                    }
                    else {
                        result = false;
                    }


                    // Rewinds 200 ms before the loop would end, measured from segmentOffset.
                    // Example: with offset 20000 and duration 10000, the rewind happens once time
                    // passes 29800, and the offset moves to that time.
                    if(currentSegment != null && timeMs - segmentOffset > currentSegment.getDuration() - 200) {
                        currentSegment.getAudioSource().seekTo(currentSegment.getStartTime());
                        segmentOffset = timeMs;
                    }

                }
                else {
                    result = false;
                }
            }


        }
        else {
            // No music: only a video volume other than 1 that differs from the track's is applied,
            // followed by a sync.
            if(timeline.getVideoVolume() != 1f) {
                if(currentTrack.getAudioVolume() != timeline.getVideoVolume()) {
                    currentTrack.setAudioVolume(timeline.getVideoVolume());
                    queueSync();
                }
            }
        }

        /**
         * 没有匹配的音乐，清除音频源
         */
        if(!result) {
            // Detaches music from the track, then rewinds and clears the current segment.
            if(currentTrack.getAudioSource() != null) {
                currentTrack.setAudioSource((AudioPlayer) null);
                queueSync();
            }

            if(currentSegment != null) {
                currentSegment.getAudioSource().seekTo(currentSegment.getStartTime());
                currentSegment = null;
            }
        }
    }

    /**
     * 循环音乐的起始偏移
     */
    long segmentOffset;


    /**
     * Does the same lookup as updateSegment for tracks without audio, so feedUntil can read the
     * segment directly. It seeks the segment but attaches nothing to the track and queues no sync.
     * Unlike updateSegment, a change of segment does not rewind the previous one in the unlocked
     * case, and segmentChanged is ignored.
     */
    public void seekSegment(long timeMs) {
        if (timeline.getMusicParts() == null) {
            return;
        }
        boolean result = false;
        timeMs = Math.round(timeMs);
        if(!timeline.isLocked()) {
            result = false;
            for(MusicPart musicPart : timeline.getMusicParts()) {
                if(musicPart.contains(timeMs)) {
                    long musicLocalTime = timeMs - musicPart.getStartTime();
                    long time = 0;

                    for(AudioPart part : musicPart.getParts()) {
                        time += part.getDuration();
                        if(musicLocalTime > time) {
                            continue;
                        }
                        result = true;
                        if (currentSegment != part) {
                            currentSegment = part;
                            long segmentTime = currentSegment.getStartTime();
                            double offset = time  - currentSegment.getDuration();
                            long localTime = Math.round(musicLocalTime - offset);
                            segmentTime += localTime;
                            currentSegment.getAudioSource().seekTo(segmentTime);
                        }
                        break;
                    }
                }
            }

        }
        else {
            MusicPart musicPart = timeline.getMusicPart(0);

            if(musicPart != null) {
                result = true;
                AudioPart part = musicPart.getAudioPart();
                if(part != currentSegment) {
                    currentSegment = part;
                    long segmentTime = currentSegment.getStartTime();

                    double offset = currentSegment.getDuration();
                    offset = timeMs / offset;
                    int loop = (int)offset;
                    double localTime = timeMs - (long) currentSegment.getDuration() * loop;
                    segmentTime += (int)localTime;
                    currentSegment.getAudioSource().seekTo(segmentTime);

                    segmentOffset = timeMs - (int)(localTime);
                }
            }

            if(currentSegment != null && timeMs - segmentOffset > currentSegment.getDuration() - 200) {
                currentSegment.getAudioSource().seekTo(currentSegment.getStartTime());
                segmentOffset = timeMs;
            }

        }
        // No part contains the time, so feedUntil adds nothing and advances by one frame interval.
        if(!result) {
            currentSegment = null;
        }

    }
    /**
     * 更新
     */
    private void updateRenderer() {
        // Skipped until the player exists. Otherwise it sets the current track size, the canvas
        // size and the clip's rotation, mirror and flip.
        if (player != null) {
            player.setVideoSize(currentTrack.getWidth(), currentTrack.getHeight(), canvasWidth, canvasHeight, currentClip.getSource().getRotation(), currentClip.getRotate(), currentClip.isMirror(), currentClip.isFlip());
        }
    }


    private void captureFrame() {
        // canvasBitmap is created on first use at canvas size, and recreated if it was recycled.
        if (canvasBitmap == null || canvasBitmap.isRecycled()) {
            canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        }
        // Rendering, the pixel copy and overlay drawing all happen under the bitmap's monitor, and
        // a new Canvas wraps the bitmap on every frame.
        synchronized (canvasBitmap) {
            IntBuffer buffer = pixelBuffer.renderInBuffer();
            canvasBitmap.copyPixelsFromBuffer(buffer);
            canvas = new Canvas(canvasBitmap);

            drawOverlays(canvas);
        }
    }

    /**
     * 编码结束，释放编码器并复位资源
     */
    @Override
    public void refreshEffect() {

        // Runs on the record thread when a release task arrives. It finishes and drops the codec,
        // rewinds every source, releases the current decoder, returns spotlight parts to automatic
        // control, and rewinds the first audio part of each music part. If running is already
        // false the output file is deleted; otherwise stop is posted after 3 seconds. running ends
        // false either way.
        Answers.getInstance().logCustom(new CustomEvent("Share").putCustomAttribute("recorder thread 2", "finish"));
        /**
         * 关闭编码
         */
        if(Build.VERSION.SDK_INT >= 18) {
            // Only reached after codec.prepare succeeded on API 18 or newer.
            codec.finish();
        }
        if(codec != null) {
            codec = null;
        }
        /**
         * 源复位
         */
        List<VideoPlayerBase> sources = new ArrayList<>();
        for (VideoPart videoPart : timeline.getVideoParts()) {
            VideoPlayerBase source = videoPart.getSource();
            if (sources.indexOf(source) < 0) {
                sources.add(source);
            }
        }

        for (VideoPlayerBase source : sources) {
            /**
             * 音效定位
             */
            source.seekVideoFrame(0);
            source.seekAudioFrame(0);
        }

        if (videoMode && currentTrack instanceof VideoDecoder) {
            ((VideoDecoder)currentTrack).seekToTime(0, false);
            ((VideoDecoder)currentTrack).releaseCodec();
        }
        /**
         * 恢复特效的自动控制
         */
        List<FilterPart> filterParts = timeline.getFilterParts();
        if(filterParts != null) {
            for (FilterPart part : filterParts) {
                if (part instanceof SpotlightFilterPart) {
                    ((SpotlightFilterPart)part).setManualControl(false);
                }
            }
        }
        /**
         * 音乐复位到开头
         */
        if(timeline.getMusicPartCount() > 0) {
            for(MusicPart musicPart : timeline.getMusicParts()) {
                if(musicPart.getParts() != null && musicPart.getParts().size() > 0) {
                    musicPart.getParts().get(0).getAudioSource().seekTo(0);
                }
            }
        }
        /**
         * 停止
         */
        if(!running) {
            // running is false after a cancel or a rendering failure, so the partial output is
            // removed.
            String path = timeline.getSaveVideoPath();
            File pathFile = new File(path);
            if(pathFile.exists()) {
                pathFile.delete();
            }
        }
        else {
            if(listener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.stop();
                    }
                }, 3000);
            }
        }

        running = false;
    }




}
