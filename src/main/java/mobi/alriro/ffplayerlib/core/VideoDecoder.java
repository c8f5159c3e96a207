/*
 * Decodes the video track of the opened file with MediaCodec and renders frames onto a Surface
 * wrapped around a SurfaceTexture that the caller supplies. openVideo picks the track through
 * MediaExtractor, and startDecoder must run before decoding or seeking does any work. Each decode
 * step feeds one sample, then drainCodecBuffers polls the codec without waiting and collects free
 * input indices and decoded output indices into two queues, which feedInputBuffer and the render
 * calls consume. Seeks jump to the previous sync sample and, while playing, decode forward to the
 * target, rendering frames on the way; release frees the codec, surface, extractor and texture.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

public class VideoDecoder extends VideoPlayerBase {
    /**
     * Position of the last requested frame in frameDuration units (frame * frameDuration). Only
     * decodeFrameAt sets it, and starting or releasing the codec resets it to 0; the seek methods
     * compare it with their target.
     */
    protected double currentTimeSec;
    protected boolean endOfStream;

    protected int textureId;
    protected MediaFormat trackFormat;
    protected SurfaceTexture surfaceTexture;
    protected String mimeType;
    protected MediaCodec codec;
    /**
     * Track duration converted from microseconds, compared with currentTimeSec so decoding stops
     * near the end.
     */
    protected long durationMs;
    protected MediaExtractor extractor = new MediaExtractor();
    /**
     * Incremented on every openVideo, so each instance logs which opening it belongs to.
     */
    private static int sessionCounter;
    private int sessionId;

    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private Surface decoderSurface;

    /**
     * Info for each decoded output, indexed by the codec's output buffer index and filled by
     * drainCodecBuffers.
     */
    private MediaCodec.BufferInfo[] outputBufferInfos;
    /**
     * Input buffer indices the codec has handed out that hold no sample yet; only
     * drainCodecBuffers adds to this queue, so feeding succeeds only after a drain.
     */
    protected Queue<Integer> freeInputIndices;
    /**
     * Decoded output indices in arrival order, waiting to be rendered with releaseOutputBuffer.
     */
    protected Queue<Integer> decodedOutputIndices;

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public void openVideo(String uri) {
        sessionCounter++;
        sessionId = sessionCounter;
        super.openVideo(uri);
        selectVideoTrack();
    }

    /**
     * Replaces the extractor with a fresh one on path and selects the first track whose MIME type
     * contains video/. If none matches, no track is selected and trackFormat and mimeType keep the
     * last track's values; failures are only printed.
     */
    private void selectVideoTrack() {
        try {
            if (extractor != null) {
                extractor.release();
            }
            extractor = new MediaExtractor();
            extractor.setDataSource(path);

            int sourceTrackCount = extractor.getTrackCount();

            for (int i = 0; i < sourceTrackCount; i++) {
                extractor.unselectTrack(i);
            }

            for (int i = 0; i < sourceTrackCount; i++) {
                trackFormat = extractor.getTrackFormat(i);
                mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.contains("video/")) {
                    extractor.selectTrack(i);
                    // KEY_DURATION is in microseconds, so 5000000 becomes 5000.
                    durationMs = trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also returns true when surfaceTexture is null, in which case no codec is created; if
     * creating or configuring the codec fails, the half-built codec is released and false is
     * returned.
     */
    public synchronized boolean startDecoder(SurfaceTexture surfaceTexture, int textureID) {
        boolean success = true;
        releaseCodec();
        currentTimeSec = 0;

        this.surfaceTexture = surfaceTexture;
        this.textureId = textureID;

        if (surfaceTexture != null) {
            Log.i("MyData", " createDecoderByType textureID: " + textureID + " name " + path);
            try {
                codec = MediaCodec.createDecoderByType(mimeType);
                Surface surface = new Surface(surfaceTexture);
                decoderSurface = surface;
                codec.configure(trackFormat, surface, null, 0);
                codec.start();
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
                // The ArrayDeque sizes are only initial capacities; both queues grow as needed.
                outputBufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];
                freeInputIndices = new ArrayDeque<>(outputBuffers.length);
                decodedOutputIndices = new ArrayDeque<>(inputBuffers.length);
            } catch (Exception ex) {
                ex.printStackTrace();
                releaseCodec();
                success = false;
            }
            endOfStream = false;
        }
        return success;
    }

    /**
     * stop and release are tried separately, so a failing stop still releases the codec; the
     * extractor is kept, so startDecoder can be called again.
     */
    public void releaseCodec() {
        currentTimeSec = 0;

        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                codec.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        codec = null;
        if (decoderSurface != null) {
            decoderSurface.release();
            decoderSurface = null;
        }
    }

    /**
     * pts is in microseconds, so frame 30 with frameDuration 33.3 gives 999000. When playing,
     * samples are decoded and rendered until the sample time passes pts. Returns true when
     * currentTimeSec is more than five frame durations from the target: currentTimeSec 0, frame 10
     * and frameDuration 40 give 400 > 200.
     */
    public boolean seekToTime(int frame, boolean isPlaying) {
        try {
            if (extractor != null && frame < getFrameCount()) {
                long pts = Math.round(frame * frameDuration * 1000);
                long st = System.currentTimeMillis();
                extractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                endOfStream = false;
                if (codec != null && isPlaying) {
                    int timeout = 0;
                    int frames = 0;
                    // Drain any queued frames first
                    flushPendingFrames();
                    // Advance the extractor to the desired frame
                    if (extractor != null) {

                        // getSampleTime returns -1 once the samples run out, which still passes
                        // this test, so the loop then ends only through the timeout or frame
                        // limits below.
                        while (extractor.getSampleTime() <= pts) {

                            synchronized (extractor) {
                                if (extractor != null && codec != null) {

                                    if (feedInputBuffer(extractor, extractor.getSampleTime(), extractor.getSampleFlags())) {
                                        extractor.advance();
                                    }
                                } else {
                                    break;
                                }
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                dequeueOutputInfo(info);
                                // A fresh BufferInfo keeps size 0 when no decoded output was
                                // waiting; 300 such rounds in a row end the seek.
                                if (info == null || info.size == 0) {
                                    timeout++;
                                    if (timeout > 300)
                                        break;
                                    continue;
                                }
                                timeout = 0;
                                drainCodecBuffers();
                                if (!decodedOutputIndices.isEmpty()) {
                                    try {
                                        int index = decodedOutputIndices.remove();
                                        // Passing true renders the frame to the surface, so
                                        // intermediate frames are drawn while catching up.
                                        codec.releaseOutputBuffer(index, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                frames++;
                                // Bounds the catch-up to 600 rounds that produced output.
                                if (frames > 600)
                                    break;
                            }
                        }
                    }

                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        double currentFrameTime = frame * frameDuration;
        return Math.abs(currentTimeSec - currentFrameTime) > 5 * frameDuration;
    }

    public interface FrameRenderedListener {
        void onFrameRendered();
    }

    /**
     * Works like seekToTime but calls listener after every round that found decoded output,
     * whether or not a frame was rendered. Only IllegalStateException is caught here, so other
     * runtime exceptions reach the caller.
     */
    public boolean seekToTimeWithListener(int frame, boolean isPlaying, final FrameRenderedListener listener) {
        try {
            if (extractor != null && frame < getFrameCount()) {
                long pts = Math.round(frame * frameDuration * 1000);
                extractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                endOfStream = false;
                if (codec != null && isPlaying) {
                    int timeout = 0;
                    int frames = 0;
                    // Drain any queued frames first
                    flushPendingFrames();
                    // Advance the extractor to the desired frame
                    if (extractor != null) {

                        while (extractor.getSampleTime() <= pts) {
                            synchronized (extractor) {
                                if (extractor != null && codec != null) {
                                    if (feedInputBuffer(extractor, extractor.getSampleTime(), extractor.getSampleFlags())) {
                                        extractor.advance();
                                    }
                                } else {
                                    break;
                                }
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                dequeueOutputInfo(info);
                                if (info == null || info.size == 0) {
                                    timeout++;
                                    if (timeout > 300)
                                        break;
                                    continue;
                                }
                                timeout = 0;
                                drainCodecBuffers();
                                if (!decodedOutputIndices.isEmpty()) {
                                    int index = decodedOutputIndices.remove();
                                    codec.releaseOutputBuffer(index, true);
                                }

                                if (listener != null) {
                                    listener.onFrameRendered();
                                }
                                frames++;
                                if (frames > 600)
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        double currentFrameTime = frame * frameDuration;
        return Math.abs(currentTimeSec - currentFrameTime) > 5 * frameDuration;
    }

    @Override
    public synchronized void decodeNextFrame() {
        try {
            if (extractor == null) {
                return;
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            if (!endOfStream && extractor != null && feedInputBuffer(extractor, extractor.getSampleTime(), extractor.getSampleFlags())) {
                extractor.advance();
                dequeueOutputInfo(info);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Feeds one sample if a free input buffer exists, drains the codec, then renders at most the
     * oldest decoded frame; the codec is locked before the extractor.
     */
    public void flushPendingFrames() {
        if (extractor != null && codec != null) {
            synchronized (codec) {
                if (extractor != null) {
                    synchronized (extractor) {
                        if (feedInputBuffer(extractor, extractor.getSampleTime(), extractor.getSampleFlags())) {
                            extractor.advance();
                        }
                    }
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                dequeueOutputInfo(info);

                drainCodecBuffers();
                if (!decodedOutputIndices.isEmpty()) {
                    int index = decodedOutputIndices.remove();
                    if (codec != null) {
                        codec.releaseOutputBuffer(index, true);
                    }
                }
            }
        }
    }

    /**
     * Returns the presentation time in milliseconds of the frame it rendered, so 1234000 us gives
     * 1234. Returns 0 when nothing was rendered, at end of stream, without a codec, or when the
     * target time is within 2 of durationMs, and -1 on an exception.
     */
    public synchronized long decodeFrameAt(int frame) {
        long ret = 0;
        if (endOfStream || extractor == null || codec == null) {
            return ret;
        }

        currentTimeSec = frame * frameDuration;

        if (currentTimeSec >= (durationMs - 2)) {
            return ret;
        }
        try {
            if (!endOfStream) {
                if (feedInputBuffer(extractor, extractor.getSampleTime(), extractor.getSampleFlags())) {
                    extractor.advance();
                }
                // Start by draining any pending output
                if (!endOfStream) {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    dequeueOutputInfo(info);
                    if (info != null && info.size != 0) {
                        drainCodecBuffers();
                        if (!decodedOutputIndices.isEmpty()) {
                            // The head removed here is the one whose info was peeked, since
                            // draining only appends unless the output buffers changed.
                            int index = decodedOutputIndices.remove();
                            codec.releaseOutputBuffer(index, true);
                            ret = info.presentationTimeUs / 1000;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ret = -1;
            Log.i("MyData", " catch " + sessionId + " path " + path);
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads from the extractor argument but checks this.extractor for null. A read of zero or
     * fewer bytes marks end of stream and puts the index back; true is returned even if
     * queueInputBuffer throws, and false when no free input buffer is queued.
     */
    public boolean feedInputBuffer(MediaExtractor extractor, long pts, int flags) {
        boolean ret = true;
        if (this.extractor == null || codec == null) {
            return false;
        }
        if (freeInputIndices == null) {
            return false;
        }

        synchronized (freeInputIndices) {
            if (!freeInputIndices.isEmpty()) {
                int index = freeInputIndices.remove();

                int size = extractor.readSampleData(inputBuffers[index], 0);
                if (size <= 0) {
                    endOfStream = true;
                    freeInputIndices.add(index);
                    ret = false;
                } else {
                    try {
                        codec.queueInputBuffer(index, 0, size, pts, flags);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Drains the codec, then copies the info of the oldest decoded output into info without
     * removing it; returns false and leaves info untouched when nothing is queued.
     */
    protected boolean dequeueOutputInfo(MediaCodec.BufferInfo info) {
        boolean ret = false;
        if (extractor == null || codec == null || decodedOutputIndices == null) {
            return ret;
        }
        drainCodecBuffers();
        if (decodedOutputIndices != null) {
            synchronized (decodedOutputIndices) {
                if (!decodedOutputIndices.isEmpty()) {
                    int index = decodedOutputIndices.peek();
                    MediaCodec.BufferInfo tmpInfo = outputBufferInfos[index];
                    info.set(tmpInfo.offset, tmpInfo.size, tmpInfo.presentationTimeUs, tmpInfo.flags);
                    ret = true;
                }
            }
        }

        return ret;

    }

    /**
     * Polls with a zero timeout, so it never blocks; every available input index goes to
     * freeInputIndices and every decoded output goes to decodedOutputIndices.
     */
    public void drainCodecBuffers() {
        if (extractor == null || codec == null) {
            return;
        }
        int index = MediaCodec.INFO_TRY_AGAIN_LATER;
        while ((index = codec.dequeueInputBuffer(0l)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            freeInputIndices.add(index);
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while ((index = codec.dequeueOutputBuffer(info, 0l)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            switch (index) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = codec.getOutputBuffers();
                    outputBufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];
                    // Pending indices are dropped together with the old info array.
                    decodedOutputIndices.clear();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // Format changes are ignored
                    break;
                default:
                    if (index < 0) {
                        throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
                    }
                    // Store away this information for later processing
                    outputBufferInfos[index] = info;
                    decodedOutputIndices.add(index);
                    // A new object is needed for each output because the previous one is now
                    // stored in outputBufferInfos.
                    info = new MediaCodec.BufferInfo();
                    break;
            }
        }
    }

    /**
     * Copies the playback settings, shares the grabbers and audio source, then opens its own
     * extractor; the copy has no codec, so startDecoder is needed before it decodes.
     */
    public VideoDecoder copy() {
        VideoDecoder decoder = new VideoDecoder();
        decoder.videoGrabber = videoGrabber;
        decoder.secondVideoGrabber = secondVideoGrabber;
        decoder.audioGrabber = audioGrabber;
        decoder.audioSource = audioSource;
        decoder.aspectRatio = aspectRatio;
        decoder.path = path;
        decoder.prepared = prepared;
        decoder.audioEnabled = audioEnabled;
        decoder.fps = fps;
        decoder.width = width;
        decoder.frameIndex = frameIndex;
        decoder.audioTimeMs = audioTimeMs;
        decoder.height = height;
        decoder.rotation = rotation;
        decoder.duration = duration;
        decoder.frameCount = frameCount;
        decoder.frameDuration = frameDuration;
        decoder.dualVideo = dualVideo;
        decoder.widthScale = widthScale;
        decoder.heightScale = heightScale;
        decoder.audioStepSeconds = audioStepSeconds;
        decoder.noAudio = noAudio;
        decoder.selectVideoTrack();

        return decoder;
    }

    @Override
    public synchronized void release() {
        super.release();
        if (codec != null) {
            synchronized (codec) {
                try {
                    codec.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    codec.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        codec = null;
        if (decoderSurface != null) {
            decoderSurface.release();
            decoderSurface = null;
        }
        if (extractor != null) {
            extractor.release();
        }
        extractor = null;
        if (surfaceTexture != null)
            surfaceTexture.release();
        currentTimeSec = 0;
    }
}
