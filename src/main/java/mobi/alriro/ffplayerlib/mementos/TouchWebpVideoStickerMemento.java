package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

/**
 * Saved state of an animated WebP sticker: the touch sticker's fields plus the animation's path.
 */
public class TouchWebpVideoStickerMemento extends TouchVideoStickerMemento {
    private static final long serialVersionUID = 1L;
    private String path;

    @Override
    public VideoSticker createVideoSticker() {
        return new TouchWebpVideoSticker(PlayerSettings.context, path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
