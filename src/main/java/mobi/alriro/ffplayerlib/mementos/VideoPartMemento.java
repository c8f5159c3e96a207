/*
 * Stores the settings of one clip: its source path, timing and speed values, orientation flags,
 * and start and end frame indices. It also holds optional filter and head-transition mementos, an
 * animation type, and two sets of transform values: one for the picture inside its crop area and
 * one for its placement on the whole canvas. Every member is a plain field with a getter and
 * setter, with no checks or derived values. Any range or relation between fields, such as start
 * before end, is left to the code that fills and reads them. ProjectMemento.firstVideoPath reads
 * the source path to test whether the clip file exists.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * @category: 片段备忘录
 */

public class VideoPartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;
    private String videoSourcePath;
    private double frameWaitTime;
    private float frameRate;
    /**
     * Starts at 1.0, as do scaleCrop and scaleVideo, while numeric fields without an initializer
     * start at 0.
     */
    private float playSpeedMultiple = 1.0f;
    private boolean aloneFilter;

    /**
     * No range check; any value passed to setRotate is stored as is.
     */
    private int rotate = 0;
    private boolean mirror;
    private boolean flip;

    /**
     * Neither index is checked against the other or against the clip length.
     */
    private int startFrameIndex, endFrameIndex;
    /**
     * Starts at -1 rather than 0; this class only stores and returns it.
     */
    private int speedFrameMom = -1;

    /**
     * Both stay null until their setters run, so readers get null for a clip with no filters or
     * transition.
     */
    private VideoPartFiltersMemento videoPartFiltersMemento;
    private VideoTransitionMemento headVideoTransitionMemento;

    //动画变换
    private VideoAnimBuilderType videoAnimBuilderType;
    //有限矩形内的图片参数
    private float scaleCrop = 1.0f;//图片缩放比
    private float translateXCrop, translateYCrop;//图片XY偏移量
    private float rotateZCrop, rotateXCrop, rotateYCrop;//图片旋转角度
    //绘画到整个画布上的参数
    private float translateXVideo, translateYVideo;//图片X.Y偏移量
    private float scaleVideo = 1.0f;//绘制在在整个画面上的X轴,Y轴方向的缩小比例
    private float rotateVideo;              //图片沿中心轴的旋转角度


    /**
     * Adds no setup beyond the super call and the field initializers above.
     */
    public VideoPartMemento() {
        super();
    }

    public String getVideoSourcePath() {
        return videoSourcePath;
    }

    public void setVideoSourcePath(String videoSourcePath) {
        this.videoSourcePath = videoSourcePath;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public float getPlaySpeedMultiple() {
        return playSpeedMultiple;
    }

    public void setPlaySpeedMultiple(float playSpeedMultiple) {
        this.playSpeedMultiple = playSpeedMultiple;
    }

    public boolean isAloneFilter() {
        return aloneFilter;
    }

    public void setAloneFilter(boolean aloneFilter) {
        this.aloneFilter = aloneFilter;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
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

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public void setStartFrameIndex(int startFrameIndex) {
        this.startFrameIndex = startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public void setEndFrameIndex(int endFrameIndex) {
        this.endFrameIndex = endFrameIndex;
    }

    public int getSpeedFrameMom() {
        return speedFrameMom;
    }

    public void setSpeedFrameMom(int speedFrameMom) {
        this.speedFrameMom = speedFrameMom;
    }

    public VideoPartFiltersMemento getVideoPartFiltersMemento() {
        return videoPartFiltersMemento;
    }

    public VideoTransitionMemento getHeadVideoTransitionMemento() {
        return headVideoTransitionMemento;
    }

    public float getScaleCrop() {
        return scaleCrop;
    }

    public void setScaleCrop(float scaleCrop) {
        this.scaleCrop = scaleCrop;
    }

    public float getTranslateXCrop() {
        return translateXCrop;
    }

    public void setTranslateXCrop(float translateXCrop) {
        this.translateXCrop = translateXCrop;
    }

    public float getTranslateYCrop() {
        return translateYCrop;
    }

    public void setTranslateYCrop(float translateYCrop) {
        this.translateYCrop = translateYCrop;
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

    public void setTranslateXVideo(float translateXVideo) {
        this.translateXVideo = translateXVideo;
    }

    public float getTranslateYVideo() {
        return translateYVideo;
    }

    public void setTranslateYVideo(float translateYVideo) {
        this.translateYVideo = translateYVideo;
    }

    public float getScaleVideo() {
        return scaleVideo;
    }

    public void setScaleVideo(float scaleVideo) {
        this.scaleVideo = scaleVideo;
    }

    public float getRotateVideo() {
        return rotateVideo;
    }

    public void setRotateVideo(float rotateVideo) {
        this.rotateVideo = rotateVideo;
    }

    public void setVideoPartFiltersMemento(VideoPartFiltersMemento videoPartFiltersMemento) {
        this.videoPartFiltersMemento = videoPartFiltersMemento;
    }

    public void setHeadVideoTransitionMemento(VideoTransitionMemento videoTransitionMemento) {
        this.headVideoTransitionMemento = videoTransitionMemento;
    }

    public VideoAnimBuilderType getVideoAnimBuilderType() {
        return videoAnimBuilderType;
    }

    public void setVideoAnimBuilderType(VideoAnimBuilderType videoAnimBuilderType) {
        this.videoAnimBuilderType = videoAnimBuilderType;
    }
}
