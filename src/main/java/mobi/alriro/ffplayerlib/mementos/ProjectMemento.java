/*
 * Holds the saved state of one editing project. It keeps global settings such as scale, vignette,
 * mirror flag and the two volume levels, an optional background, and separate lists of clip,
 * filter, music, sticker, touch-animation, frame and picture entries. The constructor creates
 * every list empty, so the add methods can append at once. The getters hand out the live lists,
 * which callers may change in place. checkValid ties the class to the file system and to
 * PlayerSettings.context: a project counts as usable only when firstVideoPath finds an existing
 * clip file or firstPicUriPath can open a picture URI.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * @category: 工程备忘录
 */

public class ProjectMemento extends ObjectMemento {

    /**
     * Java serialization uses this fixed id to match stored copies against the class, so it stays
     * the same while field changes remain compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Starts at 0 until setVideoScale runs; nothing here checks its range.
     */
    private float videoScale;
    private boolean isCanvasScaleFollowVideo;
    private boolean bgMirrorFlag = false;
    private boolean isUseVignette;
    // 视频原声音音量 初始为正常即 1.0
    private float videoVolume = 1.0f;
    // 音乐原声音音量 初始为正常即 1.0
    private float musicVolume = 1.0f;
    /**
     * Stored exactly as passed to setDuration; the class neither computes nor checks it, and it
     * starts at 0.
     */
    private long duration;

    /**
     * Null until setBackgroundMemento runs, unlike the lists, which the constructor creates.
     */
    private BackgroundMemento backgroundMemento;

    private List<VideoPartMemento> videoPartMementos;
    private List<FilterPartMemento> filterPartMementos;
    private List<AddMusicPartMemento> addMusicPartMementos;
    private List<VideoStickerMemento> videoStickerMementos;
    private List<TouchAnimPartMemento> touchAnimPartMementos;
    //帧 start
    private List<FramePartMemento> framePartMementos;
    /**
     * Has the same element type as touchAnimPartMementos but is a separate list, so frame
     * animations and the other touch animations are added and read through different methods.
     */
    private List<TouchAnimPartMemento> frameTouchAnimPartMementos;
    /**
     * Project-level value stored apart from the field of the same name in each VideoPartMemento;
     * neither one updates the other.
     */
    private double frameWaitTime;
    //帧 end

    //图
    private List<PicPartMemento> picPartMementos;
    //导出的视频路径

    private String saveVideoPath;
    private boolean isSlideshow = false;

    /**
     * Creates all eight lists so every add method can append without a null check;
     * backgroundMemento and saveVideoPath stay null.
     */
    public ProjectMemento() {
        super();
        videoPartMementos = new ArrayList<>();
        filterPartMementos = new ArrayList<>();
        addMusicPartMementos = new ArrayList<>();
        videoStickerMementos = new ArrayList<>();
        touchAnimPartMementos = new ArrayList<>();
        //帧
        framePartMementos = new ArrayList<>();
        //图
        picPartMementos = new ArrayList<>();
        frameTouchAnimPartMementos=new ArrayList<>();
    }


    /**
     * Because && stops at the first false operand, firstPicUriPath, which opens streams, runs only
     * when no clip file is found. Example: a project with one existing clip returns true after the
     * file check alone, while a picture-only project returns true only if a picture URI opens.
     */
    public boolean checkValid() {
        if (firstVideoPath() == null && firstPicUriPath() == null) {
            return false;
        } else {
            return true;
        }
    }

