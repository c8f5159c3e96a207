/*
 * Extends the sticker memento with a timed path of touch points and rebuilds a TouchVideoSticker
 * from the stored image. addTouchPath appends one point per call, and createVideoSticker loads the
 * bitmap through getLocalImageBitmap.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;

public class TouchVideoStickerMemento extends VideoStickerMemento {
    private static final long serialVersionUID = 1L;
    private List<StickerPoint> stickerPoints = new ArrayList<StickerPoint>();

    @Override
    public VideoSticker createVideoSticker() {
        // The sticker is built from PlayerSettings.context before the bitmap loads. When loading
        // fails it is dropped and null is returned. Only the bitmap is set on it here.
        TouchVideoSticker touchVideoSticker = new TouchVideoSticker(PlayerSettings.context);
        Bitmap bitmap = getLocalImageBitmap();
        if(bitmap == null)
            return null;

        touchVideoSticker.setStickerBmp(bitmap);
        return touchVideoSticker;
    }

    /**
     * Points are neither sorted nor deduplicated, so list order is call order.
     */
    public void addTouchPath(long frameTime, float x, float y){
        StickerPoint p=new StickerPoint();
        p.time=frameTime;
        p.x=x;
        p.y=y;
        stickerPoints.add(p);
    }

    /**
     * As a non-static inner class, each point keeps a reference to its enclosing memento.
     */
    public class StickerPoint implements Serializable {
        public float x,y;
        public long time;
    }

    public List<StickerPoint> getStickerPoints() {
        return stickerPoints;
    }

    /**
     * Picks the loader by imageType. ASSERT reads srcFilePath through the resources, passing the
     * extra argument 2 when PlayerSettings.isLowPhone is set. CACHE decodes the file only if it
     * exists. Any other type, a missing file or a caught exception gives null.
     */
    public Bitmap getLocalImageBitmap(){
        Bitmap bitmap = null;
        if(imageType == WBRes.LocationType.ASSERT){
            try {
                if (PlayerSettings.isLowPhone) {
                    bitmap = BitmapLoader.load(PlayerSettings.context.getResources(), srcFilePath, 2);
                } else {
                    bitmap = BitmapLoader.load(PlayerSettings.context.getResources(), srcFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(imageType == WBRes.LocationType.CACHE){
            File file = new File(srcFilePath);
            if (!file.exists()) {
                return null;
            }else{
                bitmap = BitmapFactory.decodeFile(srcFilePath);
            }
        }

        return bitmap;
    }

}
