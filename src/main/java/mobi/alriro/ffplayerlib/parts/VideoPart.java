/*
 * Describes one clip on the timeline as a frame range of a decoder source, together with play
 * speed, rotation, mirror, flip, crop and video transforms, filters, transitions and an optional
 * animation builder. The frame interval and rate start from the source and are recomputed by
 * setPlaySpeed. setFrameRange and setPlaySpeed derive the inherited duration as frame count times
 * that interval, whereas setStartFrame and setEndFrame leave duration alone. setTailTransition
 * shortens the range by the frames the tail transition overlaps and remembers that count so the
 * next call can undo it. toMemento and restoreFromMemento move the state to and from a
 * VideoPartMemento, and copy builds a new part with its own copy of the filters.
 */
package mobi.alriro.ffplayerlib.parts;

import mobi.alriro.ffplayerlib.anim.VideoAnimBuilder;
import mobi.alriro.ffplayerlib.core.TransitionOriginator;
import mobi.alriro.ffplayerlib.core.VideoPlayerBase;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

/**
 * 视频段基类，包含需要在编辑界面选择和裁剪视频的更多操作
 */
public class VideoPart extends TimelinePart {
    protected VideoPlayerBase source;
    //起始帧和结束帧
    protected int startFrame, endFrame;
    protected float playSpeed = 1f;
    protected int rotate = 0;
    protected boolean mirror;
    protected boolean flip;
    /**
     * Set to -1 here and by setPlaySpeed; otherwise it is only passed through mementos.
     */
    protected int speedFrameMom = -1;
    protected float frameRate = 1f;
    /**
     * Milliseconds per output frame at the current speed; setPlaySpeed sets it to 1000 divided by
     * frameRate.
     */
    protected double frameWaitTime;
    protected long frameDuration = 1000;
    /**
     * Taken from the clock at construction and replaced by the memento value on restore;
     * getOriginatorMark returns it.
     */
    protected long originatorMark;


    /**
     * Crop transforms, which are only stored here, copied by copy and saved in mementos.
     */
    protected float translateXCrop, translateYCrop, rotateZCrop, rotateXCrop, rotateYCrop;
    protected float translateXVideo, translateYVideo;
    protected float rotateVideo;
    protected float scaleVideo = 1f, scaleCrop = 1f;
    protected VideoPartFilters filters;
    protected boolean aloneFilter;

    protected TransitionOriginator headTransition;
    protected TransitionOriginator tailTransition;
    /**
     * Frames removed from the end of the range by the last setTailTransition call, added back at
     * the start of the next call.
     */
    protected int extraFrames;

    public VideoPart(VideoPlayerBase source) {
        this.source = source;
        // The interval and rate come from the source before any range is set, because duration is
        // computed from them.
        frameWaitTime = source.getFrameDuration();
        frameRate = source.getFps();
        originatorMark = System.currentTimeMillis();
        filters = new VideoPartFilters();
    }

    public VideoPart(VideoPlayerBase source, int startFrame, int endFrame) {
        this.source = source;
        frameWaitTime = source.getFrameDuration();
        frameRate = source.getFps();
        // setFrameRange runs after the interval is read from the source, so the duration here is
        // the frame count times the source frame duration.
        setFrameRange(startFrame, endFrame);
        originatorMark = System.currentTimeMillis();
        filters = new VideoPartFilters();
    }

    /**
     * 设置解码器
     */
    public void setSource(VideoPlayerBase source) {
        this.source = source;
    }

    /**
     * 设置视频的起始帧和结束帧
     */
    public void setFrameRange(int startFrame, int endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        // Duration is frame count times interval; frames 0..100 at 40 ms give 4000.
        duration = frameWaitTime * getFrameLength();
    }

