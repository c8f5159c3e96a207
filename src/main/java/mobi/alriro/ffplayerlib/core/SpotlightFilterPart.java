/*
 * Drives a two-input spotlight GPU filter whose second input is an animated frame sequence read
 * from an asset. The constructor builds the filter and loads the sequence. After that,
 * onTimeChanged calls advanceFrame unless manual control is on, and updateFrame can be called
 * directly. Both methods share frameIndex and lastFrameTime: they draw a frame onto a black
 * bitmap, crop its centre to the project's aspect ratio and hand the result to the filter. The
 * memento methods save and restore only timing, filter type and interval, and after release both
 * frame methods do nothing.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.rastermill.FrameSequenceHolder;

import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

public class SpotlightFilterPart extends FilterPart {
    /**
     * When true, onTimeChanged leaves frames alone and only explicit updateFrame calls change
     * them.
     */
    private boolean manualControl;
    /**
     * Gap that must be exceeded before the next frame is taken; it starts at zero, so until it is
     * set any forward step advances.
     */
    private long intervalTime;
    /**
     * Index of the next frame to take; it may reach the frame count and is wrapped to zero before
     * use.
     */
    private int frameIndex;
    private long lastFrameTime;

    private GPUImageTwoInputFilter spotlightFilter;

    /**
     * Current cropped frame given to the filter; advanceFrame and release recycle it.
     */
    private Bitmap frameBitmap;
    private FrameSequenceHolder frameSequence;
    private String assetPath = "filter/spotlight/spotlight.webp";

    private VideoProject host;

    public SpotlightFilterPart(GPUFilterType filterType, long startTime, long endTime, VideoProject host) {
        super(filterType, startTime, endTime);
        manualControl = false;
        createFilter();
        this.host = host;
        loadFrames();
    }

    public void createFilter() {
        spotlightFilter = new GPUImageSpotlightFilter();
    }

    /**
     * Both fields are nulled, so a later frame call returns at once and a second release does
     * nothing.
     */
    public void release() {
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }

        if (frameSequence != null) {
            frameSequence.release();
        }

        frameSequence = null;
        frameBitmap = null;
    }

    private void loadFrames() {
        // Uses the shared PlayerSettings.context at construction time.
        frameSequence = new FrameSequenceHolder(PlayerSettings.context, assetPath);
        frameSequence.createFrameSequence();
    }

    public void setIntervalTime(long interval) {
        intervalTime = interval;
    }

    public void setManualControl(boolean enabled) {
        manualControl = enabled;
    }

    /**
     * Automatic playback: each time change goes through advanceFrame unless manual control is on.
     */
    @Override
    public void onTimeChanged(long time) {
        if (!manualControl) {
            advanceFrame(time);
        }
    }

    /**
     * Unlike advanceFrame, this renders a bitmap on every call, advancing the index only when the
     * interval has passed.
     */
    public void updateFrame(long time) {
        if (frameSequence != null) {

            // A time earlier than the last advance, such as after a seek back, restarts the
            // interval from that time instead of waiting for the old one to be passed.
            if (time - lastFrameTime < 0) {
                lastFrameTime = time;
            }
            if (frameIndex >= frameSequence.getFrameCount()) {
                frameIndex = 0;
            }
            int startFrame = frameIndex;
            // Example: with intervalTime 100 and lastFrameTime 0, time 150 draws the current
            // index, sets lastFrameTime to 150 and increments; time 200 then draws the frame at
            // the new index but leaves index and time alone, since 50 is not above 100.
            if (time - lastFrameTime > intervalTime) {
                if (frameIndex >= frameSequence.getFrameCount()) {
                    frameIndex = 0;
                }

                startFrame = frameIndex;
                lastFrameTime = time;
                frameIndex++;
            }

            int sequenceWidth = frameSequence.getWidth();
            int sequenceHeight = frameSequence.getHeight();

            // A sequence with no size yet yields no frame, though the index and time changes above
            // are kept.
            if (sequenceWidth <= 0 || sequenceHeight <= 0) {
                return;
            }

            // Frames are decoded into a black, full-size scratch bitmap, which is recycled after
            // cropping.
            Bitmap temp = Bitmap.createBitmap(sequenceWidth, sequenceHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(temp);
            canvas.drawColor(0xff000000);

            frameSequence.getFrame(temp, startFrame, startFrame - 6);
            int src_w = temp.getWidth();
            int src_h = temp.getHeight();
            int box_w, box_h; // 裁剪后的大小小于或等于原始大小

            // The host's scale is width over height, as VideoEncoder uses it: a 720x720 frame at
            // scale 1.5 is cropped to 720x480 from y 120, and at 0.5 to 360x720 from x 180.
            float scale = host.getVideoScale();
            if (scale > 1) { // 横屏
                box_w = src_w;
                box_h = (int) ((float) src_h / scale);
            } else { // 竖屏
                box_h = src_h;
                box_w = (int) ((float) src_w * scale);
            }

            frameBitmap = Bitmap.createBitmap(temp, (src_w - box_w) / 2, (src_h - box_h) / 2, box_w, box_h);

            if (!temp.isRecycled()) {
                temp.recycle();
            }

            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                spotlightFilter.setBitmap(frameBitmap);
            }
        }
    }

    /**
     * Moves at most one frame per call and only once the interval has passed; in between, the
     * filter keeps its last bitmap. The old frame is recycled before the new one is made, and
     * index and time still advance when the sequence has no size.
     */
    private void advanceFrame(long time) {
        if (frameSequence != null) {

            if (time - lastFrameTime < 0) {
                lastFrameTime = time;
            }

            if (time - lastFrameTime > intervalTime) {
                if (frameIndex >= frameSequence.getFrameCount()) {
                    frameIndex = 0;
                }

                int sequenceWidth = frameSequence.getWidth();
                int sequenceHeight = frameSequence.getHeight();

                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    frameBitmap.recycle();
                    frameBitmap = null;
                }

                if (sequenceWidth > 0 && sequenceHeight > 0) {
                    Bitmap temp = Bitmap.createBitmap(sequenceWidth, sequenceHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(temp);
                    canvas.drawColor(0xff000000);

                    int startFrame = frameIndex;
                    frameSequence.getFrame(temp, startFrame, startFrame - 6);

                    int src_w = temp.getWidth();
                    int src_h = temp.getHeight();
                    int box_w, box_h; // 裁剪后的大小小于或等于原始大小

                    float scale = host.getVideoScale();
                    if (scale > 1) { // 横屏
                        box_w = src_w;
                        box_h = (int) ((float) src_h / scale);
                    } else { // 竖屏
                        box_h = src_h;
                        box_w = (int) ((float) src_w * scale);
                    }

                    frameBitmap = Bitmap.createBitmap(temp, (src_w - box_w) / 2, (src_h - box_h) / 2, box_w, box_h);

                    if (!temp.isRecycled()) {
                        temp.recycle();
                    }

                    if (frameBitmap != null && !frameBitmap.isRecycled()) {
                        spotlightFilter.setBitmap(frameBitmap);
                    }
                }

                lastFrameTime = time;
                frameIndex++;
            }
        }
    }

    public GPUImageTwoInputFilter getFilter() {
        return spotlightFilter;
    }

    /**
     * toMemento and createMemento both build the spotlight memento, so the interval is saved with
     * the base timing and filter type; manual control and the frame position are not saved.
     */
    @Override
    public FilterPartMemento toMemento() {
        return this.toSpotlightMemento();
    }

    public SpotlightFilterPartMemento toSpotlightMemento() {
        SpotlightFilterPartMemento memento = new SpotlightFilterPartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setLengthInTime(lengthInTime);
        memento.setFilterType(filterType);
        memento.setIntervalTime(intervalTime);

        return memento;
    }

    /**
     * A memento of any other class is ignored and leaves the part unchanged; the frame sequence
     * and filter are not rebuilt.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof SpotlightFilterPartMemento) {
            SpotlightFilterPartMemento m = (SpotlightFilterPartMemento) memento;
            startTime = m.getStartTime();
            endTime = m.getEndTime();
            lengthInTime = m.getLengthInTime();
            filterType = m.getFilterType();
            intervalTime = m.getIntervalTime();
        }
    }

    @Override
    public ObjectMemento createMemento() {
        return toSpotlightMemento();
    }
}