    public String firstVideoPath() {

        List<VideoPartMemento> videoPartMementos = this.getVideoPartMementos();
        if (videoPartMementos != null && videoPartMementos.size() > 0) {

            for (VideoPartMemento videoPartMemento : videoPartMementos) {
                if (videoPartMemento != null) {
                    String path = videoPartMemento.getVideoSourcePath();
                    if (path != null && !"".equals(path)) {
                        if (path.contains("file://")) {
                            String p = path.substring("file://".length(), path.length());
                            File file = new File(p);
                            if (file.exists()) {
                                return path;
                            }
                        } else {
                            File file = new File(path);
                            if (file.exists()) {
                                return path;
                            }
                        }

                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first picture URI string that the content resolver can open, after closing the
     * test stream. It needs PlayerSettings.context; while that is null every entry is skipped and
     * the result is null.
     */
    public String firstPicUriPath() {
        List<PicPartMemento> picPartMementos = this.getPicPartMementos();
        if (picPartMementos != null && picPartMementos.size() > 0) {

            for (PicPartMemento picPartMemento : picPartMementos) {
                if (picPartMemento != null) {
                    String path = picPartMemento.getUri();
                    if (path != null && PlayerSettings.context != null) {
                        InputStream inputStream = null;
                        Uri imgurl = Uri.parse(path);
                        // Open or close failures are only printed; that entry is skipped and the
                        // search goes on to the next picture.
                        try {
                            inputStream = PlayerSettings.context.getContentResolver().openInputStream(imgurl);


                            // A null stream means the URI gave nothing to read, so the loop moves
                            // on.
                            if (inputStream != null) {
                                inputStream.close();
                                return path;
                            }


                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        return null;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public void setCanvasScaleFollowVideo(boolean ifCanvasScaleFollowVideo) {
        this.isCanvasScaleFollowVideo = ifCanvasScaleFollowVideo;
    }

    public void setBgMirrorFlag(boolean bgMirrorFlag) {
        this.bgMirrorFlag = bgMirrorFlag;
    }

    public void setUseVignette(boolean useVignette) {
        this.isUseVignette = useVignette;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public boolean isCanvasScaleFollowVideo() {
        return isCanvasScaleFollowVideo;
    }

    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public boolean isUseVignette() {
        return isUseVignette;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public BackgroundMemento getBackgroundMemento() {
        return backgroundMemento;
    }

    public void setBackgroundMemento(BackgroundMemento backgroundMemento) {
        this.backgroundMemento = backgroundMemento;
    }

    /**
     * Add methods append without checks, so null entries and duplicates are kept; firstVideoPath
     * and firstPicUriPath skip null entries when reading.
     */
    public void addVideoPartMemento(VideoPartMemento memento) {
        this.videoPartMementos.add(memento);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the project.
     */
    public List<VideoPartMemento> getVideoPartMementos() {
        return videoPartMementos;
    }

    public void addFilterPartMemento(FilterPartMemento memento) {
        this.filterPartMementos.add(memento);
    }

    public List<FilterPartMemento> getFilterPartMementos() {
        return filterPartMementos;
    }

    public void addMusicPartMemento(AddMusicPartMemento memento) {
        this.addMusicPartMementos.add(memento);
    }

    public List<AddMusicPartMemento> getAddMusicPartMementos() {
        return addMusicPartMementos;
    }

    public void addVideoStickerMemento(VideoStickerMemento memento) {
        this.videoStickerMementos.add(memento);
    }

    public List<VideoStickerMemento> getVideoStickerMementos() {
        return videoStickerMementos;
    }

    public void addTouchAnimPartMementos(TouchAnimPartMemento memento) {
        this.touchAnimPartMementos.add(memento);
    }

    public List<TouchAnimPartMemento> getTouchAnimPartMementos() {
        return touchAnimPartMementos;
    }

    public void addFramePartMemento(FramePartMemento memento) {
        this.framePartMementos.add(memento);
    }

    public List<FramePartMemento> getFramePartMementos() {
        return framePartMementos;
    }
    //帧动画
    public void addFrameTouchAnimPartMementos(TouchAnimPartMemento memento) {
        this.frameTouchAnimPartMementos.add(memento);
    }
    public List<TouchAnimPartMemento> getFrameTouchAnimPartMementos() {
        return frameTouchAnimPartMementos;
    }
    //图
    public void addPicPartMemento(PicPartMemento memento) {
        this.picPartMementos.add(memento);
    }

    public List<PicPartMemento> getPicPartMementos() {
        return picPartMementos;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public boolean isSlideshow() {
        return isSlideshow;
    }

    public void setSlideshow(boolean slideshow) {
        isSlideshow = slideshow;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

}
