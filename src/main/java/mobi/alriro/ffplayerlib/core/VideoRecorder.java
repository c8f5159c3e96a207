/*
 * Renders a video project frame by frame into an FFmpeg-backed output file, using two threads. The
 * encoding thread walks the timeline and draws each picture part through a GPU renderer into a
 * bitmap. It puts RGB_565 frame copies and audio requests on a one-slot queue, and the writing
 * thread takes them in order and calls recordImage or recordAudio. syncToTime keeps audio aligned
 * by picking the clip for the current time and pointing the recorder's audio grabber at it. A
 * final stop message makes the writer close the recorder, rewind the sources, then report
 * completion or, after cancel, delete the file.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.parts.AudioPart;
import mobi.alriro.ffplayerlib.parts.PicPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

/**
 * The encoding thread owns the renderer, player, pixel buffer and canvas, and the writing thread
 * makes the recordImage and recordAudio calls. The recorder lock guards the audio grabber handoff
 * between the two threads.
 */
public class VideoRecorder extends BaseRecorder {

    /**
     * Message types carried on eventQueue; MSG_STOP ends the writing thread's loop.
     */
    private static final int MSG_DATA = 1;
    private static final int MSG_AUDIO = 2;
    private static final int MSG_STOP = 3;
    // Hands frames and audio requests from the encoding thread to the writing thread
    private BlockingQueue<FrameMessage> eventQueue;
    private Thread encodeThread;
    private Thread commandThread;

    private GPUImageRenderer renderer;
    private long totalDuration;
    private byte[] frameBytes;
    RecordListener listener;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * listener callbacks run on that thread rather than on the worker threads.
     */
    private Handler handler = new Handler();

    private ReusablePixelBuffer pixelBuffer;
    Canvas canvas;
    private AudioPart currentClip;
    /**
     * In locked mode, the timeline time at which the looping clip last started from its beginning.
     */
    private long baseTime;
    private boolean noAudio = true;
    /**
     * Length of one audio frame of the selected source (its duration divided by its frame count).
     * Stays 0 until a clip with a known frame count is selected.
     */
    private double frameInterval;
    /**
     * Time per video frame from getFrameWaitTime; it sets the frame rate and how far currentTime
     * moves per frame.
     */
    private double frameDuration;
    private FFmpegFrameRecorder recorder;
    private Paint paint;
    private boolean running;

    public VideoRecorder(VideoProject videoProject) {
        this.timeline = videoProject;
        setupRecorder();
        // With capacity one, at most one message waits. Each put blocks until the writer has taken
        // the previous one, so the encoder cannot run far ahead and pile up frame copies.
        eventQueue = new LinkedBlockingDeque<FrameMessage>(1);
    }

    private void setupRecorder() {

        paint = new Paint();

        // The constructor already starts the recorder, so the output file is open before
        // startRecord is called.
        timeline.prepareOutputFile();

        frameDuration = timeline.getFrameWaitTime();
        totalDuration = timeline.getTotalDuration();

        FrameSize size = timeline.getResolution();
        float videoScale = timeline.getVideoScale();

        // The short side gets size.size and the long side is scaled. For example, size 720 with
        // scale 1.5 gives 1080x720, and scale 0.75 gives 720x960.
        if(videoScale > 1.0f){
            canvasWidth = (int) (size.size * videoScale);
            canvasHeight = size.size;
        }else {
            canvasWidth = size.size;
            canvasHeight = (int)(size.size / videoScale);
        }

        // Two bytes per pixel, matching the RGB_565 copies made of each rendered frame.
        frameBytes = new byte[canvasWidth * canvasHeight * 2];

        recorder = new FFmpegFrameRecorder(timeline.getSaveVideoPath(), canvasWidth, canvasHeight);
        if(timeline.getMusicPartCount() > 0) {
            noAudio = false;
        }
        recorder.setSampleRate(44100);
        // Converts the per-frame wait into frames per second; a wait of 40 gives 25 fps.
        recorder.setFrameRate(1000 / frameDuration);
        recorder.setExportQuality(timeline.getExportQuality());
        recorder.setVideoBitrate((double) size.bitRate);
        recorder.setVideoQuality(6.0);
        recorder.setAudioChannels(1);
        recorder.start();
    }

    @Override
    public void startRecord(final RecordListener listener) {
        this.listener = listener;
        running = true;

        // Producer thread: renders every frame and queues frame and audio messages, then a stop
        // message.
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    encodeFrames();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, "VideoCodeingThread");

        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();

