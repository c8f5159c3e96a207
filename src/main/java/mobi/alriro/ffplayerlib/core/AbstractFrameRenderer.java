/*
 * Turns a project timeline into filtered frames and overlays. A FilterManager, built on first use
 * and only when the timeline has filter parts, finds the filter part active at currentTime. From
 * that part the code gets a GPU filter and either hands it to the player (updateEffect) or runs it
 * on a bitmap (applyFilter, applyFilterGroup). The bitmap paths run the GPU work on a new thread
 * and block the caller on that thread's monitor for at most three seconds. If no result arrives in
 * that time, they return the input bitmap. drawOverlays then paints frame parts, touch animations,
 * stickers and the canvas-style bitmap for the same time. These methods read timeline, currentTime
 * and canvasWidth/canvasHeight straight from the fields, so those must be set before they are
 * called.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import mobi.alriro.ffplayerlib.effects.KeyframeEffectPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.parts.FilterManager;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.player.FramePlayer;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public abstract class AbstractFrameRenderer implements PlaybackControl {
    protected FramePlayer player;
    protected VideoProject timeline;
    /**
     * frameBitmap is handed to the blend filter before each applyFilterGroup run.
     */
    protected Bitmap canvasBitmap, frameBitmap;
    /**
     * Filter chosen by the last applyFilter call that found an active part; updateEffect also
     * passes it to the player when no part is active.
     */
    protected GPUImageFilter filter;
    protected GPUImageFilterGroup filterGroup;
    protected GPUImageAddMatBlendFilter blendFilter;
    /**
     * Stays null until a call finds the timeline has at least one filter part; null means no
     * filter lookup at all.
     */
    protected FilterManager frameProvider;
    protected int canvasWidth, canvasHeight;
    /**
     * Truncated to long for every part lookup, seek and draw below.
     */
    protected double currentTime = 0;

    /**
     * Does nothing before the FilterManager has been created.
     */
    public void refreshEffect() {
        if (frameProvider!=null) {
            frameProvider.resetAll();
        }
    }

    /**
     * Kept in the field for applyFilterGroup and also forwarded to the player when one is
     * attached.
     */
    protected void setFilterGroup(GPUImageFilterGroup filterGroup) {
        this.filterGroup = filterGroup;
        if (player != null) {
            player.setFilterGroup(filterGroup);
        }
    }

    /**
     * Reused by drawFitBitmap so no rectangle is allocated for each frame drawn.
     */
    private Rect rectSrc = new Rect();
    private RectF rectStep = new RectF();

    // draws the centered part of the bitmap that matches the canvas aspect ratio over the whole canvas
    protected void drawFitBitmap(Canvas canvas, Bitmap titleBitmap) {
        int bmpWidth = titleBitmap.getWidth();
        int bmpHeight = titleBitmap.getHeight();

        // Ratios are height over width. Example: canvas 1080x1920 gives 1.78; a 1000x1000 bitmap
        // gives 1.0. Since 1.0 is not greater, the width is cut to (int)(1000/1.78)=562, with
        // startX=(1000-562)/2=219.
        float canvasRatio = canvas.getHeight() / (float) canvas.getWidth();
        float bitmapRatio = bmpHeight / (float) bmpWidth;

        // A bitmap taller in shape than the canvas keeps its full width and loses height;
        // otherwise it keeps its height and loses width.
        if (bitmapRatio > canvasRatio) {
            bmpHeight = (int) (bmpWidth * canvasRatio);
        } else {
            bmpWidth = (int) (bmpHeight / canvasRatio);
        }
        int startX = (titleBitmap.getWidth() - bmpWidth) / 2;
        int startY = (titleBitmap.getHeight() - bmpHeight) / 2;
        rectSrc.set(startX, startY, startX + bmpWidth, startY + bmpHeight);
        rectStep.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(titleBitmap, rectSrc, rectStep, null);
    }


    /**
     * Shared with the worker thread: the worker writes outputBitmap and the caller reads it after
     * waiting on renderThread's monitor. Each call first resets outputBitmap to null, so a null
     * after the wait means no result.
     */
    Bitmap outputBitmap;
    Thread renderThread;
    /**
     * Selects the filter for the active part, runs it on a worker thread and waits up to 3000 ms.
     * Returns the filtered bitmap, or the input when there is no active part, no filter or no
     * result in time.
     */
    protected Bitmap applyFilter(final Bitmap input, final boolean recycleInputBitmap) {
        outputBitmap = null;
        renderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The caller holds this monitor until wait() releases it, so the worker cannot
                // notify before the caller is waiting.
                synchronized (renderThread) {
                    if (filter != null) {
                        outputBitmap = AsyncGpuFliterUtil.filter(input, filter, false);
                    } else {
                        // With no filter the worker just pauses and notifies, so the caller sees a
                        // null result and returns the input.
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    renderThread.notify();
                }

            }
        });

        synchronized (renderThread) {
            // The FilterManager is created on the first call made once the timeline has filter
            // parts, and reused afterwards.
            if (frameProvider == null && timeline.getFilterPartCount() > 0) {
                frameProvider = new FilterManager(timeline, PlayerSettings.context);
            }
            if (frameProvider != null) frameProvider.setHeight2(canvasHeight);
            if (frameProvider != null) {
                frameProvider.seekTo((long) currentTime);
                FilterPart currentPart = frameProvider.getCurrentPart();
                if (currentPart != null) {
                    boolean isGroup = false;
                    // A group holding a FilterTimeChangeListener is used as the manager's own
                    // instance; other parts get a filter built here.
                    if (frameProvider.getCurrentFilter() instanceof GPUImageFilterGroup) {
                        for (GPUImageFilter gpuImageFilter : ((GPUImageFilterGroup) frameProvider.getCurrentFilter()).getFilters()) {
                            if (gpuImageFilter instanceof FilterTimeChangeListener) {
                                isGroup = true;
                                break;
                            }
                        }
                    }
                    if (isGroup) {
                        filter = frameProvider.getCurrentFilter();
                    } else if (currentPart instanceof SpotlightFilterPart) {
                        SpotlightFilterPart sPart = (SpotlightFilterPart) currentPart;
                        sPart.createFilter();
                        sPart.updateFrame((long) currentTime);
                        filter = ((SpotlightFilterPart) currentPart).getFilter();
                    } else {
                        filter = GPUFilterFactory.createFilterForType(PlayerSettings.context, currentPart.getFilterType());
                    }
                    renderThread.start();
                    try {
                        // The wait ends on notify, after 3 s, or on interrupt. In the last two
                        // cases outputBitmap may still be null and the input is returned.
                        renderThread.wait(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (outputBitmap == null) {
                        outputBitmap = input;
                    } else {
                        // The input is recycled only when a new bitmap was produced and the caller
                        // asked for it, so the returned bitmap is never a recycled one.
                        if (recycleInputBitmap && input != null && !input.isRecycled()) {
                            input.recycle();
                        }
                    }
                    return outputBitmap;
                }
            }
            // Reached when there are no filter parts or no part is active; the filter field is
            // left as it was.
            return input;

        }
    }

    /**
     * Uses the same thread-and-wait handshake as applyFilter, but with the stored filterGroup;
     * returns the input unchanged when no group is set.
     */
    protected Bitmap applyFilterGroup(final Bitmap input, final boolean recycleInputBitmap) {
        outputBitmap = null;
        if (filterGroup != null) {
            if (blendFilter != null) {
                blendFilter.setBitmap(frameBitmap);
            }

            renderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (renderThread) {
                        // A null or recycled input is not filtered, so the caller gets that same
                        // input back after the worker notifies.
                        if (input != null && !input.isRecycled() && filterGroup != null) {
                            outputBitmap = AsyncGpuFliterUtil.filter(input, filterGroup, false);
                        } else {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        renderThread.notify();
                    }
                }
            });

            synchronized (renderThread) {
                renderThread.start();
                try {
                    renderThread.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (outputBitmap == null) {
                    outputBitmap = input;
                } else {
                    if (recycleInputBitmap && input != null && !input.isRecycled()) {
                        input.recycle();
                    }
                }
                return outputBitmap;
            }
        }
        return input;
    }

    /**
     * Hands the active part's filter to the player instead of filtering a bitmap here. With no
     * active part, the player gets the filter field. A new filter is built only when the active
     * part differs from currentEffect.
     */
    protected void updateEffect() {
        if (frameProvider == null && timeline.getFilterPartCount() > 0) {
            frameProvider = new FilterManager(timeline,PlayerSettings.context);
        }
        if (frameProvider != null) frameProvider.setHeight2(canvasHeight);
        if (frameProvider != null) {
            frameProvider.seekTo((long) currentTime);
            FilterPart currentPart = frameProvider.getCurrentPart();
            if (currentPart == null) {
                if (player != null) {
                    player.setFilter(filter);
                }
            } else {

                if (currentEffect != currentPart) {
                    GPUImageFilter filterEffect = null;
                    if (currentPart != null) {
                        if (currentPart instanceof KeyframeEffectPart) {
                            ((KeyframeEffectPart) currentPart).setFlip(1);
                        }
                        boolean isGroup = false;
                        if (frameProvider.getCurrentFilter() instanceof GPUImageFilterGroup) {
                            for (GPUImageFilter gpuImageFilter : ((GPUImageFilterGroup) frameProvider.getCurrentFilter()).getFilters()) {
                                if (gpuImageFilter instanceof FilterTimeChangeListener) {
                                    isGroup = true;
                                    break;
                                }
                            }
                        }
                        if (isGroup) {
                            filterEffect = frameProvider.getCurrentFilter();
                        } else if (currentPart instanceof SpotlightFilterPart) {
                            SpotlightFilterPart sPart = (SpotlightFilterPart) currentPart;
                            sPart.createFilter();
                            sPart.updateFrame((long) currentTime);
                            filterEffect = ((SpotlightFilterPart) currentPart).getFilter();
                        } else {
                            filterEffect = GPUFilterFactory.createFilterForType(PlayerSettings.context, currentPart.getFilterType());
                        }
                    }
                    if (player != null) {
                        player.setFilter(filterEffect);
                    }
                }
            }
        }
    }


    /**
     * Part compared in updateEffect to skip rebuilding the filter of a part already applied.
     */
    FilterPart currentEffect;
    /**
     * Draw order sets the layering: frame parts first, then touch animations, then stickers, with
     * the canvas-style bitmap on top. Anti-aliasing and bitmap filtering apply to all of them.
     */
    protected void drawOverlays(Canvas canvas){
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        List<TimeRange> parts = timeline.getOverlayParts();
        if (parts != null) {
            for (TimeRange part : parts) {
                // The overlay list can hold other TimeRange types; only FramePart entries are
                // drawn here.
                if (part instanceof FramePart) {
                    if (part.contains((long) currentTime)) {
                        ((FramePart) part).draw(canvas, (long) currentTime);
                    }
                }
            }
        }
        List<AbsTouchAnimPart> partsTouchAnim = timeline.getTouchAnimParts();
        if (partsTouchAnim != null) {
            for (AbsTouchAnimPart part : partsTouchAnim) {
                if (part.contains((long) currentTime)) {
                    part.onDraw(canvas, (long) currentTime);
                }
            }
        }
        List<VideoSticker> stickers = timeline.getVideoStickers();
        if (stickers != null) {
            for (VideoSticker sticker : stickers) {
                // A sticker is drawn for any time within its start and end times, both ends
                // included.
                if (sticker.getStartTime() <= currentTime
                        && currentTime <= sticker.getEndTime()) {
                    sticker.drawInBitmapCanvas(canvas, (long) currentTime);
                }
            }
        }
        BitmapHolder bgStyle = timeline.getCanvasStyle();
        if (bgStyle != null) {
            Bitmap frame = bgStyle.getBitmap();
            if (frame != null && !frame.isRecycled()) {
                // Offsets are measured from the right and bottom edges. Example: canvas 1080x1920,
                // width ratio 0.25, aspect 2, offsets 0.05/0.02. This gives a 270x135 box with
                // left=1080-270-54=756 and top=1920-135-38.4=1746.6.
                float frameWidth = canvasWidth
                        * bgStyle.getWidthRatio();
                float frameHeight = frameWidth / bgStyle.getAspectRatio();
                float margLeft = canvasWidth * bgStyle.getOffsetXRatio();
                float margTop = canvasHeight * bgStyle.getOffsetYRatio();
                float rightLeft = canvasWidth - frameWidth - margLeft;
                float rightTop = canvasHeight - frameHeight - margTop;
                canvas.drawBitmap(frame,
                        new Rect(0, 0, frame.getWidth(), frame
                                .getHeight()), new RectF(rightLeft,
                                rightTop, rightLeft + frameWidth,
                                rightTop + frameHeight), null);
            }
        }
        // Removes the draw filter so later drawing on this canvas is unaffected.
        canvas.setDrawFilter(null);
    }





}
