/*
 * Keeps the WebP path in its own field, apart from the inherited image file name; it starts null.
 */
package mobi.alriro.ffplayerlib.resource;

/**
 * Animated WebP sticker material.
 */
public class WebpStickerRes extends VideoStickerRes {
    private String webpPath;

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }
}