        // Consumer thread: writes messages in queue order, so frames and audio reach the recorder
        // in the order the encoder produced them.
        commandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    try {
                        FrameMessage message = eventQueue.take();
                        if (message.type == MSG_STOP) {
                            // Runs on this thread after the last frame, so the recorder is stopped
                            // only once everything queued before it has been written.
                            refreshEffect();
                            return;
                        } else if (message.type == MSG_DATA) {
                            synchronized (message.data) {
                                recorder.recordImage(message.data);
                            }
                        } else if (message.type == MSG_AUDIO) {
                            // Same lock syncToTime holds while swapping the audio grabber, so
                            // audio is never read while the source is seeking or being replaced.
                            synchronized (recorder) {
                                recorder.recordAudio();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop keeps waiting until a stop message
                        // arrives.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
        commandThread.setPriority(Thread.MAX_PRIORITY);
        commandThread.start();
    }
    @Override
    public void cancel() {
        // The encoding loop exits at its next check. refreshEffect then sees running false and
        // deletes the partial output instead of calling listener.stop.
        this.running = false;
    }

    private void encodeFrames() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });
        }

        Answers.getInstance().logCustom(new CustomEvent("Share").putCustomAttribute("recorder thread", "iniData"));

        int frameCount = 0;
        long currentMills = 0;
        double timestamp = 0;

        // currentTime drives which picture part is shown and grows by frameDuration for every
        // frame, including frames skipped after an error.
        currentTime = 0;

        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        player = new FramePlayer(renderer, new FramePlayer.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter gpuImageFilter) {
                renderer.setFilter(gpuImageFilter);
            }
        });
        player.setExportMode(true);
        pixelBuffer.setRenderer(renderer);


        // The first part is sized before the loop. Because currentIndex starts at 0, a first frame
        // on part 0 needs no switch.
        PicPart headPicPart = timeline.getPicPart(0);
        int headFrameW = headPicPart.getThumbWidth();
        int headFrameHeight = headPicPart.getThumbHeight();

        if (timeline.getBackground() instanceof BlurBackgroundRes) {
            player.setBlurBackground(true);
        } else {
            player.setBlurBackground(false);
            if (timeline.getBackground() != null) {
                Bitmap bitmap = timeline.getBackground().getLocalImageBitmap();
                player.setBackgroundBitmap(bitmap);
            }
        }
        player.setVideoSize(headFrameW,headFrameHeight, canvasWidth, canvasHeight,0,
                headPicPart.getRotate(), headPicPart.isMirror(), headPicPart.isFlip());

        pixelBuffer.renderInBuffer();

        int imageCount = timeline.getTotalFrames();
        int currentIndex = 0;
        while (running) {
            // Stops after getTotalFrames frames even while running is still true.
            if (frameCount >= imageCount) {
                break;
            }
            // Lets the catch block tell whether this frame was already counted before the failure.
            int startFrame = frameCount;
            try {
                int picIndex = timeline.getPicPartIndexAt((long) currentTime);
                if(currentIndex != picIndex){
                    // Frees the thumbnail of the part being left so only the current part's image
                    // stays loaded.
                    if(currentIndex >= 0 && currentIndex < timeline.getPicPartCount()){
                        PicPart picPart = timeline.getPicPart(currentIndex);
                        picPart.clearThumbnail();
                    }

                    // The index counts as switched even if rendering the new part fails
                    currentIndex = picIndex;

                    PicPart nextPart = timeline.getPicPart(picIndex);
                    int nextFrameW = nextPart.getThumbWidth();
                    int nextFrameH = nextPart.getThumbHeight();
                    player.setVideoSize(nextFrameW,nextFrameH, canvasWidth, canvasHeight,0,
                            nextPart.getRotate(), nextPart.isMirror(), nextPart.isFlip());

                    pixelBuffer.renderInBuffer();
                }

                PicPart picPart = timeline.getPicPart(picIndex);
                byte[] picData = picPart.loadThumbnail();
                int dataWidth = picPart.getThumbWidth();
                int dataHeight = picPart.getThumbHeight();
                // Expects I420 layout: a full Y plane followed by quarter-size U and V planes. For
                // 4x4 that is 16+4+4 = 24 bytes, which is 4*4*3/2. Shorter data keeps the previous
                // YUV input.
                if(picData != null && picData.length >= (dataWidth * dataHeight * 3 / 2)) {
                    byte[][] yuvPlanes = new byte[3][];
                    int p0size = dataWidth * dataHeight;
                    int p1size = (int) (dataWidth * dataHeight / 4.0f);
                    yuvPlanes[0] = Arrays.copyOfRange(picData, 0, p0size);
                    yuvPlanes[1] = Arrays.copyOfRange(picData, p0size, p0size + p1size);
                    yuvPlanes[2] = Arrays.copyOfRange(picData, p0size + p1size, p0size + p1size * 2);

                    ByteBuffer y = ByteBuffer.wrap(yuvPlanes[0]);
                    ByteBuffer u = ByteBuffer.wrap(yuvPlanes[1]);
                    ByteBuffer v = ByteBuffer.wrap(yuvPlanes[2]);
                    player.setYuvData(new ByteBuffer[]{y, u, v}, dataWidth, dataWidth, dataHeight);
                }

                updateEffect();
                renderFrame();
                FrameMessage message = new FrameMessage();

                // Pixels are copied into this shared array, and each MSG_DATA message carries its
                // own copy of it, so a later frame cannot overwrite bytes still waiting for
                // recordImage.
                synchronized (frameBytes) {
                    ByteBuffer buffer = ByteBuffer.wrap(frameBytes);
                    // Converts the ARGB_8888 canvas to RGB_565 so it fits frameBytes at two bytes
                    // per pixel.
                    canvasBitmap.copy(Bitmap.Config.RGB_565, false).copyPixelsToBuffer(buffer);
                    message.type = MSG_DATA;
                    message.data = Arrays.copyOf(frameBytes, frameBytes.length);
                }

                // Blocks while the writer still holds an untaken message.
                eventQueue.put(message);

                frameCount++;
                timestamp += timeline.getFrameWaitTime();
                currentTime += frameDuration;
                if (!noAudio) {
                    // Audio is queued in batches. Every tenth frame, up to ten audio steps are
                    // synced and requested, stopping early once the total duration is reached.
                    if (frameCount % 10 == 0) {
                        for(int i = 0;i < 10;i++){
                            // currentMills/1000 is the audio position passed to syncToTime and
                            // compared with getTotalDuration.
                            if(currentMills / 1000 < timeline.getTotalDuration()) {
                                syncToTime(currentMills / 1000);
                                currentMills += frameInterval * 1000;
                                // A null clip means no music covers this time, so nothing is
                                // recorded for this step.
                                if (currentClip != null) {
                                    message = new FrameMessage();
                                    message.type = MSG_AUDIO;
                                    try {
                                        eventQueue.put(message);
                                    } catch (InterruptedException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            }else{
                                break;
                            }
                        }
                    }
                }

                if (listener != null) {
                    final int progressCount = frameCount;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is in thousandths: frame 50 of 200 gives Math.round(0.25 *
                            // 1000) = 250.
                            listener.codingProgress(Math.round((float) progressCount / imageCount * 1000));
                        }
                    });
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // If the failure came before frameCount++, the frame is skipped by advancing count
                // and time. Without this, the same failing frame would be retried forever.
                if (frameCount == startFrame) {
                    frameCount++;
                    currentTime += frameDuration;
                }
            }
        }
        // Queues any audio still missing after the video frames, up to the full duration, even
        // after cancel.
        if (!noAudio) {
            while (currentMills / 1000 < timeline.getTotalDuration()) {
                syncToTime(currentMills / 1000);
                // Falls back to frameDuration when no audio frame length is known, so currentMills
                // still grows and the loop ends.
                currentMills += (frameInterval > 0 ? frameInterval : frameDuration) * 1000;
                if (currentClip != null) {
                    FrameMessage message = new FrameMessage();
                    message.type = MSG_AUDIO;
                    try {
                        eventQueue.put(message);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

        releasePixelBuffer();
        releaseRenderer();

        // The stop message goes last, after every frame and audio message, so the writer closes
        // the recorder only after writing all of them.
        FrameMessage m = new FrameMessage();
        m.type = MSG_STOP;
        try {
            eventQueue.put(m);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Selects the audio clip playing at currentTime and seeks its source there, only when the clip
     * changes. In unlocked mode it searches the music parts' subparts. In locked mode it loops the
     * first music part's audio part. If nothing matches, currentClip is cleared.
     */
    public void syncToTime(long currentTime) {
        if (timeline.getMusicParts() == null) {
            return;
        }

        currentTime = Math.round(currentTime);

        boolean findClip = false;
        if (!timeline.isLocked()) {
            for (MusicPart part : timeline.getMusicParts()) {
                if (part.contains(currentTime)) {
                    long timeInPart = currentTime - part.getStartTime();
                    long partStartTime = 0;
                    // partStartTime holds the running end time of the subparts so far. With
                    // durations 3000 and 2000 and timeInPart 4000, the first end (3000) is too
                    // early, the second (5000) matches, and offset = 4000 - (5000 - 2000) = 1000
                    // into that clip.
                    for (AudioPart subpart : part.getParts()) {

                        partStartTime += subpart.getDuration();

                        if (timeInPart <= partStartTime) {
                            if (currentClip != subpart) {

                                currentClip = subpart;
                                long startTime = currentClip.getStartTime();

                                long offset = Math.round(timeInPart - (partStartTime - currentClip.getDuration()));
                                startTime += offset;

                                AudioPlayer myAudioSource = currentClip.getAudioSource();
                                // Held while seeking and swapping the grabber so a concurrent
                                // recordAudio on the writing thread never reads a half-switched
                                // source.
                                synchronized (recorder) {
                                    myAudioSource.seekTo(startTime);
                                    recorder.setAudioGrabber(myAudioSource.getAudioGrabber());
                                }

                                double audioFrameCount = myAudioSource.getAudioFrameCount();
                                // A frame count of -1 means it is unknown; frameInterval then
                                // keeps its previous value.
                                if (audioFrameCount != -1) {
                                    frameInterval = myAudioSource.getDuration() / audioFrameCount;
                                }
                            }
                            findClip = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // Locked mode repeats one clip. With duration 3000 and currentTime 7500, the offset is
            // 7500 - 3000*2 = 1500 and baseTime becomes 6000.
            MusicPart part = timeline.getMusicPart(0);
            if (part != null) {
                AudioPart audioPart = part.getAudioPart();
                if (audioPart != currentClip) {
                    currentClip = audioPart;
                    double duration = currentClip.getDuration();
                    // Position inside the looped clip
                    int offset = (int) (currentTime - (long) duration * (int) (currentTime / duration));
                    long startTime = currentClip.getStartTime() + offset;
                    AudioPlayer myAudioSource = currentClip.getAudioSource();
                    synchronized (recorder) {
                        myAudioSource.seekTo(startTime);
                        recorder.setAudioGrabber(myAudioSource.getAudioGrabber());
                    }
                    baseTime = currentTime - offset;
                    if (myAudioSource.getAudioFrameCount() != -1) {
                        frameInterval = (double) myAudioSource.getDuration() / myAudioSource.getAudioFrameCount();
                    }
                }
                findClip = true;
            }

            // Rewinds shortly before the clip ends. With baseTime 6000 and duration 3000, a time
            // of 8900 gives 2900 > 2800, so the source seeks to the clip start and baseTime
            // becomes 8900.
            if (currentClip != null && currentTime - baseTime > currentClip.getDuration() - 200) {
                currentClip.getAudioSource().seekTo(currentClip.getStartTime());
                baseTime = currentTime;
            }

        }

        if (!findClip) {
            currentClip = null;
        }
    }

    /**
     * Lazily creates the ARGB_8888 target, then fills it from the GPU pixel buffer and draws
     * overlays on top.
     */
    private void renderFrame() {
        if(canvasBitmap == null || canvasBitmap.isRecycled()) {
            canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(canvasBitmap);
        }

        // Locked because the same bitmap is read when each frame is copied for the queue.
        synchronized (canvasBitmap) {
            IntBuffer buffer = pixelBuffer.renderInBuffer();
            canvasBitmap.copyPixelsFromBuffer(buffer);
            canvas = new Canvas(canvasBitmap);
            drawOverlays(canvas);
        }
    }

    /**
     * Called on the encoding thread after the loop, before the stop message is queued.
     */
    private void releaseRenderer() {
        if(renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }
        player.releaseFilters();
        player.release();
    }

    private void releasePixelBuffer() {
        if(pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }

    public static class FrameMessage{
        /**
         * Defaults to MSG_STOP, so a message whose type is never set ends the writing thread.
         */
        public int type = MSG_STOP;
        public byte[] data;
    }

    @Override
    public void refreshEffect() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        Answers.getInstance().logCustom(new CustomEvent("Share").putCustomAttribute("recorder thread", "finish"));


        List<VideoPlayerBase> sources = new ArrayList<>();
        for (final VideoPart part : timeline.getVideoParts()) {
            // Several video parts can share a source; indexOf keeps one entry per source so each
            // is rewound once.
            if (sources.indexOf(part.getSource()) < 0) {
                sources.add(part.getSource());
            }
        }

        for (VideoPlayerBase base : sources) {
            base.seekVideoFrame(0);
            base.seekAudioFrame(0);
        }

        if(timeline.getMusicPartCount() > 0) {
            for (MusicPart part : timeline.getMusicParts()) {
                if (part.getParts() != null && part.getParts().size() > 0) {
                    AudioPlayer source = part.getParts().get(0).getAudioSource();
                    source.seekTo(0L);
                }
            }
        }
        // running is false only after cancel, so the partial file is removed instead of reporting
        // completion.
        if (!running) {
            String path = timeline.getSaveVideoPath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (listener != null)
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.stop();
                    }
                });
        }
        running = false;
    }
}
