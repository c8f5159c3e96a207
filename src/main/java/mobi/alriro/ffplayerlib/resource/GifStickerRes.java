package mobi.alriro.ffplayerlib.resource;

/**
 * GIF sticker material. The GIF is the material's image, so its path is the image file name that
 * a sticker saves and reopens.
 */
public class GifStickerRes extends VideoStickerRes {

    public String getGifPath() {
        return imageFileName;
    }

    public void setGifPath(String gifPath) {
        this.imageFileName = gifPath;
    }
}
