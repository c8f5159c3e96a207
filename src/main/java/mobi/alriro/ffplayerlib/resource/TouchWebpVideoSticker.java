/*
 * Draws a touch-path sticker whose image is an animated frame sequence loaded from path through
 * FrameSequenceHolder. One bitmap holds the current frame. At draw time, the frame index is the
 * time elapsed since startTime divided by the per-frame wait, wrapped by the frame count, and a
 * frame is decoded only when that index changes. draw shows it on the preview with either a
 * show-state matrix or the touch-driven matrix. drawInBitmapCanvas scales the touch-driven matrix
 * to the output canvas. A missing holder is created again on the next draw, and the memento adds
 * path to the base fields.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchWebpVideoStickerMemento;

/**
 * 可触摸的动态GIF图片
 */
public class TouchWebpVideoSticker extends TouchVideoSticker {

    private FrameSequenceHolder frameSequenceHolder;
    private String path;
    private int gifNumber;
    private double waitVideoFrameTime;
    /**
     * Per-frame display time reported by the holder, or 100 when it reports zero or less.
     */
    private double waitGifFrameTime;
    /**
     * Frame wait times frame count; for example, 100 × 12 frames gives 1200.
     */
    private long gifDuration;
    /**
     * Frame currently decoded in stickerBmp; each draw compares against it to skip repeat decodes.
     */
    private int gifCurrentIndex = 0;

    public TouchWebpVideoSticker(Context context) {
        super(context);
    }

    /**
     * gifDuration is computed only here, so it stays 0 with the one-argument constructor or when
     * loading fails.
     */
    public TouchWebpVideoSticker(Context context, String path) {
        super(context);
        this.path = path;

        createFrameSequence();
        if (frameSequenceHolder != null) {
            gifNumber = frameSequenceHolder.getFrameCount();
            gifDuration = Math.round(waitGifFrameTime * gifNumber);
        }
    }

    /**
     * When the sequence cannot be created, the holder is set to null. Both draw methods then try
     * again on each call within the time range.
     */
    private void createFrameSequence() {
        frameSequenceHolder = new FrameSequenceHolder(context, path);
        if (frameSequenceHolder.createFrameSequence()) {
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            if (waitGifFrameTime <= 0) {
                waitGifFrameTime = 10 * 10;
            }
            gifNumber = frameSequenceHolder.getFrameCount();
            // One bitmap the size of a frame, reused for every decoded frame. The current frame is
            // decoded up front so stickerBmp matches gifCurrentIndex before the index first changes.
            stickerBmp = Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
            frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
        } else {
            frameSequenceHolder = null;
        }
    }