    /**
     * 设置播放倍数
     */
    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
        double fps = source.getFps();
        // With fps 25 and speed 2 the rate becomes 50 and the interval 20 ms, so 100 frames give a
        // duration of 2000, truncated to an int.
        speedFrameMom=-1;
        frameRate = (float) (fps * (double) (this.playSpeed));
        frameWaitTime = (double) 1000f / (double) frameRate;
        duration = (int) (getFrameLength() * frameWaitTime);
    }

    public int getSourceWidth() {
        return source.getWidth();
    }

    public int getSourceHeight() {
        return source.getHeight();
    }

    public float getSourceScaleX() {
        return source.getWidthScale();
    }

    public float getSourceScaleY() {
        return source.getHeightScale();
    }

    /**
     * @return 获取起始帧
     */
    public int getStartFrame() {
        return startFrame;
    }

    /**
     * @return 获取结束帧
     */
    public int getEndFrame() {
        return endFrame;
    }

    /**
     * @return 获取帧长度
     */
    public int getFrameLength() {
        // Counts startFrame but not endFrame, while containsFrame accepts both ends, so frames
        // 10..20 have a length of 10 but containsFrame is true for 11 frame numbers.
        return endFrame - startFrame;
    }

    public boolean containsFrame(long curFrame) {
        return startFrame <= curFrame && curFrame <= endFrame;
    }

    public VideoPart copy() {
        // The constructor sets the range and setPlaySpeed runs after it, so the copy's duration
        // reflects the copied speed. Transitions, animBuilder and rotateVideo stay at their
        // defaults, and the copy gets a new originatorMark from the clock.
        VideoPart vp = new VideoPart(this.source,startFrame,endFrame);
        vp.aloneFilter = this.aloneFilter;
        vp.setPlaySpeed(playSpeed);
        vp.setMirror(mirror);
        vp.setFlip(flip);
        vp.setRotate(rotate);
        // The copy gets its own VideoPartFilters from filters.copy, so later setter calls on one
        // part's filters do not change the other's.
        vp.setFilters(filters.copy());
        vp.setScaleCrop(scaleCrop);
        vp.setTranslateXCrop(translateXCrop);
        vp.setTranslateYCrop(translateYCrop);
        vp.setRotateZCrop(rotateZCrop);
        vp.setRotateXCrop(rotateXCrop);
        vp.setRotateYCrop(rotateYCrop);
        vp.translateXVideo = translateXVideo;
        vp.translateYVideo = translateYVideo;
        vp.scaleVideo = scaleVideo;
        return vp;
    }

    
    public VideoPlayerBase getSource() {
        return source;
    }

    
    public VideoPartFilters getFilters() {
        return filters;
    }

    public void setFilters(VideoPartFilters filters) {
        this.filters = filters;
    }

    /**
     * Optional animation; when set, updateAnimation seeks it, mementos record its type, and
     * restore calls apply on it.
     */
    protected VideoAnimBuilder animBuilder;

    
    public boolean isAloneFilter() {
        return aloneFilter;
    }

    
    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    
    public float getFrameRate() {
        return frameRate;
    }

    
    public float getPlaySpeed() {
        return playSpeed;
    }

    
    public int getRotate() {
        return rotate;
    }

    
    public void setRotate(int rotate) {
        if (rotate >= 360) rotate = rotate - 360;
        if (rotate < 0) rotate = rotate + 360;
        this.rotate = rotate;
    }

    
    public boolean isMirror() {
        return mirror;
    }

    
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    
    public boolean isFlip() {
        return flip;
    }

    
    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public float getScaleCrop() {
        return scaleCrop;
    }


    
    public void setTranslateXCrop(float translateXCrop) {
        this.translateXCrop = translateXCrop;
    }

    
    public void setTranslateYCrop(float translateYCrop) {
        this.translateYCrop = translateYCrop;
    }


    
    public float getTranslateXCrop() {
        return translateXCrop;
    }


    
    public float getTranslateYCrop() {
        return translateYCrop;
    }


    
    public float getRotateZCrop() {
        return rotateZCrop;
    }


    
    public void setRotateZCrop(float rotateZCrop) {
        this.rotateZCrop = rotateZCrop;
    }


    
    public float getRotateXCrop() {
        return rotateXCrop;
    }


    
    public void setRotateXCrop(float rotateXCrop) {
        this.rotateXCrop = rotateXCrop;
    }


    
    public float getRotateYCrop() {
        return rotateYCrop;
    }


    
    public void setRotateYCrop(float rotateYCrop) {
        this.rotateYCrop = rotateYCrop;
    }


    
    public float getTranslateXVideo() {
        return translateXVideo;
    }

    
    public float getTranslateYVideo() {
        return translateYVideo;
    }

    public synchronized void setScaleCrop(float scaleCrop) {
        this.scaleCrop = scaleCrop;
    }

    
    public float getScaleVideo() {
        return scaleVideo;
    }

    
    public float getRotateVideo() {
        return rotateVideo;
    }

    public TransitionOriginator getHeadTransition() {
        return headTransition;
    }

    public void setHeadTransition(TransitionOriginator headTransition) {
        this.headTransition = headTransition;
    }

    public TransitionOriginator getTailTransition() {
        return tailTransition;
    }

    public void setTailTransition(TransitionOriginator tailTransition, boolean extros) {
        this.tailTransition = tailTransition;
        // First restores the frames the previous tail transition removed, so repeated calls do not
        // shorten the range twice.
        endFrame = endFrame + extraFrames;
        if (extros) {
            if (tailTransition != null) {
                // Frames covered by the transition, truncated: a 500 ms transition at 40 ms per
                // frame gives 12, so an end frame of 100 becomes 88. If extros is true but the
                // transition is null, the previous count is kept and removed again.
                extraFrames = (int) (tailTransition.getDuration() / getFrameWaitTime());
            }
        } else {
            // Without extra frames the full range comes back: 88 plus 12 gives 100 again.
            extraFrames = 0;
        }
        // setFrameRange recomputes duration from the shortened range.
        setFrameRange(startFrame, endFrame - extraFrames);
    }

    public void updateAnimation(long pos) {
        if (animBuilder != null) {
            animBuilder.seek(pos);
        }
    }

    public boolean hasAnimBuilder() {
        return animBuilder != null;
    }

    /**
     * 仅改变起始帧
     * 
     * @param startFrame 容许在不合适的位置
     */
    public void setStartFrame(int startFrame) {
        // Unlike setFrameRange, this method and setEndFrame leave duration unchanged.
        this.startFrame = startFrame;
    }

    
    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    /**
     * Subclasses can override this to return their own memento type, which toMemento then fills.
     */
    protected VideoPartMemento newMemento(){
        return new VideoPartMemento();
    }
    
    public VideoPartMemento toMemento() {
        VideoPartMemento memento = newMemento();
        memento.setVideoSourcePath(source.getPath());
        memento.setFrameWaitTime(frameWaitTime);
        memento.setFrameRate(frameRate);
        memento.setPlaySpeedMultiple(playSpeed);
        memento.setAloneFilter(aloneFilter);
        memento.setRotate(rotate);
        memento.setMirror(mirror);
        memento.setFlip(flip);
        memento.setStartFrameIndex(startFrame);
        // endFrame is saved after any tail-transition trim, and only the head transition is
        // stored, not the tail one.
        memento.setEndFrameIndex(endFrame);
        memento.setSpeedFrameMom(this.speedFrameMom);
        memento.setOriginatorMark(originatorMark);
        memento.setVideoPartFiltersMemento(filters.toMemento());
        if (headTransition != null) {
            memento.setHeadVideoTransitionMemento(headTransition.saveToMemento());
        }
        if (animBuilder != null) {
            // The builder is stored by type only; restore creates a fresh builder of that type.
            memento.setVideoAnimBuilderType(VideoAnimBuilder.typeOf(animBuilder.getClass()));
        } else {
            memento.setVideoAnimBuilderType(VideoAnimBuilderType.NONE);
        }
        memento.setScaleCrop(scaleCrop);
        memento.setTranslateXCrop(translateXCrop);
        memento.setTranslateYCrop(translateYCrop);
        memento.setRotateZCrop(rotateZCrop);
        memento.setRotateXCrop(rotateXCrop);
        memento.setRotateYCrop(rotateYCrop);
        memento.setTranslateXVideo(translateXVideo);
        memento.setTranslateYVideo(translateYVideo);
        memento.setScaleVideo(scaleVideo);
        memento.setRotateVideo(rotateVideo);
        return memento;
    }


    @Override
    public TimelinePart copyAsPart() {
        return copy();
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof VideoPartMemento) {
            VideoPartMemento videoPartMemento = (VideoPartMemento) memento;
            // Fields are assigned directly rather than through setters, so setPlaySpeed does not
            // run and the saved frameWaitTime and frameRate are kept as they are.
            this.frameWaitTime = videoPartMemento.getFrameWaitTime();
            this.frameRate = videoPartMemento.getFrameRate();
            this.playSpeed = videoPartMemento.getPlaySpeedMultiple();
            this.aloneFilter = videoPartMemento.isAloneFilter();

            this.rotate = videoPartMemento.getRotate();
            this.mirror = videoPartMemento.isMirror();
            this.flip = videoPartMemento.isFlip();

            this.startFrame = videoPartMemento.getStartFrameIndex();
            this.endFrame = videoPartMemento.getEndFrameIndex();
            this.speedFrameMom = videoPartMemento.getSpeedFrameMom();
            this.originatorMark = videoPartMemento.getOriginatorMark();

            this.scaleCrop = videoPartMemento.getScaleCrop();
            this.translateXCrop = videoPartMemento.getTranslateXCrop();
            this.translateYCrop = videoPartMemento.getTranslateYCrop();
            this.rotateZCrop = videoPartMemento.getRotateZCrop();
            this.rotateXCrop = videoPartMemento.getRotateXCrop();
            this.rotateYCrop = videoPartMemento.getRotateYCrop();
            this.translateXVideo = videoPartMemento.getTranslateXVideo();
            this.translateYVideo = videoPartMemento.getTranslateYVideo();
            this.scaleVideo = videoPartMemento.getScaleVideo();
            this.rotateVideo = videoPartMemento.getRotateVideo();

            // A scale of 0 is treated as unset and becomes 1.
            if (scaleCrop == 0) scaleCrop = 1f;
            if (scaleVideo == 0) scaleVideo = 1f;

            // Recomputes duration from the restored range and interval.
            setFrameRange(this.startFrame, this.endFrame);

            filters.restoreFromMemento(videoPartMemento.getVideoPartFiltersMemento());

            // An existing head transition is kept when the memento has none.
            if (videoPartMemento.getHeadVideoTransitionMemento() != null) {
                headTransition = new TransitionOriginator();
                headTransition.restoreFromMemento(videoPartMemento.getHeadVideoTransitionMemento());
            }

            if (videoPartMemento.getVideoAnimBuilderType() != null) {
                animBuilder = VideoAnimBuilder.create(videoPartMemento.getVideoAnimBuilderType());
            }

            // apply runs last so the builder sees every restored field; a null type leaves any
            // current builder in place.
            if (animBuilder != null) {
                animBuilder.apply(this);
            }
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public ObjectMemento createMemento() {
        return toMemento();
    }
}
