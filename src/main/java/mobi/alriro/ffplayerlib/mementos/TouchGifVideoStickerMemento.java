package mobi.alriro.ffplayerlib.mementos;

import java.io.IOException;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Saved state of a GIF sticker. The GIF is opened again from the saved file path: a file for
 * CACHE stickers, an assets path otherwise.
 */
public class TouchGifVideoStickerMemento extends TouchVideoStickerMemento {
    private static final long serialVersionUID = 1L;

    /**
     * Returns null when the GIF cannot be opened.
     */
    @Override
    public VideoSticker createVideoSticker() {
        GifDrawable gifDrawable;
        try {
            if (imageType == WBRes.LocationType.CACHE) {
                gifDrawable = new GifDrawable(srcFilePath);
            } else {
                gifDrawable = new GifDrawable(PlayerSettings.context.getAssets(), srcFilePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new TouchGifVideoSticker(PlayerSettings.context, gifDrawable);
    }
}
