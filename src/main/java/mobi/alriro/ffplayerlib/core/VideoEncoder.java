/*
 * Exports a project to a video file using two threads joined by a one-slot queue. startRecord
 * starts a record thread that prepares the muxer for the save path and then starts a coding
 * thread. The coding thread renders each frame through the FramePlayer and GPU renderer into a
 * pixel buffer, draws overlays, and queues bitmap copies along with chunks of music audio, then a
 * type 3 end marker. The record thread writes each item to the muxer and, on the marker, finishes
 * the file, rewinds the project's sources and reports the result. cancel clears the shared
 * recording flag, which ends the coding loop and makes refreshEffect delete the output.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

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
import mobi.alriro.ffplayerlib.parts.PicPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

public class VideoEncoder extends AbstractFrameRenderer {

    /**
     * One queued item: a rendered bitmap or an audio byte chunk with its timestamp. A new instance
     * defaults to type 3, the end marker, until type is set.
     */
    public static class FrameData {
        public int type = 3; //1 图片,2 音频;类型为3时，表示编码结束
        public double time;
        public Bitmap bitmap;
        public byte[] bytes;
    }

    /**
     * Output writer: MuxerHardware on SDK 21 and up, ByteCodec on 18 to 20, null below 18 and
     * after refreshEffect.
     */
    private ByteCodec muxer;
    private GPUImageRenderer renderer;
    /**
     * Audio part that chunks are currently read from, chosen by updateFilterAt; null when no music
     * covers the audio time.
     */
    private AudioPart currentFilterPart;
    private float speed = 1.0f;

    private Paint paint;
    private long totalTimeMs;
    private int frameDurationMs;
    /**
     * Value of the project's getFrameWaitTime; added to the frame and scene times after each frame
     * and used as the fallback audio step.
     */
    private double frameRate;

    /**
     * Cleared in configure only when the project has music parts; while true no audio is queued
     * and the muxer gets sample rate -1.
     */
    private boolean noAudio = true;
    RecordListener callback;
    /**
     * Capacity 1, so each put on the coding thread blocks until the record thread has taken the
     * previous item.
     */
    private BlockingQueue<FrameData> frameQueue;

    /**
     * Bound to the Looper of the thread that builds the encoder, so listener callbacks posted
     * through it run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Below SDK 18 nothing is configured and muxer stays null; each muxer call elsewhere sits
     * behind the same version check.
     */
    public VideoEncoder(VideoProject timeline) {
        this.timeline = timeline;
        if (Build.VERSION.SDK_INT >= 18) {
            configure();
        }
        frameQueue = new LinkedBlockingDeque<>(1);
    }


    @RequiresApi(18)
    private void configure() {
        paint = new Paint();
        timeline.prepareOutputFile();
        frameRate = timeline.getFrameWaitTime();
        // Example: a frame wait of 40 gives round(1000 / 40.0) = 25 ms per frame; the division is
        // done in double.
        frameDurationMs = (int) Math.round(1000 / frameRate);
        totalTimeMs = timeline.getTotalDuration();
        FrameSize resolution = timeline.getResolution();

        // use project's scale to set bitmap size
        float scale = timeline.getVideoScale();
        // The short side gets the resolution size: size 720 at scale 1.5 gives 1080x720, and at
        // 0.5 gives 720x1440.
        if (scale > 1) {
            canvasWidth = (int) ((float) resolution.size * scale);
            canvasHeight = resolution.size;
        } else {
            canvasWidth = resolution.size;
            canvasHeight = (int) ((float) resolution.size / scale);
        }

        // Each side is rounded to the nearest multiple of 16, half up: 1080 is 67.5 sixteens and
        // becomes 1088.
        if (canvasWidth % 16 > 0) {
            canvasWidth = Math.round((float) canvasWidth / 16f) * 16;
        }
        if (canvasHeight % 16 > 0) {
            canvasHeight = Math.round((float) canvasHeight / 16f) * 16;
        }

        if (timeline.getMusicPartCount() > 0) {
            noAudio = false;
        }
        // Bit rate is pixels times export quality, so 1088x720 at 10 gives 7,833,600.
        int bitRate = canvasWidth * canvasHeight * timeline.getExportQuality();

        int sampleRate = noAudio ? -1 : 44100;

        if (Build.VERSION.SDK_INT >= 21) {
            muxer = new MuxerHardware(canvasWidth, canvasHeight, frameDurationMs, sampleRate, bitRate);
        } else {
            muxer = new ByteCodec(canvasWidth, canvasHeight, frameDurationMs, sampleRate, bitRate);
        }
    }

    private Thread recordThread;

    @Override
    public void startRecord(RecordListener listener) {
        this.callback = listener;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean videowritedError = false;
                boolean samplewritedError = false;
                if (Build.VERSION.SDK_INT >= 18) {
                    // If the muxer cannot be prepared it is released and onError is posted 300 ms
                    // later; the coding thread is never started and nothing is queued.
                    boolean muxerStarted = muxer.prepare(timeline.getSaveVideoPath());
                    if (!muxerStarted) {
                        muxer.release();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        }, 300);
                        return;
                    }
                }

                // Frames are produced only after the muxer is ready, so the first item taken finds
                // a prepared muxer.
                startCodingThread();

                // Only the type 3 marker ends this loop; an interrupt while waiting is printed and
                // the wait starts again.
                while (true) {
                    try {
                        FrameData frameData = frameQueue.take();

                        // refreshEffect runs on this thread after every earlier item has been
                        // written, since the queue hands items over in order.
                        if (frameData.type == 3) {
                            refreshEffect();
                            return;
                        } else if (frameData.type == 1) {
                            if (Build.VERSION.SDK_INT >= 18) {
                                // The double frame time is truncated to a long timestamp for the
                                // muxer.
                                boolean writeRes = muxer.encodeFrame(frameData.bitmap, (long) frameData.time);
                                // Each kind of write failure is reported at most once per run.
                                // Later frames are still written.
                                if (!writeRes && !videowritedError) {
                                    Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("recorder error", "record image error"));
                                    videowritedError = true;
                                }
                            }
                        } else if (frameData.type == 2) {
                            if (Build.VERSION.SDK_INT >= 18) {
                                boolean writeRes = muxer.encodeAudio(frameData.bytes, (long) frameData.time);
                                if (!writeRes && !samplewritedError) {
                                    Answers.getInstance().logCustom(new CustomEvent("share").putCustomAttribute("recorder error", "sample image error"));
                                    samplewritedError = true;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        recordThread.setPriority(Thread.MAX_PRIORITY);
        recordThread.start();
    }

    private Thread codingThread;

    /**
     * Marks the run as active before codeFrames starts; an exception escaping codeFrames is
     * printed and ends the coding thread.
     */
    private void startCodingThread() {
        recording = true;
        codingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= 18) {
                        codeFrames();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "VideoCodeingThread");
        codingThread.setPriority(Thread.MAX_PRIORITY);
        codingThread.start();
    }

    /**
     * Set true when coding starts and false by cancel or at the end of refreshEffect; the coding
     * loop checks it before each frame.
     */
    private boolean recording;

    @Override
    public void cancel() {
        recording = false;
    }

    /**
     * Nulls the field so a repeat call does nothing.
     */
    private void destroyPixelBuffer() {
        if (pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }

    private Canvas overlayCanvas;

    /**
     * Target the renderer draws into at canvas size; renderInBuffer returns its pixels.
     */
    private ReusablePixelBuffer pixelBuffer;
    /**
     * Thumbnail size of the current picture part, which is also the size of the Y plane.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Planes of the current part's thumbnail; reused for every frame until the picture part
     * changes.
     */
    private ByteBuffer yPlane;
    private ByteBuffer uPlane;
    private ByteBuffer vPlane;

    /**
     * Audio step per chunk, set from a source's duration over its frame count; while zero the
     * frame wait is used instead.
     */
    private double timeStepMs;

    /**
     * Producer loop on the coding thread. It sets up the renderer and player at canvas size, then
     * for each frame index renders the picture part at currentTime, queues a copy of the result
     * and, every tenth frame, queues audio. Afterwards it queues the remaining audio, frees the
     * GPU objects and queues the end marker.
     */
    @RequiresApi(18)
    private void codeFrames() {

        Answers.getInstance().logCustom(new CustomEvent("Share").putCustomAttribute("recorder thread 2", "iniData"));

        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.start();

                }
            });
        }
        int frameNumber = 0;
        double currentFrameTime = 0;
        long currentAudioTime = 0;
        currentTime = 0;
        int lastPartIndex = -1;
        int index = 0;

        // totalNo bounds the frame loop and scales the reported progress.
        int totalNo = timeline.getTotalFrames();
        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        // Filters chosen by the player are set on the renderer through this listener.
        player = new FramePlayer(renderer, true, new FramePlayer.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                renderer.setFilter(filter);
            }
        });
        player.setLooping(true);
        pixelBuffer.setRenderer(renderer);

        int thumbWidth;
        int thumbHeight;

        // The project needs at least one picture part, since pp is used without a null check
        // outside the per-frame try block.
        PicPart pp = timeline.getPicPart(0);
        thumbWidth = pp.getThumbWidth();
        thumbHeight = pp.getThumbHeight();

        // A blur background takes precedence over an image background; with neither, no background
        // bitmap is set.
        if (timeline.getBackground() instanceof BlurBackgroundRes) {
            player.setBlurBackground(true);
        } else {
            player.setBlurBackground(false);
            if (timeline.getBackground() != null) {
                player.setBackgroundBitmap(timeline.getBackground().getLocalImageBitmap());
            }
        }
        player.setVideoSize(thumbWidth, thumbHeight, canvasWidth, canvasHeight, 0,pp.getRotate(),pp.isMirror(),pp.isFlip());
        pixelBuffer.renderInBuffer();

        while (recording && index < totalNo) {
            // An exception in one pass is printed and the loop goes on. A pass that queued no
            // frame skips that frame, so a frame that always fails cannot stall the loop.
            int startIndex = index;
            try {

                // The picture part is looked up by scene time, and its thumbnail is loaded and
                // split only when the index differs from the last frame's, so a part spanning many
                // frames is decoded once.
                int pictureIndex = timeline.getPicPartIndexAt((long) currentTime);
                if (lastPartIndex != pictureIndex) {
                    lastPartIndex = pictureIndex;
                    PicPart curPicPart = timeline.getPicPart(pictureIndex);
                    frameWidth = curPicPart.getThumbWidth();
                    frameHeight = curPicPart.getThumbHeight();
                    player.setVideoSize(frameWidth, frameHeight, canvasWidth, canvasHeight, 0,curPicPart.getRotate(),curPicPart.isMirror(),curPicPart.isFlip());
                    pixelBuffer.renderInBuffer();
                    byte[] rawFrame = curPicPart.loadThumbnail();
                    // The thumbnail is split as a full-size Y plane then quarter-size U and V
                    // planes: 640x480 gives 307200 luma bytes plus two 76800-byte planes, 460800
                    // in all. A null or shorter array leaves the previous planes in place.
                    if (rawFrame != null && rawFrame.length >= frameWidth * frameHeight * 3 / 2) {
                        synchronized (rawFrame) {
                            byte[][] frameData = new byte[3][];
                            int lumaSize = frameWidth * frameHeight;
                            int qtrFrame = (int) ((float) lumaSize / 4.0F);
                            frameData[0] = Arrays.copyOfRange(rawFrame, 0, lumaSize);
                            frameData[1] = Arrays.copyOfRange(rawFrame, lumaSize, lumaSize + qtrFrame);
                            frameData[2] = Arrays.copyOfRange(rawFrame, lumaSize + qtrFrame, lumaSize + 2 * qtrFrame);
                            // The thumbnail is cleared once the planes hold their own copies.
                            curPicPart.clearThumbnail();
                            yPlane = ByteBuffer.wrap(frameData[0]);
                            yPlane.position(0);
                            uPlane = ByteBuffer.wrap(frameData[1]);
                            uPlane.position(0);
                            vPlane = ByteBuffer.wrap(frameData[2]);
                            vPlane.position(0);
                        }
                    }
                }

                player.setYuvData(new ByteBuffer[]{yPlane, uPlane, vPlane}, frameWidth, frameWidth, frameHeight);

                updateEffect();

                renderFrameToBitmap();

                // Each frame queues its own copy of canvasBitmap, so rendering the next frame
                // cannot change one still waiting to be encoded.
                FrameData frameData = new FrameData();
                frameData.type = 1;
                frameData.bitmap = canvasBitmap.copy(canvasBitmap.getConfig(), false);
                frameData.time = currentFrameTime;
                frameQueue.put(frameData);

                ++frameNumber;

                ++index;

                // Frame and scene time both advance by the frame wait; with 40, the third frame is
                // stamped 80.
                currentFrameTime += frameRate;

                currentTime += frameRate;

                // Audio is queued in bursts: after every tenth frame up to ten chunks are read
                // while below the total duration, each moving currentAudioTime by the step times
                // 1000. With a step equal to a frame wait of 40, ten chunks cover the same 400 as
                // ten frames. Time advances even when no music part covers it.
                if (!noAudio) {
                    if (index % 10 == 0) {
                        for (int i = 0; i < 10; ++i) {
                            if (currentAudioTime / 1000 < timeline.getTotalDuration()) {
                                updateFilterAt(currentAudioTime / 1000);
                                if (currentFilterPart != null) {
                                    FrameData audioFrame = new FrameData();
                                    audioFrame.type = 2;
                                    audioFrame.bytes = currentFilterPart.getAudioSource().getAudioData();
                                    audioFrame.time = currentAudioTime;
                                    try {
                                        frameQueue.put(audioFrame);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                currentAudioTime += (timeStepMs > 0 ? timeStepMs : frameRate) * 1000;
                            }
                        }
                    }
                }

                // Progress is in thousandths: frame 150 of 300 reports round(0.5 * 1000) = 500;
                // progressFrames holds this frame's count for the posted runnable.
                if (callback != null) {

                    int progressFrames =frameNumber;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.codingProgress(Math.round((float) progressFrames / totalNo * 1000f));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (index == startIndex) {
                    ++index;
                    currentTime += frameRate;
                }
            }
        }

        // Audio the bursts have not reached, including the tail after the last frame or after a
        // cancel, is queued up to the total duration.
        if (!noAudio) {
            while (currentAudioTime / 1000 < timeline.getTotalDuration()) {
                updateFilterAt(currentAudioTime / 1000);
                if (currentFilterPart != null) {
                    FrameData audioFrame = new FrameData();
                    audioFrame.type = 2;
                    audioFrame.bytes = currentFilterPart.getAudioSource().getAudioData();
                    audioFrame.time = currentAudioTime;
                    try {
                        frameQueue.put(audioFrame);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                currentAudioTime += (timeStepMs > 0 ? timeStepMs : frameRate) * 1000;
            }
        }
        // GPU objects are freed on the coding thread that created them, before the end marker is
        // queued.
        destroyPixelBuffer();
        releaseRenderer();
        try {
            FrameData frameData = new FrameData();
            frameData.type = 3;
            frameQueue.put(frameData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locked mode only: timeline time at which the looping music was last aligned with its start.
     */
    private long lastSyncTime;

    /**
     * Chooses the audio part for a timeline time and seeks its source when the choice changes;
     * with no music part list it does nothing.
     */
    public void updateFilterAt(long time) {
        if (timeline.getMusicParts() != null) {
            time = Math.round(time);
            boolean musicSelected = false;

            // Unlocked: the music part containing time is found, then its audio parts are walked
            // by cumulative duration. A part starting at 1000 with audio parts of 3000 and 5000 at
            // time 5000 gives offset 4000, past 3000 but within 8000, so the second is chosen and
            // sought to its start plus 1000.
            if (!timeline.isLocked()) {
                for (MusicPart part : timeline.getMusicParts()) {
                    if (part.contains(time)) {
                        long offset = time - part.getStartTime();
                        long accumulate = 0;

                        for (AudioPart audioPart : part.getParts()) {
                            accumulate += audioPart.getDuration();

                            if (offset <= accumulate) {
                                musicSelected = true;
                                // A part that is already current is not sought again, so its
                                // source continues from its position.
                                if (currentFilterPart != audioPart) {
                                    currentFilterPart = audioPart;
                                    long startTime = currentFilterPart.getStartTime();
                                    startTime += Math.round(offset - (accumulate - currentFilterPart.getDuration()));
                                    currentFilterPart.getAudioSource().seekTo(startTime);
                                    AudioPlayer source = currentFilterPart.getAudioSource();
                                    // A frame count of -1 leaves the previous step in place.
                                    if (source.getAudioFrameCount() != -1) {
                                        timeStepMs = (double) source.getDuration() / source.getAudioFrameCount();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } else {
                // Locked: the first music part's audio loops over the whole timeline.
                MusicPart part = timeline.getMusicPart(0);
                if (part != null) {
                    AudioPart audioPart = part.getAudioPart();
                    musicSelected = true;
                    if (audioPart != currentFilterPart) {
                        currentFilterPart = audioPart;
                        double musicDuration = currentFilterPart.getDuration();
                        // offset of the current time inside the looping music
                        int offset = (int) (time - (long) musicDuration * (int) (time / musicDuration));
                        // Example: music 4000 long at time 10000 fits 2 whole loops, so offset is
                        // 2000, the source seeks to its start plus 2000 and lastSyncTime becomes
                        // 8000.
                        long startTime = currentFilterPart.getStartTime() + offset;
                        currentFilterPart.getAudioSource().seekTo(startTime);
                        lastSyncTime = time - offset;

                        AudioPlayer source = currentFilterPart.getAudioSource();
                        if (source.getAudioFrameCount() != -1) {
                            timeStepMs = (double) source.getDuration() / source.getAudioFrameCount();
                        }
                    }
                }

                if (currentFilterPart != null) {
                    // Near the end of a loop the source goes back to its start: continuing the
                    // example, a time above 8000 + 4000 - 200 = 11800 seeks to the start and
                    // becomes the new sync point.
                    if (time - lastSyncTime > currentFilterPart.getDuration() - 200) {
                        currentFilterPart.getAudioSource().seekTo(currentFilterPart.getStartTime());
                        lastSyncTime = time;
                    }
                }
            }

            // When no audio part covers the time, currentFilterPart is cleared, so no chunk is
            // queued for it.
            if (!musicSelected) {
                currentFilterPart = null;
            }
        }
    }

    /**
     * Copies the renderer's current output into canvasBitmap, creating it at canvas size if absent
     * or recycled, then draws overlays on top through a new Canvas.
     */
    private void renderFrameToBitmap() {
        if (canvasBitmap == null||canvasBitmap.isRecycled()) {
            canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        }

        synchronized (canvasBitmap) {
            IntBuffer buffer = pixelBuffer.renderInBuffer();
            buffer.position(0);
            canvasBitmap.copyPixelsFromBuffer(buffer);
            overlayCanvas = new Canvas(canvasBitmap);
            drawOverlays(overlayCanvas);
        }
    }

    /**
     * player is used without a null check, so this runs only after codeFrames has created it.
     */
    private void releaseRenderer() {
        if (renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }
        player.stop();
        player.release();
    }

    /**
     * Runs on the record thread after the end marker: finishes the muxer, rewinds the project's
     * sources, then deletes the file or posts stop.
     */
    @Override
    public void refreshEffect() {
        Answers.getInstance().logCustom(new CustomEvent("Share").putCustomAttribute("recorder thread 2", "finish"));
        if (Build.VERSION.SDK_INT >= 18) {
            muxer.finish();
        }
        if (muxer != null) {
            muxer = null;
        }

        List<VideoPlayerBase> mediaSources = new ArrayList<>();
        List<VideoPart> parts = timeline.getVideoParts();

        // Several video parts can share one source; the list keeps each source once, so it is
        // rewound once.
        for (VideoPart part : parts) {

            VideoPlayerBase source = part.getSource();

            if (mediaSources.indexOf(source) < 0) {
                mediaSources.add(source);
            }
        }

        for (VideoPlayerBase source : mediaSources) {
            source.seekVideoFrame(0);
            source.seekAudioFrame(0);
        }

        // Only the first audio part of each music part is sought back to 0.
        if (timeline.getMusicPartCount() > 0) {
            for (MusicPart part : timeline.getMusicParts()) {
                if (part.getParts() != null && part.getParts().size() > 0) {
                    AudioPart audioPart = part.getParts().get(0);
                    audioPart.getAudioSource().seekTo(0);
                }
            }
        }

        // recording is still true after a normal run. It is false only after cancel, and
        // then the partial file is removed and no stop callback is sent.
        if (!recording) {
            String filePath = timeline.getSaveVideoPath();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.stop();
                    }
                });
            }
        }
        // Leaves the encoder marked not recording after either outcome.
        recording = false;
    }
}