    @Override
    public void draw(Canvas canvas, long time) {
        // Both ends of the range are inclusive.
        if (time < startTime || time > endTime) {
            return;
        }

        if (frameSequenceHolder == null) {
            createFrameSequence();
        }

        if (isShowAlphaAnim) {
            fadingAlpha(time);
        } else {
            mShowAlpha = 255;
        }
        mPaint.setAlpha(mShowAlpha);

        Matrix mat = null;
        // With isChangeLocation, the previous show state's matrix is used as is, without blending
        // or following the path; otherwise the touch-driven matrix is used.
        if (isChangeLocation) {
            StickerShowState showState = getPreviousStickerLocation(time);
            if (showState != null) {
                mat = showState.matrix;
            }
        } else {
            mat = getShowMatrix(time);
        }

        long currentTime = time - startTime;
        long waitTime = Math.round(waitGifFrameTime);
        // For example, with a 100 ms wait, 12 frames and 2550 ms after start, 2550 / 100 = 25 and
        // 25 % 12 gives frame 1. Zero frames pin the index to 0, and a wait that rounds to 0 falls
        // back to 100.
        int index = gifNumber == 0 ? 0 : (int)(currentTime / (waitTime == 0 ? 100 : waitTime)) % gifNumber;
        if ((frameSequenceHolder != null) && (stickerBmp != null)) {
            // Decoding into and drawing from the shared bitmap happen under its lock, so other
            // code locking the same bitmap cannot interleave with them.
            synchronized (stickerBmp) {
                if (stickerBmp != null && !stickerBmp.isRecycled()) {
                    if (mat != null) {
                        if (index != gifCurrentIndex) {
                            gifCurrentIndex = index;
                            frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
                        }
                        canvas.drawBitmap(stickerBmp, mat, mPaint);
                        if (isShowBorder) {
                            drawBorder(canvas, mat, stickerBmp.getWidth(), stickerBmp.getHeight());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long currentTime) {
        if (currentTime < startTime || currentTime > endTime) {
            return;
        }

        if (frameSequenceHolder == null) {
            createFrameSequence();
        }

        // Unlike draw, this always applies the fade.
        fadingAlpha(currentTime);
        mPaint.setAlpha(mShowAlpha);

        Matrix showMat = getShowMatrix(currentTime);
        long currentVideoTime = (currentTime - startTime);
        long waitTime = Math.round(waitGifFrameTime);
        int index = gifNumber == 0 ? 0 : (int) (currentVideoTime / (waitTime == 0 ? 100 : waitTime)) % gifNumber;
        if (frameSequenceHolder != null && stickerBmp != null) {
            if (!stickerBmp.isRecycled()) {
                if (index != gifCurrentIndex) {
                    gifCurrentIndex = index;
                    frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
                }
                // Scales a copy of the matrix from the canvasWidth the sticker was placed on to
                // this canvas; for example, 1080 / 540 gives 2.
                Matrix ma = new Matrix(showMat);
                float scale = (float) canvas.getWidth() / (float) canvasWidth;
                ma.postScale(scale, scale);
                canvas.drawBitmap(stickerBmp, ma, mPaint);
            }
        }
    }

    /**
     * After the base cleanup, the holder is released and nulled, so a later draw in range creates
     * it again.
     */
    @Override
    public void release() {
        super.release();
        if (frameSequenceHolder != null) {
            frameSequenceHolder.release();
        }
        frameSequenceHolder = null;
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }

    public long getGifDuration() {
        return gifDuration;
    }

    public FrameSequenceHolder getFrameSequenceHolder() {
        return frameSequenceHolder;
    }

    /**
     * Writes the same base fields and touch path as the parent, plus path.
     */
    @Override
    public TouchWebpVideoStickerMemento createMemento() {
        TouchWebpVideoStickerMemento memento = new TouchWebpVideoStickerMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchType(touchType);
        memento.setImageType(imageType);
        memento.setSrcFilePath(srcFilePath);
        for (StickerShowState locationShow : locationList) {
            memento.addLocationMemento(locationShow.createMemento());
        }

        if (touchPathMap != null) {
            for (Map.Entry<Long, PointF> item : touchPathMap.entrySet()) {
                memento.addTouchPath(item.getKey(), item.getValue().x, item.getValue().y);
            }
        }

        memento.setPath(path);
        return memento;
    }

    /**
     * Only TouchWebpVideoStickerMemento is accepted, and path is restored last.
     */
    @Override
    public void restoreFromMemento(ObjectMemento state) {
        if (state instanceof TouchWebpVideoStickerMemento) {
            TouchWebpVideoStickerMemento stickerMemento = (TouchWebpVideoStickerMemento) state;
            this.startTime = stickerMemento.getStartTime();
            this.endTime = stickerMemento.getEndTime();
            this.canvasWidth = stickerMemento.getCanvasWidth();
            this.canvasHeight = stickerMemento.getCanvasHeight();
            this.touchType = stickerMemento.getTouchType();
            this.imageType = stickerMemento.getImageType();
            this.srcFilePath = stickerMemento.getSrcFilePath();

            List<StickerShowStateMemento> locationShowStateMementos = stickerMemento.getLocationMementos();
            locationList.clear();
            for (StickerShowStateMemento memento : locationShowStateMementos) {
                StickerShowState locationShowState = new StickerShowState();
                locationShowState.restoreFromMemento(memento);
                locationList.add(locationShowState);
            }

            touchPathMap.clear();
            if (stickerMemento.getStickerPoints() != null) {
                for (TouchVideoStickerMemento.StickerPoint point : stickerMemento.getStickerPoints()) {
                    touchPathMap.put(point.time, new PointF(point.x, point.y));
                }
            }
            this.path = stickerMemento.getPath();
        }
    }
}
