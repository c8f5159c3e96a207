/*
 * Plays a multi-clip video timeline with a background music mix, rendering each frame to a surface
 * texture or to listeners. A playback thread walks the clips in order, switching decoders at clip
 * boundaries and pacing frames against the wall clock. It can skip frames to catch up and services
 * seeks, transitions and pauses. A second thread follows the shared timeline position in
 * currentTime, picks the music piece that covers it, and pumps video and music audio samples into
 * an audio device. Listener callbacks are posted through a Handler to the thread that built the
 * engine. attachSurface must run first, because it sets the first clip, the source and the
 * threads, and sets ready, without which start, stop and reset do nothing.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.CodecBase;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.PlayerController;
import mobi.alriro.ffplayerlib.core.StillImagePlayer;
import mobi.alriro.ffplayerlib.core.TransitionOriginator;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.parts.AudioPart;
import mobi.alriro.ffplayerlib.parts.PartChangeListener;
import mobi.alriro.ffplayerlib.parts.VideoPart;

public class PlaybackEngine extends CodecBase {
    private VideoProject timeline;
    private PlaybackThread playThread;
    private DecodeThread decodeThread;
    private int width;
    private int height;
    private int frameStride;
    private VideoPart currentClip;
    /**
     * Clip before the current one, kept open while a head transition blends the two; null when no
     * transition partner is held.
     */
    private VideoPart nextClip;
    private VideoPlayerBase currentSource;
    private VideoDecoder textureSource;
    private AudioPart currentTrack;
    private PartChangeListener changeListener;
    private PlayerListener playerListener;
    private boolean paused;
    private boolean seeking;
    private boolean sourceSwitched;
    /**
     * Set by startTailCountdown; each rendered frame decrements tailCounter and playback stops
     * once the counter drops below zero.
     */
    private boolean tailCountdownActive;
    private int trackIndex;
    private int sourceFlags;
    private float speed;
    private double elapsedBeforeClip;
    /**
     * Milliseconds per frame of the current clip; also rounded into the inherited position field,
     * which serves as the per-frame sleep.
     */
    private double frameDuration;
    /**
     * Timeline time in milliseconds, computed as frame index times frameDuration plus
     * elapsedBeforeClip. The decode thread reads it to choose music.
     */
    private double currentTime;
    private int tailCounter;
    private int seekTarget;
    /**
     * Raised by seeks, clip changes and start, and sourceSwitched is raised by every source
     * change; the decode thread then re-seeks the music track to currentTime and clears both.
     */
    private boolean trackPending;
    private boolean yuvMode = true;
    private byte[][] yuvPlanes;
    private byte[] pixelBytes;
    private Bitmap frameBitmap;
    private ByteBuffer yuvBuffer;
    private SurfaceTexture surfaceTexture;
    private int textureName;
    private List<FrameListener> frameListeners;
    /**
     * Seeks queued while paused, newest at the head; the play loop uses only the head and drops
     * the rest.
     */
    private Deque<Integer> pendingSeeks;
    private boolean ready = false;
    private boolean frameSyncEnabled = true;
    private boolean pauseOnSeek = false;
    /**
     * The no-argument Handler binds to the creating thread's Looper, so every posted listener
     * callback runs there.
     */
    private Handler handler = new Handler();

    public PlaybackEngine(VideoProject project, List<FrameListener> listeners) {
        timeline = project;
        frameListeners = listeners;
        pendingSeeks = new LinkedList<>();
    }

    /**
     * Does nothing when the timeline has no first clip. setSurface must precede resetThreads,
     * since resetThreads dereferences currentSource to name the thread and size the audio device.
     */
    public void attachSurface(int texNameId, SurfaceTexture texture) {
        currentClip = timeline.getVideoPart(0);
        if (currentClip != null) {
            setSurface(texNameId, texture);
            resetThreads();
            ready = true;
            if (getEnabled()) {
                start();
            }
        }
    }

    public void setSurface(int texNameId, SurfaceTexture texture) {
        textureName = texNameId;
        surfaceTexture = texture;
        if (currentClip != null) {
            replaceSource(currentClip.getSource());
        }
    }

    /**
     * Swaps in the current clip's source on a new texture. It releases the previous decoder's
     * codec, sizes the YUV planes, and re-seeks to the current frame through setType. Listeners
     * are then told a frame is ready.
     */
    public void openClip(int texNameId, SurfaceTexture texture) {
        textureName = texNameId;
        surfaceTexture = texture;
        if (currentClip != null) {
            VideoPlayerBase prevSource = currentSource;
            if (prevSource != null && (prevSource instanceof VideoDecoder)) {
                ((VideoDecoder) prevSource).releaseCodec();
            }
            currentSource = currentClip.getSource();
            if (currentSource instanceof VideoDecoder) {
                textureSource = (VideoDecoder) currentSource;
                ((VideoDecoder) currentSource).startDecoder(texture, texNameId);
            }
            width = currentSource.getWidth();
            height = currentSource.getHeight();
            frameStride = currentSource.getCurrentWidth();
            yuvPlanes = new byte[3][];
            // Planes are I420-sized: with stride 640 and height 360, Y takes 230400 bytes and U
            // and V take 57600 each.
            int ySize = frameStride * height;
            yuvPlanes[0] = new byte[ySize];
            int uvSize = Math.round(ySize / 4.0F);
            yuvPlanes[1] = new byte[uvSize];
            yuvPlanes[2] = new byte[uvSize];
            sourceSwitched = true;
            setType(type);
            for (FrameListener listener : frameListeners) {
                listener.onFrameAvailable();
            }
        }
    }

    /**
     * Seeks the old source to frame 0 before switching, then sets up the new source without
     * starting a decoder on it.
     */
    private void loadSource(VideoPlayerBase source) {
        seekFrameNoSync(0);
        currentSource = source;
        setType(0);
        width = currentSource.getWidth();
        height = currentSource.getHeight();
        frameStride = currentSource.getCurrentWidth();
        yuvPlanes = new byte[3][];
        int ySize = frameStride * height;
        yuvPlanes[0] = new byte[ySize];
        int uvSize = Math.round(ySize / 4.0F);
        yuvPlanes[1] = new byte[uvSize];
        yuvPlanes[2] = new byte[uvSize];
        sourceSwitched = true;
    }

    /**
     * Releases the outgoing source unless the project keeps audio and a transition partner is
     * held; in that case it stays open for the blend. The new source is then started on the stored
     * surface and the buffers are resized.
     */
    private synchronized void replaceSource(VideoPlayerBase source) {
        if (currentSource != null) {
            if (!timeline.isKeepAudio()) {
                if (currentSource instanceof VideoDecoder) {
                    ((VideoDecoder) currentSource).releaseCodec();
                } else if (currentSource instanceof StillImagePlayer) {
                    currentSource.release();
                }
                seekFrameNoSync(0);
            } else if (nextClip == null) {
                if (currentSource instanceof VideoDecoder) {
                    ((VideoDecoder) currentSource).releaseCodec();
                } else if (currentSource instanceof StillImagePlayer) {
                    currentSource.release();
                }
                seekFrameNoSync(0);
            }
        }
        currentSource = source;
        if (currentSource instanceof VideoDecoder) {
            textureSource = (VideoDecoder) currentSource;
            ((VideoDecoder) currentSource).startDecoder(surfaceTexture, textureName);
        }
        setType(0);
        width = currentSource.getWidth();
        height = currentSource.getHeight();
        frameStride = currentSource.getCurrentWidth();
        yuvPlanes = new byte[3][];
        int ySize = frameStride * height;
        yuvPlanes[0] = new byte[ySize];
        int uvSize = Math.round(ySize / 4.0F);
        yuvPlanes[1] = new byte[uvSize];
        yuvPlanes[2] = new byte[uvSize];
        sourceSwitched = true;
    }

    /**
     * Skips releasing the held clip's codec when it shares the current source, because that would
     * stop the decoder still in use.
     */
    private void clearNextClip() {
        if (nextClip != null) {
            VideoPlayerBase src = nextClip.getSource();
            if (currentSource != src && (src instanceof VideoDecoder)) {
                ((VideoDecoder) src).releaseCodec();
            }
        }
        nextClip = null;
    }

    private void refreshClipSpeed() {
        frameDuration = currentClip.getFrameWaitTime();
        speed = currentClip.getFrameRate();
        // Rounded frame time becomes the inherited sleep interval, e.g. 33.3 ms per frame gives
        // 33.
        position = Math.round(frameDuration);
    }

    /**
     * Runs a head transition on entry to a clip. Elapsed clip time is frame index times frame
     * wait; e.g. frame 10 at 40 ms is 400 ms. Below the transition duration, the outgoing clip's
     * frame is decoded and the effect is seeked to that time. With no partner held, it seeks back
     * about 100 ms into the previous clip and returns true. Past the duration, the transition is
     * handed to the controller and the partner is released.
     */
    private boolean checkTransition() {
        TransitionOriginator transition = currentClip.getHeadTransition();
        PlayerController effectController = changeListener instanceof PlayerController ? (PlayerController) changeListener : null;
        long waitTime = Math.round(type * currentClip.getFrameWaitTime());
        if (transition != null) {
            if (waitTime < transition.getDuration()) {
                if (nextClip == null) {
                    seekToTime((long) (currentTime - waitTime - 100.0d));
                    return true;
                }
                VideoPlayerBase src = nextClip.getSource();
                if (src instanceof VideoDecoder) {
                    ((VideoDecoder) src).decodeFrameAt(currentClip.getStartFrame() + type);
                }
                if (effectController != null) {
                    effectController.seekTo((long) (type * currentClip.getFrameWaitTime()));
                }
            } else if (nextClip != null) {
                if (effectController != null) {
                    effectController.setTransition(transition);
                }
                clearNextClip();
            }
        }
        return false;
    }

    /**
     * Stops any existing threads and builds new, unstarted ones; Thread objects cannot restart, so
     * start and startSeek call this first. The audio device is configured from the current
     * source's sample count with a second argument of 2.
     */
    private void resetThreads() {
        if (playThread != null) {
            playThread.stopRunning();
            playThread = null;
        }
        if (decodeThread != null) {
            decodeThread.stopRunning();
            decodeThread = null;
        }
        playThread = new PlaybackThread();
        playThread.setName(currentSource.getPath());
        playThread.setPriority(10);
        decodeThread = new DecodeThread();
        trackIndex = currentSource.getAudioSampleCount();
        if (sourceFlags == -1) {
            sourceFlags = currentSource.getAudioSampleRate();
        }
        decodeThread.configure(trackIndex, 2);
    }

    public VideoPart getCurrentClip() {
        return currentClip;
    }

    public int getPosition() {
        return type;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Returns false only for a null bitmap; otherwise it hands the same bitmap instance to every
     * listener.
     */
    private boolean dispatchBitmap(Bitmap bmp) {
        if (bmp == null) {
            return false;
        }
        if (frameListeners != null) {
            Iterator<FrameListener> it = frameListeners.iterator();
            while (it.hasNext()) {
                it.next().onBitmapFrame(bmp);
            }
        }
        return true;
    }

    /**
     * Wraps the plane arrays without copying and holds the plane array's lock while listeners read
     * them. It returns true even when nothing was dispatched.
     */
    private boolean dispatchPlanes(byte[][] planes) {
        ByteBuffer[] buffers;
        Iterator<FrameListener> iterator;
        if (!(frameListeners == null || planes == null || planes[0] == null || planes[1] == null || planes[2] == null)) {
            synchronized (planes) {
                buffers = new ByteBuffer[]{ByteBuffer.wrap(planes[0]), ByteBuffer.wrap(planes[1]), ByteBuffer.wrap(planes[2])};
                iterator = frameListeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onYuvFrame(buffers, frameStride, width, height);
                }
            }
        }
        return true;
    }

    /**
     * Hardware decoders render straight to the texture at the clip-relative frame and only signal
     * availability. Other sources fill either the YUV planes or a byte array that is copied into
     * an RGB_565 bitmap, which is recreated when it has been recycled.
     */
    private synchronized boolean renderSource(VideoPlayerBase source) {
        if ((source instanceof VideoDecoder)) {
            ((VideoDecoder) source).decodeFrameAt(currentClip.getStartFrame() + type);
            Iterator<FrameListener> it = frameListeners.iterator();
            while (it.hasNext()) {
                it.next().onFrameAvailable();
            }
        } else if (yuvMode) {
            if (!(yuvPlanes == null || yuvPlanes[0] == null || yuvPlanes[1] == null || yuvPlanes[2] == null)) {
                source.pushVideoFrame(yuvPlanes);
                return dispatchPlanes(yuvPlanes);
            }
        } else {
            if (pixelBytes != null) {
                source.pushVideoFrame(pixelBytes);
                yuvBuffer = ByteBuffer.wrap(pixelBytes);
            }
            if (frameBitmap != null) {
                synchronized (frameBitmap) {
                    if (frameBitmap.isRecycled()) {
                        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    }
                    frameBitmap.copyPixelsFromBuffer(yuvBuffer);
                    return dispatchBitmap(frameBitmap);
                }
            }
        }
        return true;
    }

    /**
     * Both this and seekFrameNoSync map the clip-relative frame to an absolute source frame by
     * adding the clip's start frame, and seek video and, if enabled, audio. They also reset the
     * pacing baseline so catch-up skipping does not count the seek as lag. The only difference is
     * the boolean passed to the decoder's seekToTime.
     */
    @Override
    public void setType(int type) {
        if (currentSource != null) {
            super.setType(type);
            int absFrame = type + currentClip.getStartFrame();
            if ((currentSource instanceof VideoDecoder)) {
                ((VideoDecoder) currentSource).seekToTime(absFrame, true);
            }
            currentSource.seekVideoFrame(absFrame);
            if (playThread != null) {
                playThread.startTime = System.currentTimeMillis();
                playThread.previousElapsed = 0.0d;
            }
            if (currentSource.isAudioEnabled()) {
                currentSource.seekAudioFrame(absFrame);
            }
        }
    }

    public void seekFrameNoSync(int type) {
        if (currentSource != null) {
            super.setType(type);
            int absFrame = type + currentClip.getStartFrame();
            if ((currentSource instanceof VideoDecoder)) {
                ((VideoDecoder) currentSource).seekToTime(absFrame, false);
            }
            currentSource.seekVideoFrame(absFrame);
            if (playThread != null) {
                playThread.startTime = System.currentTimeMillis();
                playThread.previousElapsed = 0.0d;
            }
            if (currentSource.isAudioEnabled()) {
                currentSource.seekAudioFrame(absFrame);
            }
        }
    }

    /**
     * When the play thread is already running, this resumes pacing from now and notifies the
     * listener. Otherwise it starts the thread, rebuilding it first if it has terminated.
     * trackPending makes the audio thread re-sync music, and leaving pause discards queued seeks.
     */
    @Override
    public void start() {
        if (ready) {
            super.start();
            PlaybackThread playbackThread = playThread;
            if (playbackThread != null && playbackThread.running) {
                playThread.startTime = System.currentTimeMillis();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.resumePlay();
                        }
                    }
                });
            } else {
                playbackThread = playThread;
                if (playbackThread != null && !playbackThread.isRunning()) {
                    if (playbackThread.getState() == Thread.State.TERMINATED) {
                        resetThreads();
                    }
                    try {
                        playThread.start();
                    } catch (IllegalThreadStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            trackPending = true;
            if (paused) {
                paused = false;
                Deque<Integer> deque = pendingSeeks;
                synchronized (deque) {
                    pendingSeeks.clear();
                }
            }
        }
    }

    @Override
    public void stop() {
        if (ready) {
            super.stop();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.pause();
                    }
                }
            });
        }
    }

    @Override
    public void reset() {
        if (ready) {
            super.reset();
            playThread.stopRunning();
            decodeThread.stopRunning();
            VideoPlayerBase videoPlayerBase = currentSource;
            if (videoPlayerBase != null) {
                videoPlayerBase.reset();
            }
        }
    }

    /**
     * The percent argument is per mille: with 3000 total frames, 500 seeks to frame 1500.
     */
    public void seekByPercent(int percent) {
        VideoProject videoProject = timeline;
        if (videoProject != null && playThread != null) {
            startSeek((int) (videoProject.getTotalFrames() * (percent / 1000.0f)));
        }
    }

    public void seekToTime(long timeMs) {
        VideoProject project = timeline;
        startSeek(project.getFrameIndexAt(timeMs));
    }

    /**
     * Only records the target; the play loop does the actual seek on its next pass through
     * seekFrame, restarting a stopped play thread first.
     */
    public void startSeek(int frame) {
        if (timeline != null && playThread != null) {
            if (!playThread.running) {
                resetThreads();
                playThread.start();
            }
            seekTarget = frame;
            seeking = true;
        }
    }

    /**
     * Pauses playback once and queues the target for the paused play loop, which services only the
     * most recent request.
     */
    public void queueSeekPercent(int percent) {
        if (!paused) {
            paused = true;
            stop();
        }
        int frame = (int) (timeline.getTotalFrames() * (percent / 1000.0f));
        Deque<Integer> deque = pendingSeeks;
        synchronized (deque) {
            pendingSeeks.addFirst(Integer.valueOf(frame));
        }
    }

    public void queueSeekFrame(int frame) {
        if (!paused) {
            paused = true;
            stop();
        }
        Deque<Integer> deque = pendingSeeks;
        synchronized (deque) {
            pendingSeeks.addFirst(Integer.valueOf(frame));
        }
    }

    /**
     * Rewinds to the start, then lets six more frames render before stopping: the counter goes 5
     * down to -1.
     */
    public void startTailCountdown() {
        seekByPercent(0);
        tailCounter = 5;
        tailCountdownActive = true;
    }

    public String getDurationText() {
        VideoProject videoProject = timeline;
        return videoProject.formatTime((double) videoProject.getTotalDuration());
    }

    public VideoPlayerBase getCurrentSource() {
        return currentSource;
    }

    public int getSourceWidth() {
        VideoPlayerBase videoPlayerBase = currentSource;
        return videoPlayerBase != null ? videoPlayerBase.getWidth() : 0;
    }

    public int getSourceHeight() {
        VideoPlayerBase videoPlayerBase = currentSource;
        return videoPlayerBase != null ? videoPlayerBase.getHeight() : 0;
    }

    public void setChangeListener(PartChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Recycles the frame bitmap unless already recycled, then drops every frame buffer; rendering
     * YUV afterwards is skipped until a source reallocates the planes.
     */
    public void releaseBuffers() {
        if (!(frameBitmap == null || frameBitmap.isRecycled())) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        pixelBytes = null;
        yuvPlanes = null;
        yuvBuffer = null;
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setPauseOnSeek(boolean flag) {
        pauseOnSeek = flag;
    }

    /**
     * Base for both workers. The run method marks the thread running only if no stop was requested
     * before it began. stopRunning clears the flag under the same lock, so a stop that arrives
     * first is not overwritten.
     */
    private class StoppableThread extends Thread {
        protected boolean running = false;
        private boolean stopRequested = false;

        protected void pauseFor(long millis) {
            if (millis > 0) {
                try {
                    sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            super.run();
            synchronized (this) {
                if (!stopRequested) {
                    running = true;
                }
            }
        }

        public boolean isRunning() {
            return running;
        }

        public void stopRunning() {
            synchronized (this) {
                stopRequested = true;
                running = false;
            }
        }
    }

    private class PlaybackThread extends StoppableThread {
        /**
         * Wall-clock time at which the current pacing baseline began.
         */
        private long startTime = 0;
        /**
         * Milliseconds of playback that the frames rendered since startTime account for.
         */
        private double previousElapsed = 0.0d;

        private PlaybackThread() {
            super();
        }

        /**
         * Main playback loop. For each clip it switches source or re-seeks, announces the clip
         * change, then renders frames until the clip's frame length is reached. Each frame is
         * paced by the frame interval and corrected by drift. While paused with frame sync on, the
         * inner loop keeps running past the clip end to service queued seeks. After the last clip
         * it notifies stop and ends the audio thread's loop.
         */
        @Override
        public void run() {
            android.os.Process.setThreadPriority(-8);
            super.run();
            if (timeline != null && running) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.start();
                        }
                    }
                });
                // The audio thread is started lazily by the play thread; a second start would
                // throw, which is caught and printed.
                if (decodeThread != null && !decodeThread.isRunning()) {
                    try {
                        decodeThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                type = 0;
                int track = 0;
                while (running && track < timeline.getVideoPartCount()) {
                    VideoPart prevClip = currentClip;
                    // checkTransition steps back by two, and the outer increment then adds one, so
                    // at clip 0 the index reaches -1 and is clamped here.
                    if (track < 0) {
                        track = 0;
                    }
                    currentClip = timeline.getVideoPart(track);
                    if (track > 0) {
                        VideoPart part = timeline.getVideoPart(track - 1);
                        // On entering a clip with a head transition, the previous clip is held as
                        // partner and the controller gets that clip's tail transition.
                        if (currentClip.getHeadTransition() != null && nextClip == null) {
                            nextClip = part;
                            TransitionOriginator originator = part.getTailTransition();
                            if (originator != null && (changeListener instanceof PlayerController)) {
                                ((PlayerController) changeListener).setTransitionWithParams(originator, nextClip);
                            }
                        }
                    }
                    if (currentSource != currentClip.getSource()) {
                        replaceSource(currentClip.getSource());
                    } else {
                        // Same source for consecutive clips: if the previous end frame and the new
                        // start frame are within 5 frames, e.g. 300 and 303, decoding continues
                        // with only the counter and pacing reset. A larger gap forces a real seek.
                        if (Math.abs(prevClip.getEndFrame() - currentClip.getStartFrame()) > 5) {
                            setType(0);
                        } else {
                            PlaybackEngine.super.setType(0);
                            if (playThread != null) {
                                playThread.startTime = System.currentTimeMillis();
                                playThread.previousElapsed = 0.0d;
                            }
                        }
                        trackPending = true;
                    }
                    refreshClipSpeed();
                    if (changeListener != null) {
                        VideoPart part = track != 0 ? timeline.getVideoPart(track - 1) : null;
                        changeListener.onChange(part, currentClip);
                    }
                    startTime = System.currentTimeMillis();
                    type = 0;
                    // Runs while frames remain in the clip, or regardless of that while frame sync
                    // is on and the engine is paused.
                    while ((running && type < currentClip.getFrameLength()) || (frameSyncEnabled && paused)) {
                        if (frameSyncEnabled && paused) {
                            int queued = 0;
                            boolean hasQueued = false;
                            Deque<Integer> deque = pendingSeeks;
                            synchronized (deque) {
                                if (!pendingSeeks.isEmpty()) {
                                    // removeFirst takes the newest request, because queued seeks
                                    // are added at the head.
                                    queued = pendingSeeks.removeFirst();
                                    if (!pendingSeeks.isEmpty()) {
                                        pendingSeeks.clear();
                                    }
                                    hasQueued = true;
                                }
                            }
                            if (hasQueued) {
                                seeking = true;
                                seekTarget = queued;
                                int acc = 0;
                                elapsedBeforeClip = 0.0d;
                                // Offsets accumulate the frame lengths of earlier clips, so the
                                // remainder is the clip-relative frame. E.g. clips of 100 and 200
                                // frames with target 150 give clip 1, frame 50. The last clip's
                                // length is never added, and if no clip matches, the raw target is
                                // used.
                                int idx = 0;
                                int localFrame;
                                // Find the clip that contains the queued frame
                                while (true) {
                                    if (idx >= timeline.getVideoPartCount()) {
                                        localFrame = queued;
                                        break;
                                    }
                                    VideoPart refClip = timeline.getVideoPart(idx);
                                    localFrame = queued - acc;
                                    if (!refClip.containsFrame((long) (refClip.getStartFrame() + localFrame))) {
                                        if (idx != timeline.getVideoPartCount() - 1) {
                                            acc += refClip.getFrameLength();
                                            elapsedBeforeClip += refClip.getDuration();
                                        }
                                        idx++;
                                        continue;
                                    }
                                    currentClip = refClip;
                                    releasePrevious();
                                    if (currentSource != currentClip.getSource()) {
                                        replaceSource(currentClip.getSource());
                                        loadSource(currentClip.getSource());
                                    }
                                    refreshClipSpeed();
                                    if (changeListener != null) {
                                        VideoPart previous;
                                        if (idx != 0) {
                                            previous = timeline.getVideoPart(idx - 1);
                                        } else {
                                            previous = null;
                                        }
                                        changeListener.onChange(previous, currentClip);
                                    }
                                    track = idx;
                                    break;
                                }
                                if (!running) {
                                    return;
                                }
                                currentSource.seekVideoFrame(currentClip.getStartFrame() + localFrame);
                                type = localFrame;
                                // E.g. frame 25 at 40 ms per frame after 5000 ms of earlier clips
                                // gives a timeline time of 6000 ms.
                                currentTime = type * frameDuration + elapsedBeforeClip;
                                if (!(yuvPlanes == null || yuvPlanes[0] == null || yuvPlanes[1] == null || yuvPlanes[2] == null)) {
                                    currentSource.pushVideoFrame(yuvPlanes);
                                    dispatchPlanes(yuvPlanes);
                                }
                                if (playerListener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            double cp = currentTime;
                                            if (cp <= timeline.getTotalDuration()) {
                                                String timeStr = timeline.formatTime(cp);
                                                playerListener.playTime(Math.round(cp), timeStr);
                                            }
                                        }
                                    });
                                }
                            }
                            // Paused and sync-enabled: sleeps one frame interval per pass instead
                            // of rendering.
                            pauseFor(position);
                        } else if (!PlaybackEngine.this.running) {
                            pauseFor(position);
                            startTime = System.currentTimeMillis();
                            previousElapsed = 0.0d;
                        } else if (seeking) {
                            track = seekFrame();
                        } else {
                            if (!running) {
                                return;
                            }
                            long begin = System.currentTimeMillis();
                            if (!PlaybackEngine.this.running) {
                                continue;
                            }
                            // A true result means a seek back into the previous clip was issued;
                            // leaving the clip loop lets the seeking branch handle it.
                            if (checkTransition()) {
                                track -= 2;
                                break;
                            }
                            if (currentClip != null && currentClip.hasAnimBuilder()) {
                                currentClip.updateAnimation((long) (type * frameDuration));
                                if (playerListener != null) {
                                    playerListener.updatePartAnims(currentClip);
                                }
                            }
                            boolean framePushed = renderSource(currentSource);
                            currentTime = type * frameDuration + elapsedBeforeClip;
                            // With pauseOnSeek set, playback stops once when the clip frame lands
                            // between 6 and 12, and the flag is then cleared.
                            if (6 <= type && type <= 12 && pauseOnSeek) {
                                pauseOnSeek = false;
                                stop();
                            }
                            if (framePushed) {
                                final double partTime = type * frameDuration;
                                final int partIndex = track;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Progress is skipped while a seek is pending, so stale
                                        // positions are not reported. playProgress is per mille of
                                        // the total duration.
                                        if (!seeking && playerListener != null) {
                                            double cp = currentTime;
                                            playerListener.playTimeInPart(partIndex, partTime);
                                            playerListener.playProgress((int) (cp / timeline.getTotalDuration() * 1000.0d));
                                            String timeStr = timeline.formatTime(cp);
                                            playerListener.playTime(Math.round(cp), timeStr);
                                        }
                                    }
                                });
                                type++;
                                previousElapsed += frameDuration;
                                // Remaining budget for this frame is the interval minus render
                                // time: an interval of 33 with 10 ms of work leaves 23.
                                long delay = begin + (position - System.currentTimeMillis());
                                if (delay < 0) {
                                    delay = 0;
                                }
                                // Difference between real elapsed time and the time the played frames account for
                                long lag = System.currentTimeMillis() - startTime - (long) previousElapsed;
                                // Lag up to one frame is taken off the sleep. Larger lag skips
                                // frames instead: with 40 ms frames and 95 ms lag, round(2.375)
                                // gives 2 decoded-and-discarded frames and no sleep. When ahead,
                                // the sleep grows by the excess.
                                if (lag > 0 && lag <= frameDuration) {
                                    delay -= lag;
                                    if (delay < 0) {
                                        delay = 0;
                                    }
                                } else if (lag > frameDuration) {
                                    System.currentTimeMillis();
                                    // Skip frames to catch up when more than one frame behind
                                    int frameSkip = Math.round((float) (lag / frameDuration));
                                    for (int si = 0; si < frameSkip; si++) {
                                        currentSource.decodeNextFrame();
                                        previousElapsed += frameDuration;
                                        type++;
                                    }
                                    delay = 0;
                                } else if (lag < 0) {
                                    delay += Math.abs(lag);
                                }
                                if (delay != 0) {
                                    pauseFor(delay);
                                }
                            } else {
                                type++;
                                setType(type);
                            }
                            if (tailCountdownActive) {
                                tailCounter--;
                                if (tailCounter < 0) {
                                    tailCountdownActive = false;
                                    stop();
                                }
                            }
                        }
                    }
                    // Accumulated duration of finished clips anchors currentTime for the next
                    // clip.
                    elapsedBeforeClip = elapsedBeforeClip + currentClip.getDuration();
                    track++;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerListener != null) {
                            playerListener.stop();
                        }
                    }
                });
                running = false;
                if (decodeThread != null) {
                    decodeThread.running = false;
                }
            }
        }

        /**
         * Runs only with a partner held and a PlayerController listener: it hands over the
         * partner's tail transition, releases its codec unless it is the current source, and drops
         * the partner.
         */
        protected void releasePrevious() {
            if (nextClip != null && (changeListener instanceof PlayerController)) {
                PlayerController controller = (PlayerController) changeListener;
                if (controller != null) {
                    controller.setTransition(nextClip.getTailTransition());
                }
                VideoPlayerBase src = nextClip.getSource();
                if (currentSource != src && (src instanceof VideoDecoder)) {
                    ((VideoDecoder) src).releaseCodec();
                }
                nextClip = null;
            }
        }

        /**
         * Consumes seekTarget: it finds the clip holding that timeline frame, switches source or
         * rebinds the texture decoder, and seeks to the clip-relative frame. It returns the clip
         * index for the outer loop; if no clip matches, it returns 0 and seeks the current clip
         * with the raw target.
         */
        protected int seekFrame() {
            int track;
            seeking = false;
            trackPending = true;
            elapsedBeforeClip = 0.0d;
            int acc = 0;
            int idx = 0;
            while (true) {
                if (idx >= timeline.getVideoPartCount()) {
                    track = 0;
                    break;
                }
                VideoPart candidate = timeline.getVideoPart(idx);
                int offset = seekTarget - acc;
                if (!candidate.containsFrame((long) (candidate.getStartFrame() + offset))) {
                    acc += candidate.getFrameLength();
                    elapsedBeforeClip += candidate.getDuration();
                    idx++;
                } else {
                    currentClip = candidate;
                    releasePrevious();
                    VideoPlayerBase src = candidate.getSource();
                    if (currentSource != src) {
                        replaceSource(src);
                    } else if ((src instanceof VideoDecoder) && textureSource != src) {
                        if (textureSource != null) {
                            textureSource.releaseCodec();
                        }
                        textureSource = (VideoDecoder) currentSource;
                        ((VideoDecoder) currentSource).startDecoder(surfaceTexture, textureName);
                    }
                    seekTarget = offset;
                    if (changeListener != null) {
                        PartChangeListener partChangeListener = changeListener;
                        VideoPart part = idx != 0 ? timeline.getVideoPart(idx - 1) : null;
                        partChangeListener.onChange(part, currentClip);
                    }
                    track = idx;
                    break;
                }
            }
            setType(seekTarget);
            seekTarget = 0;
            currentTime = type * frameDuration + elapsedBeforeClip;
            pauseFor(position);
            return track;
        }
    }

    /**
     * Audio worker: it follows currentTime to choose which music track to mix, then drains PCM
     * frames from the video source's grabber, or from the music track when there is no grabber,
     * into the audio device.
     */
    private class DecodeThread extends StoppableThread {
        private AudioDevice decoder;
        /**
         * Timeline time at which the looped song last began, used to rewind it just before it runs
         * out.
         */
        private long lastRoundTime;
        private Queue<Buffer> bufferQueue;

        public DecodeThread() {
            super();
            bufferQueue = new LinkedList<>();
        }

        /**
         * Must run before start, since run writes samples to the device it creates.
         */
        public void configure(int streams, int count) {
            decoder = new AudioDevice(streams, count);
        }

        @Override
        public void run() {
            super.run();
            pauseFor(position);
            while (running) {
                if (!PlaybackEngine.this.running) {
                    pauseFor(position);
                    continue;
                }
                // Music lookup uses whole milliseconds of the play thread's current timeline time.
                long roundTime = Math.round(currentTime);
                if (currentSource != null) {
                    boolean hasActiveTrack = false;
                    if (!timeline.isLocked()) {
                        MusicPart activePart = null;
                        Iterator<MusicPart> iterator = timeline.getMusicParts().iterator();
                        while (iterator.hasNext()) {
                            MusicPart candidate = iterator.next();
                            if (candidate != null && candidate.contains(roundTime)) {
                                activePart = candidate;
                                break;
                            }
                        }
                        if (activePart != null) {
                            // Offset into the music part, matched against cumulative piece
                            // lengths. E.g. pieces of 4000 and 6000 ms with an offset of 7000 pick
                            // the second piece, seeked 3000 ms past its start.
                            long accum = roundTime - activePart.getStartTime();
                            long audioTotal = 0L;
                            synchronized (activePart.getParts()) {
                                for (AudioPart part : activePart.getParts()) {
                                    if (part == null) {
                                        continue;
                                    }
                                    audioTotal = (long) (audioTotal + part.getDuration());
                                    if (accum > audioTotal) {
                                        continue;
                                    }
                                    // Unchanged piece with no switch pending: only volume drift is
                                    // corrected, and stopAudio runs after the change.
                                    if (!sourceSwitched && !trackPending && currentTrack == part) {
                                        if (currentSource.getAudioVolume() != timeline.getVideoVolume()
                                                || currentTrack.getAudioSource().getVolume() != timeline.getMusicVolume()) {
                                            currentSource.setAudioVolume(timeline.getVideoVolume());
                                            currentTrack.getAudioSource().setVolume(timeline.getMusicVolume());
                                            currentSource.stopAudio();
                                        }
                                    } else {
                                        currentTrack = part;
                                        long seekPos = currentTrack.getStartTime() + Math.round(accum - (audioTotal - currentTrack.getDuration()));
                                        currentTrack.getAudioSource().seekTo(seekPos);
                                        currentSource.setAudioSource(currentTrack.getAudioSource());
                                        currentSource.setAudioVolume(timeline.getVideoVolume());
                                        currentTrack.getAudioSource().setVolume(timeline.getMusicVolume());
                                        currentSource.stopAudio();
                                        trackPending = false;
                                        sourceSwitched = false;
                                    }
                                    break;
                                }
                            }
                            hasActiveTrack = true;
                        }
                    } else {
                        // Locked timeline: the first music part's audio loops over the whole
                        // timeline.
                        MusicPart musicPart = timeline.getMusicPart(0);
                        if (musicPart != null) {
                            AudioPart clip = musicPart.getAudioPart();
                            if (clip != null) {
                                if (sourceSwitched || trackPending) {
                                    currentTrack = clip;
                                    double songDuration = currentTrack.getDuration();
                                    // Offset of the current time inside the looped song
                                    int seekOffset = (int) (roundTime - (long) songDuration * (int) (roundTime / songDuration));
                                    long startPos = currentTrack.getStartTime() + seekOffset;
                                    currentTrack.getAudioSource().seekTo(startPos);
                                    currentSource.setAudioSource(currentTrack.getAudioSource());
                                    currentSource.setAudioVolume(timeline.getVideoVolume());
                                    currentTrack.getAudioSource().setVolume(timeline.getMusicVolume());
                                    currentSource.stopAudio();
                                    trackPending = false;
                                    sourceSwitched = false;
                                    lastRoundTime = roundTime - seekOffset;
                                }
                                if (currentTrack != null
                                        && (currentSource.getAudioVolume() != timeline.getVideoVolume()
                                        || currentTrack.getAudioSource().getVolume() != timeline.getMusicVolume())) {
                                    currentSource.setAudioVolume(timeline.getVideoVolume());
                                    currentTrack.getAudioSource().setVolume(timeline.getMusicVolume());
                                    currentSource.stopAudio();
                                }
                                hasActiveTrack = true;
                            }
                            // Rewinds the song to its start once the time since the last loop
                            // start passes its length minus 200 ms; for a 10000 ms song that is
                            // 9800 ms.
                            if (currentTrack != null && roundTime - lastRoundTime > currentTrack.getDuration() - 200.0d) {
                                currentTrack.getAudioSource().seekTo(currentTrack.getStartTime());
                                lastRoundTime = roundTime;
                            }
                        }
                    }
                    // No music covers this time: the music source is detached and the last piece
                    // is reset to its start, so it plays from the top next time.
                    if (!hasActiveTrack) {
                        if (currentSource.getAudioSource() != null) {
                            currentSource.setAudioSource((AudioPlayer) null);
                            currentSource.setAudioVolume(timeline.getVideoVolume());
                            currentSource.stopAudio();
                        } else if (currentSource.getAudioVolume() != timeline.getVideoVolume()) {
                            currentSource.setAudioVolume(timeline.getVideoVolume());
                            currentSource.stopAudio();
                        }
                        if (currentTrack != null) {
                            AudioPlayer trackSource = currentTrack.getAudioSource();
                            trackSource.seekTo(currentTrack.getStartTime());
                            currentTrack = null;
                        }
                    }
                    try {
                        if (PlaybackEngine.this.running) {
                            // The clip's play speed is passed to the source through setAudioPan
                            // whenever the two differ, followed by stopAudio.
                            if (currentClip.getPlaySpeed() != currentSource.getAudioPan()) {
                                currentSource.setAudioPan(currentClip.getPlaySpeed());
                                currentSource.stopAudio();
                            }
                            byte[] audioSamples;
                            if (currentSource.getAudioGrabber() != null) {
                                // Reads 1024-size frames until the source returns null or its read
                                // position is 3, 1 or -1.
                                while (true) {
                                    audioSamples = currentSource.readAudioFrame(1024);
                                    if (audioSamples == null) {
                                        break;
                                    }
                                    decoder.writeSamples(audioSamples);
                                    int readIndex = currentSource.getAudioReadPosition();
                                    if (readIndex == 3 || readIndex == 1 || readIndex == -1) {
                                        break;
                                    }
                                }
                            } else if (currentTrack != null) {
                                AudioPlayer src = currentTrack.getAudioSource();
                                while (true) {
                                    audioSamples = src.readAudioFrame(1024);
                                    if (audioSamples == null) {
                                        break;
                                    }
                                    decoder.writeSamples(audioSamples);
                                    int readIndex = src.getAudioReadPosition();
                                    if (readIndex == 3 || readIndex == 1 || readIndex == -1) {
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Also releases the audio device, so a stopped decode thread cannot be reused;
         * resetThreads builds a new one.
         */
        @Override
        public void stopRunning() {
            super.stopRunning();
            AudioDevice audioDevice = decoder;
            if (audioDevice != null) {
                audioDevice.release();
            }
        }
    }
}
