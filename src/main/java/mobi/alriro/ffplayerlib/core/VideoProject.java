/*
 * Holds one editing project's timeline and settings: ordered video parts, picture parts used in
 * slideshow mode, filter, music, touch-animation, overlay and sticker parts, plus export and
 * playback options. Time and frame conversions walk the video parts and add up each part's
 * duration and frame count, or use one fixed frame wait time in slideshow mode.
 * buildProjectMemento captures the state as a ProjectMemento, and restoreFromMemento rebuilds each
 * list from one. During a rebuild it reuses parts and decoders that the memento still matches and
 * releases those no longer referenced, then relinks transitions. mergeVideoParts and
 * swapVideoPartsWithBackup work as a pair through a backup list.
 */
package mobi.alriro.ffplayerlib.core;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.parts.AudioPart;
import mobi.alriro.ffplayerlib.parts.FilterPart;
import mobi.alriro.ffplayerlib.parts.ImageVideoPart;
import mobi.alriro.ffplayerlib.parts.PicPart;
import mobi.alriro.ffplayerlib.parts.VideoPart;
import mobi.alriro.ffplayerlib.reverse.AbstractReversePlayback;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.activity.ActivityHolder;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoProject implements ObjectOriginator {
    public static ActivityHolder activity;
    //画布样式
    private BitmapHolder canvasStyle;

    //输出质量
    private int exportQuality;

    //是否保留源音频
    private boolean keepAudio;

    //帧时间
    private double frameWaitTime;

    //是否使用暗角
    private boolean useVignette;

    /**
     * Null means no background. buildProjectMemento skips it when null, and restoreFromMemento
     * replaces it only when the memento carries one, so otherwise the current background survives
     * a restore.
     */
    private BackgroundRes background;

    //导出分辨率，默认1080P
    private FrameSize resolution = FrameSize.DPI_1080;

    //输出文件
    protected String saveVideoPath = "";

    //视频缩放
    private float videoScale = -1f;
    //根据视频缩放 是否缩放舞台
    private boolean canvasScaleFollowVideo = true;
    //旋转方向
    private RotateMode rotateMode = RotateMode.ROTATE_0;

    //背景是否反转
    private boolean bgMirrorFlag = false;

    //视频音量
    private float videoVolume = 1f;
    //音乐音量
    private float musicVolume = 1f;

    /**
     * Read and written only through its getter and setter here; the slideshow branches of
     * getFrameIndexAt and getTimeAtFrame use frameWaitTime, not this value.
     */
    private int frameRate = 6;

    /**
     * Selects picParts instead of videoParts in getTotalDuration, getTotalFrames, getFrameIndexAt
     * and getTimeAtFrame. Within this class it changes only in restoreFromMemento.
     */
    private boolean slideshow = false;

    //是否锁定
    private boolean locked = false;

    //添加音频编码码率
    private int audioBitrate = 128000;
    /**
     * Read only by getTotalDuration, where it decides whether the summed video duration counts
     * once or twice.
     */
    private AbstractReversePlayback.PlayOrder playOrder = AbstractReversePlayback.PlayOrder.NONE;
    private AbstractReversePlayback.MusicMode musicMode = AbstractReversePlayback.MusicMode.REVERSE;

    /**
     * Timeline order: a part's index decides where its duration and frames fall in the conversion
     * methods and which neighbour receives its head transition.
     */
    private List<VideoPart> videoParts = new ArrayList<>();
    /**
     * Non-empty only between a successful mergeVideoParts and the next swapVideoPartsWithBackup.
     * It holds the parts as they were before the merge.
     */
    private List<VideoPart> videoPartsBackup = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList, so for-each loops here iterate a snapshot and do not throw
     * ConcurrentModificationException if another thread adds or removes a part meanwhile.
     */
    private List<PicPart> picParts = new CopyOnWriteArrayList<>();
    private List<FilterPart> filterParts = new ArrayList<>();
    private List<MusicPart> musicParts = new ArrayList<>();

    /**
     * The zone is set to UTC in the constructor so that a millisecond count formats as elapsed
     * time rather than wall-clock time. For example, 65000 ms gives 00:01:05 with this pattern and
     * 01:05 with the mm:ss pattern from updateTimeFormat.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Set once in the constructor and returned as the originator mark; restoring a memento does
     * not change it.
     */
    private long createTimeMillis;

    private List<AbsTouchAnimPart> touchAnimParts = new ArrayList<>();
    /**
     * Every add and remove notification below is skipped while this is null.
     */
    private PartListener listener;
    /**
     * May hold any TimeRange, but buildProjectMemento saves only the FramePart and
     * AbsTouchAnimPart entries, so other kinds do not survive a memento round trip.
     */
    private List<TimeRange> overlayParts = new ArrayList<>();
    private List<VideoSticker> videoStickers = new ArrayList<>();

    /**
     * Called after the list has already changed. Filter parts, plain overlays and touch-animation
     * parts all report through the same two callbacks.
     */
    public interface PartListener {
        void onOverlayPartAdded(TimeRange part);

        void onOverlayPartRemoved(TimeRange part);
    }

    @Override
    public ObjectMemento createMemento() {
        // Always produces a ProjectMemento, the only type restoreFromMemento accepts.
        return buildProjectMemento();
    }

    public VideoProject() {
        // Must run before formatTime is used. The replacement formats built in updateTimeFormat
        // repeat this step because a new SimpleDateFormat starts in the default zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        createTimeMillis = System.currentTimeMillis();
    }

    public void updateTimeFormat() {
        // The duration is in milliseconds and is divided to whole seconds, so hours are shown only
        // when the total exceeds 3600 seconds. For example, 4000000 ms gives 4000 seconds and
        // selects HH:mm:ss, while 3600999 ms gives 3600 and selects mm:ss.
        if (getTotalDuration() / 1000 > 3600) {
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        } else {
            timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }
    }

    public String formatTime(double time) {
        // DateFormat.format(Object) accepts a Number and treats it as milliseconds since the
        // epoch, so any fractional part of the double is dropped.
        return timeFormat.format(time);
    }

    public FrameSize getResolution() {
        return resolution;
    }

    public VideoProject setResolution(FrameSize resolution) {
        this.resolution = resolution;
        return this;
    }

    /**
     * Builds a timestamped .mp4 path in a folder named after PlayerSettings.appName under external
     * storage, creates the folder if needed, and creates an empty file there. If the storage
     * directory is null, saveVideoPath keeps its previous value. If file creation throws, the
     * error is only printed and the path is still kept.
     */
    public void prepareOutputFile() {

        File sdDir = Environment.getExternalStorageDirectory();
        SimpleDateFormat timefomate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        String time = timefomate.format(new Date(System.currentTimeMillis()));
        if (sdDir != null) {
            //输出目录
            String OutputSDPath_dir = sdDir.getAbsolutePath() + "/" + PlayerSettings.appName;
            String OutputSDPath = OutputSDPath_dir + "";
            saveVideoPath = OutputSDPath + "/video_" + time + ".mp4";
            File file = new File(OutputSDPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            //创建输出文件
            File tempFile = new File(saveVideoPath);
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public BackgroundRes getBackground() {
        return background;
    }

    public VideoProject setBackground(BackgroundRes background) {
        this.background = background;
        return this;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    /**
     * Appends without notifying the listener and without relinking transitions; call
     * linkVideoPartTransitions after changing the order.
     */
    public void addVideoPart(VideoPart videoPart) {
        videoParts.add(videoPart);
    }

    public void addFilterPart(FilterPart filterPart) {
        // FilterPart is passed where the callback takes a TimeRange, so filters are reported to
        // the listener as overlays.
        filterParts.add(filterPart);
        if (this.listener != null) {
            this.listener.onOverlayPartAdded(filterPart);
        }
    }

    public void addOverlayPart(TimeRange part) {
        overlayParts.add(part);
        if (this.listener != null) {
            this.listener.onOverlayPartAdded(part);
        }
    }


    public void insertVideoPart(int position, VideoPart videoPart) {
        // A null part or an out-of-range position is ignored without error. position == size
        // appends at the end.
        if (videoPart != null && position >= 0 && position <= videoParts.size()) {
            videoParts.add(position, videoPart);
        }
    }

    public void removeVideoPart(VideoPart part) {
        videoParts.remove(part);
    }

    public void removeFilterPart(FilterPart part) {
        filterParts.remove(part);
        if (this.listener != null) {
            this.listener.onOverlayPartRemoved(part);
        }
    }

    public void removeOverlayPart(TimeRange part) {
        overlayParts.remove(part);
        // A FramePart is released here whether or not it was actually in the list, so the caller
        // must not reuse it afterwards.
        if (part instanceof FramePart) {
            ((FramePart) part).release();
        }

        if (this.listener != null) {
            this.listener.onOverlayPartRemoved(part);
        }
    }

    public int indexOfVideoPart(VideoPart videoPart) {
        return videoParts.indexOf(videoPart);
    }

    public List<VideoPart> getVideoParts() {
        return videoParts;
    }

    public List<FilterPart> getFilterParts() {
        return filterParts;
    }

    public List<TimeRange> getOverlayParts() {
        return overlayParts;
    }

    public VideoPart getVideoPart(int index) {
        // Returns null rather than throwing for an out-of-range index. The same pattern is used
        // for pic and filter parts below.
        if (videoParts != null && videoParts.size() > index && index >= 0) {
            return videoParts.get(index);
        }
        return null;
    }

    public PicPart getPicPart(int index) {
        if (picParts != null && picParts.size() > index && index >= 0) {
            return picParts.get(index);
        }
        return null;
    }


    public FilterPart getFilterPart(int index) {
        if (filterParts != null && filterParts.size() > index && index >= 0) {
            return filterParts.get(index);
        }
        return null;
    }

    public int getVideoPartCount() {
        return videoParts != null ? videoParts.size() : 0;
    }

    public int getPicPartCount() {
        return picParts != null ? picParts.size() : 0;
    }

    public int getFilterPartCount() {
        return filterParts != null ? filterParts.size() : 0;
    }

    public int getOverlayPartCount() {
        return overlayParts != null ? overlayParts.size() : 0;
    }

    public MusicPart getMusicPart(int index) {
        if (musicParts != null && musicParts.size() > index) {
            return musicParts.get(index);
        }
        return null;
    }

    public int getMusicPartCount() {
        return musicParts != null ? musicParts.size() : 0;
    }


    public List<AbsTouchAnimPart> getTouchAnimParts() {
        return touchAnimParts;
    }

    public void addTouchAnimPart(AbsTouchAnimPart animPart) {
        // Stored in touchAnimParts but reported through the overlay callback. removeTouchAnimPart
        // does not send the matching removal callback.
        touchAnimParts.add(animPart);
        if (this.listener != null) {
            this.listener.onOverlayPartAdded(animPart);
        }
    }

    public void removeTouchAnimPart(AbsTouchAnimPart animPart) {
        // Matches by runtime class, not by identity: the last entry of the same class as the
        // argument is removed and released. For example, with [A1, B, A2], passing any A removes
        // A2.
        synchronized (touchAnimParts) {
            int i = 0;
            int realIndex = -1;
            for (AbsTouchAnimPart part : touchAnimParts) {
                if (part.getClass() == animPart.getClass()) {
                    realIndex = i;
                }
                i++;
            }
            if (realIndex != -1) {
                AbsTouchAnimPart part = touchAnimParts.remove(realIndex);
                if (part != null) {
                    part.release();
                }
            }
        }
    }

    public List<MusicPart> getMusicParts() {
        return musicParts;
    }


    public double getFrameWaitTime() {
        return frameWaitTime;
    }


    public RotateMode getRotateMode() {
        return rotateMode;
    }

    public VideoProject setRotateMode(RotateMode rotateMode) {
        this.rotateMode = rotateMode;
        return this;
    }


    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public void setBgMirrorFlag(boolean bgMirrorFlag) {
        this.bgMirrorFlag = bgMirrorFlag;
    }


    public List<VideoSticker> getVideoStickers() {
        return videoStickers;
    }

    /**
     * Slideshow sums picture lengths. Otherwise it sums video part durations, and the sum is
     * doubled only for ORIGINAL_REVERSE and REVERSE_ORIGINAL, since both halves play the whole
     * footage. For example, parts of 3000 and 2000 ms give 10000 under ORIGINAL_REVERSE.
     */
    public long getTotalDuration() {
        long total = 0;
        if (isSlideshow()) {
            for (PicPart part : picParts) {
                total += part.getLengthInTime();
            }
        } else if (playOrder != AbstractReversePlayback.PlayOrder.NONE) {
            for (VideoPart part : videoParts) {
                total += part.getDuration();
            }
            if (playOrder == AbstractReversePlayback.PlayOrder.ORIGINAL_REVERSE || playOrder == AbstractReversePlayback.PlayOrder.REVERSE_ORIGINAL) {
                total *= 2;
            }
        } else {
            for (VideoPart part : videoParts) {
                total += part.getDuration();
            }
        }
        return total;
    }

    /**
     * Unlike getTotalDuration, playOrder is ignored here, so a doubled duration is not matched by
     * a doubled frame count.
     */
    public int getTotalFrames() {
        int total = 0;
        if(isSlideshow()){
            for (PicPart part : picParts) {
                total += part.getFrameCount();
            }
        }else{
            for (VideoPart part : videoParts) {
                total += part.getFrameLength();
            }
        }
        return total;
    }

    /**
     * Adds each part's end time until one ends after the requested time, counting whole parts'
     * frames along the way, then adds the rounded offset inside that part. For example, part A
     * (2000 ms, 50 frames) and part B (frame wait 40 ms) with time 2120 give 50 + 120/40 = 53. A
     * time at or past the end returns the total frame count.
     */
    public int getFrameIndexAt(long time) {
        if(!isSlideshow()) {
            int i = 0;
            long startTime = 0;
            for (VideoPart part : getVideoParts()) {
                startTime += part.getDuration();
                if (startTime > time) {
                    // The offset is measured from this part's start time, which is the running end
                    // time minus its own duration.
                    int partOffset = (int) Math.round((time - (startTime - part.getDuration())) / part.getFrameWaitTime());
                    i = i + partOffset;
                    break;
                } else {
                    i += part.getFrameLength();
                }
            }
            return i;
        }else{
            // Slideshow frames are evenly spaced by frameWaitTime, and the cast truncates toward
            // zero.
            return (int)(time / getFrameWaitTime());
        }

    }

    /**
     * Inverse of getFrameIndexAt: whole parts add their full duration until the part holding the
     * frame is reached, then its frame wait is multiplied by the frame's offset in that part. With
     * the example above, frame 53 gives 2000 + 40 * 3 = 2120 ms. A frame past the end returns the
     * summed duration.
     */
    public long getTimeAtFrame(long frameIndex){
        if(!isSlideshow()) {

            long time = 0;

            long frame = 0;
            for (VideoPart part : getVideoParts()) {
                frame += part.getFrameLength();
                if (frame > frameIndex) {
                    long partStartFrame = frame - part.getFrameLength();
                    time += (part.getFrameWaitTime() * (frameIndex - partStartFrame));
                    break;
                } else {
                    time += part.getDuration();
                }
            }
            return time;
        }else{
            return (long) (frameIndex*getFrameWaitTime());
        }
    }


    /**
     * A time exactly on a boundary belongs to the earlier picture, and any time past the end maps
     * to the last one. For example, lengths 1000 and 1000 give index 0 for 1000 ms, 1 for 1001 ms
     * and 1 for 5000 ms. An empty list returns 0.
     */
    public int getPicPartIndexAt(long time) {
        long startTime = 0;
        for (int i = 0; i < picParts.size(); i++) {
            startTime += picParts.get(i).getLengthInTime();

            if (time <= startTime || i == picParts.size() - 1) {
                return i;
            }
        }
        return 0;
    }



    /**
     * 输出质量
     */

    public int getExportQuality() {
        return exportQuality;
    }

    public void setExportQuality(int exportQuality) {
        this.exportQuality = exportQuality;
    }

    /**
     * Saved and restored in the memento as is, including the default of -1.
     */
    public float getVideoScale() {
        return videoScale;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }


    public BitmapHolder getCanvasStyle() {
        return canvasStyle;
    }

    public void setCanvasStyle(BitmapHolder canvasStyle) {
        this.canvasStyle = canvasStyle;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }



    public boolean isSlideshow() {
        return slideshow;
    }

    public boolean isCanvasScaleFollowVideo() {
        return canvasScaleFollowVideo;
    }

    public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
        this.canvasScaleFollowVideo = canvasScaleFollowVideo;
    }

    public boolean isKeepAudio() {
        return keepAudio;
    }


    /**
     * Copies each part's head transition onto its predecessor as the tail transition, passing
     * keepAudio along, and clears the first part's head transition because nothing plays before
     * it. The links reflect list order only at call time, so they go stale after inserts or
     * removals until this runs again.
     */
    public void linkVideoPartTransitions() {
        for (int i = 0; i < videoParts.size(); i++) {
            VideoPart videoPart = videoParts.get(i);
            if (i > 0) {
                TransitionOriginator transition = videoPart.getHeadTransition();
                VideoPart lastVideoPart = videoParts.get(i - 1);
                if (transition != null) {
                    lastVideoPart.setTailTransition(transition, keepAudio);
                } else {
                    lastVideoPart.setTailTransition(null, keepAudio);
                }
            } else {
                //第一个片段，不需要有转场
                videoPart.setHeadTransition((TransitionOriginator) null);
            }
        }
    }

    public synchronized boolean mergeVideoParts() {
        // Merging needs at least two parts that all hold the identical source object (compared
        // with !=, not equals); otherwise it returns false and leaves the list untouched.
        if (videoParts.size() > 1) {
            VideoPlayerBase source = videoParts.get(0).getSource();
            boolean match = true;
            for (VideoPart part : videoParts) {
                if (part.getSource() != source) {
                    match = false;
                    break;
                }
            }
            if (match) {
                int dura = 0;//总时长
                int offset = 0;//偏移量
                // The pre-merge list is saved so that swapVideoPartsWithBackup can later rebuild
                // individual parts from it.
                videoPartsBackup.clear();
                videoPartsBackup.addAll(videoParts);
                offset = videoPartsBackup.get(0).getStartFrame();
                for (VideoPart part : videoPartsBackup) {
                    // dura is the sum of frame lengths, so the merged part covers one run starting
                    // at the first part's start frame. For example, [100,150) and [300,350) become
                    // [100,200). The speed is reset to 1.0.
                    dura += part.getFrameLength();
                }
                VideoPart newPart = videoParts.get(0).copy();
                newPart.setFrameRange(offset, offset + dura);
                newPart.setPlaySpeed(1.0f);
                videoParts.clear();
                videoParts.add(newPart);
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes mergeVideoParts while keeping any trim made to the merged part. Its start frame
     * selects the first original part that contains it; earlier parts are dropped and that part's
     * start is moved. Its end frame then selects the first part whose inclusive range holds it;
     * later parts are dropped and that part's end is moved. For example, backup [100,150),
     * [300,350) and a merged part trimmed to [120,140) restore to a single part [120,140). Returns
     * false when no backup exists.
     */
    public synchronized boolean swapVideoPartsWithBackup() {
        if (videoPartsBackup.size() > 0) {

            // Read before the list is cleared because the merged part's range and orientation
            // drive the rest of the method.
            VideoPart front = this.videoParts.get(0);
            int start = front.getStartFrame();
            int end = front.getEndFrame();
            this.videoParts.clear();
            this.videoParts.addAll(videoPartsBackup);
            this.videoPartsBackup.clear();

            List<VideoPart> removes = new ArrayList<>();
            boolean foundFront = false;
            for (VideoPart part : this.videoParts) {
                if (part.containsFrame(start)) {
                    part.setStartFrame(start);
                    foundFront = true;
                    break;
                } else {
                    removes.add(part);
                }
            }

            if (foundFront) {
                for (VideoPart part : removes) {
                    this.videoParts.remove(part);
                }
            } else {
                // If no part contains the start frame, nothing is dropped and the first part
                // simply takes the new start.
                this.videoParts.get(0).setStartFrame(start);
            }


            int realIndex = -1;
            for (int i = 0; i < this.videoParts.size(); i++) {
                VideoPart part = this.videoParts.get(i);
                int dstStart = part.getStartFrame();
                int dstEnd = part.getEndFrame();
                if ((dstStart <= end && end <= dstEnd)) {
                    part.setEndFrame(end);
                    realIndex = i;
                    break;
                }
            }
            if (realIndex != -1) {
                removes.clear();
                for (int i = realIndex + 1; i < this.videoParts.size(); i++) {
                    removes.add(this.videoParts.get(i));
                }

                for (VideoPart part : removes) {
                    this.videoParts.remove(part);
                }
            } else {
                // If no part holds the end frame, the last part takes it and no parts are removed
                // from the tail.
                this.videoParts.get(this.videoParts.size() - 1).setEndFrame(end);
            }

            // Each restored part takes the merged part's mirror, flip and rotation, so orientation
            // edits made while merged are kept.
            for (VideoPart part : this.videoParts) {
                part.setMirror(front.isMirror());
                part.setFlip(front.isFlip());
                part.setRotate(front.getRotate());
            }


            return true;
        }
        return false;
    }


    /**
     * Settings not written here, such as resolution, rotate mode, export quality, keepAudio, frame
     * rate and lock state, keep their current values when this memento is restored later.
     */
    public ProjectMemento buildProjectMemento() {
        ProjectMemento memento = new ProjectMemento();

        memento.setBgMirrorFlag(bgMirrorFlag);
        memento.setCanvasScaleFollowVideo(canvasScaleFollowVideo);
        memento.setMusicVolume(musicVolume);
        memento.setVideoVolume(videoVolume);
        memento.setUseVignette(useVignette);
        memento.setVideoScale(videoScale);
        // The duration is calculated at the time of saving, so it reflects playOrder and slideshow
        // mode as they are at this moment.
        memento.setDuration(getTotalDuration());
        memento.setSaveVideoPath(saveVideoPath);
        memento.setSlideshow(slideshow);
        memento.setFrameWaitTime(frameWaitTime);

        if (background != null) {
            memento.setBackgroundMemento((BackgroundMemento) background.createMemento());
        }

        for (VideoPart part : videoParts) {
            memento.addVideoPartMemento(part.toMemento());
        }

        for (PicPart part : picParts) {
            memento.addPicPartMemento(part.toMemento());
        }

        for (FilterPart part : filterParts) {
            memento.addFilterPartMemento(part.toMemento());
        }

        for (MusicPart musicPart : musicParts) {
            memento.addMusicPartMemento(musicPart.saveToMemento());
        }

        for (VideoSticker sticker : videoStickers) {
            memento.addVideoStickerMemento(sticker.createMemento());
        }

        for (AbsTouchAnimPart animPart : touchAnimParts) {
            memento.addTouchAnimPartMementos(animPart.createMemento());
        }

        // Overlay touch animations go into a separate memento list from touchAnimParts, so
        // restoreFrameParts can put them back into overlayParts and not into touchAnimParts.
        for (TimeRange part : overlayParts) {
            if (part instanceof FramePart) {
                memento.addFramePartMemento(((FramePart) part).createMemento());
            } else if (part instanceof AbsTouchAnimPart) {
                memento.addFrameTouchAnimPartMementos(((AbsTouchAnimPart) part).createMemento());
            }
        }

        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Any other memento type is ignored, leaving the project unchanged.
        if (!(objectMemento instanceof ProjectMemento)) {
            return;
        }
        ProjectMemento projectMemento = (ProjectMemento) objectMemento;


        this.bgMirrorFlag = projectMemento.isBgMirrorFlag();
        this.canvasScaleFollowVideo = projectMemento.isCanvasScaleFollowVideo();
        this.musicVolume = projectMemento.getMusicVolume();
        this.videoVolume = projectMemento.getVideoVolume();
        this.useVignette = projectMemento.isUseVignette();
        this.videoScale = projectMemento.getVideoScale();
        this.saveVideoPath = projectMemento.getSaveVideoPath();
        this.slideshow = projectMemento.isSlideshow();
        this.frameWaitTime = projectMemento.getFrameWaitTime();

        if (projectMemento.getBackgroundMemento() != null) {
            BackgroundMemento memento = projectMemento.getBackgroundMemento();
            this.background = memento.createBackgroundRes();
            // The context is set before the background restores its own state from the memento.
            this.background.setContext(PlayerSettings.context);
            this.background.restoreFromMemento(memento);
        }


        // Video parts are rebuilt first; transitions are linked only after the list is final, and
        // shared decoders are separated last.
        restoreVideoParts(projectMemento);
        restorePicParts(projectMemento);
        restoreFilterParts(projectMemento);

        restoreMusicParts(projectMemento);

        restoreVideoStickers(projectMemento);

        restoreTouchAnimParts(projectMemento);

        restoreFrameParts(projectMemento);

        linkVideoPartTransitions();
        relinkSharedSources();

    }

    // Parts with a head transition that share a source already in use get their own decoder copy
    private void relinkSharedSources() {
        List<VideoPlayerBase> sources = new ArrayList<>();
        for (VideoPart part : videoParts) {
            if (part.getHeadTransition() != null && sources.contains(part.getSource())) {
                VideoPlayerBase source = part.getSource();
                if (source instanceof VideoDecoder) {
                    part.setSource(((VideoDecoder) source).copy());
                }
            }
            sources.add(part.getSource());
        }
    }

    /**
     * When parts already exist, each memento first tries to claim an existing part through
     * memento.contains, and otherwise builds a part on an existing decoder with the same path or a
     * newly opened one. Mementos whose source file is missing are dropped. Decoders left without
     * any part are released at the end. When the list is empty, everything is built fresh, and
     * decoders are shared only between mementos with the same path.
     */
    private void restoreVideoParts(ProjectMemento projectMemento) {
        synchronized (videoParts) {
            if (videoParts.size() > 0) {
                ArrayList<VideoPlayerBase> originalSources = new ArrayList<>();
                ArrayList<VideoPlayerBase> newSources = new ArrayList<>();
                ArrayList<VideoPart> newVideoParts = new ArrayList<>();
                // Collects each distinct current decoder once, so a decoder used by several parts
                // is checked and released at most once.
                for (VideoPart part : videoParts) {
                    if (!originalSources.contains(part.getSource())) {
                        originalSources.add(part.getSource());
                    }
                }
                List<VideoPartMemento> videoPartMementos = projectMemento.getVideoPartMementos();
                for (VideoPartMemento memento : videoPartMementos) {
                    VideoPart existPart = null;
                    for (VideoPart part : videoParts) {
                        if (memento.contains(part)) {
                            existPart = part;
                            break;
                        }
                    }
                    if (existPart != null) {
                        newVideoParts.add(existPart);
                        existPart.restoreFromMemento(memento);
                    } else {
                        String path = memento.getVideoSourcePath();
                        if (fileExists(path)) {
                            VideoPlayerBase srcDecoder = null;
                            for (VideoPlayerBase source : originalSources) {
                                if (source.getPath().equals(path)) {
                                    srcDecoder = source;
                                    break;
                                }
                            }
                            if (srcDecoder == null) {
                                if (memento instanceof ImageVideoPartMemento) {
                                    srcDecoder = new StillImagePlayer();
                                    srcDecoder.openVideo(path);
                                    originalSources.add(srcDecoder);
                                } else {
                                    srcDecoder = new VideoPlayerBase();
                                    // Decoders run in dual-video mode only when the screen width
                                    // is at least 1080 pixels.
                                    boolean isBig = ScreenInfoUtil.getScreenWidth(PlayerSettings.context) >= 1080;
                                    srcDecoder.setDualVideo(isBig);
                                    srcDecoder.openVideo(path);
                                    originalSources.add(srcDecoder);
                                }
                            }
                            VideoPart part = null;
                            if (memento instanceof ImageVideoPartMemento) {
                                // ImageVideoPart requires a StillImagePlayer source, which is why
                                // image mementos open their decoder as one.
                                part = new ImageVideoPart((StillImagePlayer) srcDecoder);
                            } else {
                                part = new VideoPart(srcDecoder);
                            }

                            part.restoreFromMemento(memento);
                            newVideoParts.add(part);
                        }

                    }
                }
                // The list is swapped only after all mementos are processed, so the matching loop
                // above always searches the old parts.
                videoParts.clear();
                videoParts.addAll(newVideoParts);

                for (VideoPart part : videoParts) {
                    if (newSources.indexOf(part.getSource()) < 0) {
                        newSources.add(part.getSource());
                    }
                }
                ArrayList<VideoPlayerBase> needRemove = new ArrayList<>();

                // A decoder from before the restore, or one opened above, that no kept part
                // references is released, so its resources do not outlive the parts.
                for (VideoPlayerBase source : originalSources) {
                    if (!newSources.contains(source)) {
                        needRemove.add(source);
                    }
                }

                for (VideoPlayerBase dec : needRemove) {
                    dec.release();
                }
            } else {
                List<VideoPartMemento> videoPartMementos = projectMemento.getVideoPartMementos();
                ArrayList<VideoPlayerBase> decoders = new ArrayList<>();
                VideoPart part;
                if (videoPartMementos.size() > 0) {
                    for (VideoPartMemento memento : videoPartMementos) {
                        String path = memento.getVideoSourcePath();
                        if (fileExists(path)) {
                            VideoPlayerBase decoder = null;
                            for (VideoPlayerBase dec : decoders) {
                                if (path.equals(dec.getPath())) {
                                    decoder = dec;
                                    break;
                                }
                            }
                            if (decoder == null) {
                                if (memento instanceof ImageVideoPartMemento) {
                                    decoder = new StillImagePlayer();
                                    decoder.openVideo(path);
                                    decoders.add(decoder);
                                } else {
                                    decoder = new VideoPlayerBase();
                                    boolean isBig = ScreenInfoUtil.getScreenWidth(PlayerSettings.context) >= 1080;
                                    decoder.setDualVideo(isBig);
                                    decoder.openVideo(path);
                                    decoders.add(decoder);
                                }
                            }
                            if (memento instanceof ImageVideoPartMemento) {
                                part = new ImageVideoPart((StillImagePlayer) decoder);
                            } else {
                                part = new VideoPart(decoder);
                            }

                            part.restoreFromMemento(memento);
                            videoParts.add(part);
                        }

                    }
                }
            }
        }
    }

    private boolean fileExists(String path) {
        if (path == null || "".equals(path)) {
            return false;
        } else if (path.contains("file://")) {
            path = path.substring("file://".length(), path.length());
            File f = new File(path);
            if (f.exists()) {
                return true;
            }
        } else {
            File f = new File(path);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picture parts are always rebuilt, never reused. Old thumbnails are cleared first, and a null
     * memento list leaves the list empty.
     */
    private void restorePicParts(ProjectMemento projectMemento) {
        synchronized (picParts) {
            List<PicPartMemento> picPartMementos
                    = projectMemento.getPicPartMementos();

            if (picParts.size() > 0) {
                for (PicPart part : picParts) {
                    part.clearThumbnail();
                }
            }

            picParts.clear();
            if (picPartMementos != null) {
                for (PicPartMemento part : picPartMementos) {
                    // The constructor argument is overwritten by restoreFromMemento on the next
                    // line.
                    PicPart newPart = new PicPart(0);
                    newPart.restoreFromMemento(part);
                    picParts.add(newPart);
                }
            }
        }
    }

    /**
     * A null memento list keeps the current filters. Otherwise the memento's type picks the part
     * class, and the old filters are replaced without listener callbacks.
     */
    private void restoreFilterParts(ProjectMemento projectMemento) {
        synchronized (filterParts) {
            List<FilterPartMemento> filterPartMementos = projectMemento.getFilterPartMementos();

            if (filterPartMementos != null) {
                ArrayList<FilterPart> parts = new ArrayList<>();
                for (FilterPartMemento memento : filterPartMementos) {
                    if (memento instanceof SpotlightFilterPartMemento) {
                        // Spotlight filters receive this project, unlike the other two kinds.
                        SpotlightFilterPart part = new SpotlightFilterPart(GPUFilterType.NOFILTER, 0, 0, this);
                        part.restoreFromMemento(memento);
                        parts.add(part);
                    } else if (memento instanceof MultipleFilterPartMemento) {
                        MultipleFilterPart part = new MultipleFilterPart();
                        part.restoreFromMemento(memento);
                        parts.add(part);
                    } else {
                        FilterPart part = new FilterPart();
                        part.restoreFromMemento(memento);
                        parts.add(part);
                    }

                }
                filterParts.clear();
                filterParts.addAll(parts);
            }
        }
    }

    /**
     * Follows the same scheme as restoreVideoParts: reuse music parts that the memento matches,
     * reuse audio players by path, open new players for missing ones, and release players no kept
     * part uses. A memento whose audio file does not exist is dropped.
     */
    private void restoreMusicParts(ProjectMemento projectMemento) {
        List<AddMusicPartMemento> addMusicPartMementos = projectMemento.getAddMusicPartMementos();


        synchronized (musicParts) {
            if (musicParts.size() > 0) {
                ArrayList<AudioPlayer> originAudios = new ArrayList<>();
                ArrayList<AudioPlayer> newAudios = new ArrayList<>();
                ArrayList<MusicPart> newArrayList = new ArrayList<>();
                for (MusicPart part : musicParts) {
                    if (!originAudios.contains(part.getAudioPart().getAudioSource())) {
                        originAudios.add(part.getAudioPart().getAudioSource());
                    }
                }
                for (AddMusicPartMemento memento : addMusicPartMementos) {
                    MusicPart existPart = null;
                    for (MusicPart part : musicParts) {
                        if (memento.contains(part)) {
                            existPart = part;
                            break;
                        }
                    }
                    if (existPart != null) {
                        newArrayList.add(existPart);
                        existPart.restoreFromMemento(memento);
                    } else {
                        String audioPath = memento.getAudioPartMemento().getAuidoPath();

                        if (new File(audioPath).exists()) {
                            AudioPlayer audioSrc = null;
                            for (AudioPlayer audioPlayer : originAudios) {
                                if (audioPlayer.path.equals(audioPath)) {
                                    audioSrc = audioPlayer;
                                    break;
                                }
                            }
                            if (audioSrc == null) {
                                audioSrc = new AudioPlayer();
                                audioSrc.openAudio(audioPath);
                                originAudios.add(audioSrc);
                            }
                            AudioPart audioPart = new AudioPart(audioSrc);

                            MusicPart musicPart = new MusicPart(audioPart);

                            musicPart.restoreFromMemento(memento);

                            newArrayList.add(musicPart);
                        }

                    }
                }
                // Re-entering a monitor the thread already holds is allowed in Java, so this inner
                // block does not block.
                synchronized (musicParts) {
                    musicParts.clear();
                    musicParts.addAll(newArrayList);

                    for (MusicPart part : musicParts) {
                        if (!newAudios.contains(part.getAudioPart().getAudioSource())) {
                            newAudios.add(part.getAudioPart().getAudioSource());
                        }
                    }
                    ArrayList<AudioPlayer> needRemove = new ArrayList<>();

                    for (AudioPlayer audioPlayer : originAudios) {
                        if (!newAudios.contains(audioPlayer)) {
                            needRemove.add(audioPlayer);
                        }
                    }
                    for (AudioPlayer item : needRemove) {
                        item.release();
                    }
                }

            } else {
                ArrayList<AudioPlayer> playerList = new ArrayList<>();

                synchronized (musicParts) {
                    if (addMusicPartMementos.size() > 0) {
                        for (AddMusicPartMemento memento : addMusicPartMementos) {
                            String audioPath = memento.getAudioPartMemento().getAuidoPath();
                            if (new File(audioPath).exists()) {

                                AudioPlayer audio = null;
                                for (AudioPlayer item : playerList) {
                                    if (audioPath.equals(item.path)) {
                                        audio = item;
                                        break;
                                    }
                                }
                                if (audio == null) {
                                    audio = new AudioPlayer();
                                    audio.openAudio(audioPath);
                                    playerList.add(audio);
                                }
                                AudioPart audioPart = new AudioPart(audio);

                                MusicPart musicPart = new MusicPart(audioPart);

                                musicPart.restoreFromMemento(memento);

                                musicParts.add(musicPart);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Existing stickers are reused when a memento contains them, and otherwise new ones are
     * created. Stickers no longer listed are released only after the list is replaced.
     */
    private void restoreVideoStickers(ProjectMemento projectMemento) {
        List<VideoStickerMemento> videoStickerMementos = projectMemento.getVideoStickerMementos();

        synchronized (videoStickers) {
            if (videoStickers.size() > 0) {
                ArrayList<VideoSticker> stickers = new ArrayList<>();
                for (VideoStickerMemento emento : videoStickerMementos) {
                    VideoSticker sticker = null;
                    // The loop has no break, so if several stickers match, the last one wins.
                    for (VideoSticker item : videoStickers) {
                        if (emento.contains(item)) {
                            sticker = item;
                        }
                    }
                    if (sticker == null) {
                        sticker = emento.createVideoSticker();
                    }
                    // createVideoSticker may return null; such mementos are skipped.
                    if (sticker != null) {
                        sticker.restoreFromMemento(emento);
                        stickers.add(sticker);
                    }
                }
                ArrayList<VideoSticker> needRemove = new ArrayList<>();
                for (VideoSticker item : videoStickers) {
                    if (!stickers.contains(item)) {
                        needRemove.add(item);
                    }
                }
                videoStickers.clear();
                videoStickers.addAll(stickers);
                for (VideoSticker item : needRemove) {
                    item.release();
                }
            } else {
                for (VideoStickerMemento emento : videoStickerMementos) {
                    if (emento != null) {
                        VideoSticker videoSticker = emento.createVideoSticker();
                        if (videoSticker != null) {
                            videoSticker.restoreFromMemento(emento);
                            videoStickers.add(videoSticker);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null memento list keeps the current parts. Otherwise every existing part is released and
     * the list is rebuilt through the type factory, which can return null for a type it does not
     * handle; such parts are skipped.
     */
    private void restoreTouchAnimParts(ProjectMemento projectMemento) {
        List<TouchAnimPartMemento> touchAnimPartMementos = projectMemento.getTouchAnimPartMementos();

        if (touchAnimPartMementos != null) {
            synchronized (touchAnimParts) {
                if (touchAnimParts.size() > 0) {
                    for (AbsTouchAnimPart part : touchAnimParts) {
                        part.release();
                    }
                }
                touchAnimParts.clear();
                for (TouchAnimPartMemento memento : touchAnimPartMementos) {
                    AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerSettings.context, memento.getTouchStickerAnimType());
                    if (part != null) {
                        part.restoreFromMemento(memento);
                        touchAnimParts.add(part);
                    }
                }
            }

        }
    }


    /**
     * Runs only when the frame-part memento list is non-null. Existing frame and touch-animation
     * overlays are released, then frame parts are added before overlay animations, so after a
     * restore all frames come first whatever their original order was.
     */
    private void restoreFrameParts(ProjectMemento projectMemento) {
        List<FramePartMemento> framePartMementos = projectMemento.getFramePartMementos();

        if (framePartMementos != null) {

            List<TouchAnimPartMemento> frameTouchAnimPartMementos = projectMemento.getFrameTouchAnimPartMementos();
            synchronized (overlayParts) {
                if (overlayParts.size() > 0) {
                    for (TimeRange part : overlayParts) {
                        if (part instanceof FramePart) {
                            ((FramePart) part).release();
                        }
                        if (part instanceof AbsTouchAnimPart) {
                            ((AbsTouchAnimPart) part).release();
                        }
                    }
                }
                overlayParts.clear();
                for (FramePartMemento memento : framePartMementos) {
                    FramePart part = FramePart.CreateFramePartFromType(memento.getFramePartType());
                    if (part != null) {
                        part.restoreFromMemento(memento);
                        overlayParts.add(part);
                    }
                }
                for (TouchAnimPartMemento memento : frameTouchAnimPartMementos) {
                    AbsTouchAnimPart animPart = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerSettings.context, memento.getTouchStickerAnimType());
                    if (animPart != null) {
                        animPart.restoreFromMemento(memento);
                        overlayParts.add(animPart);
                    }
                }
            }

        }
    }


    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }



    /**
     * Returns the construction time, which ties mementos to this project instance.
     */
    @Override
    public long getOriginatorMark() {
        return createTimeMillis;
    }

}
