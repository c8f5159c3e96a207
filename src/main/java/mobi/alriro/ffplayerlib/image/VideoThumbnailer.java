/*
 * Grabs a representative video frame at MINI_KIND size and center-crops it to exactly width by
 * height, recycling the intermediate frame. Returns null when no frame can be read.
 */
package mobi.alriro.ffplayerlib.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class VideoThumbnailer {
    public static Bitmap createThumbnail(String path, int width, int height) {
        Bitmap b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (b == null || b.isRecycled()) return null;

        return ThumbnailUtils.extractThumbnail(b, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
