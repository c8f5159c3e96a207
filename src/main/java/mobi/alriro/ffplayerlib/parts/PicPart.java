/*
 * Holds one still image on the timeline: its length in milliseconds, rotation, mirror and flip,
 * plus a YUV thumbnail kept in YuvFileCache under bmpName. updateThumbnail loads the bitmap from
 * the uri, trims it to multiples of 16, saves it to the cache and drops the in-memory copy. After
 * that, loadThumbnail lazily reads the bytes back and records their width and height. copy and
 * toMemento carry the settings but not the loaded bytes, and restoreFromMemento rebuilds the cache
 * entry by calling updateThumbnail after restoring the fields.
 */
package mobi.alriro.ffplayerlib.parts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import mobi.alriro.ffplayerlib.image.BitmapLoader;
import mobi.alriro.ffplayerlib.image.YuvFileCache;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 图片片段，保存时长、旋转、镜像、翻转等属性并生成预览图
 */
public class PicPart implements ObjectOriginator {
    private long lengthInTime;//在轴上的长度 毫秒
    /**
     * Fixed frame interval of 50 ms, so image parts are counted at 20 frames per second; nothing
     * in this class changes it.
     */
    private double frameWaitTime = (double) 1000 / 20;
    /**
     * Cached thumbnail bytes; null until loadThumbnail reads them, and reset to null by
     * clearThumbnail so the next load goes back to the cache.
     */
    private byte[] yuvImage;
    /**
     * Width divided by height of the cached thumbnail, always set together with bmpName.
     */
    private float scale = 1;
    private int thumbWidth;
    private int thumbHeight;
    private int rotate = 0;
    private boolean mirror;
    private boolean flip;

    private Uri uri;

    /**
     * Key of the thumbnail in YuvFileCache, produced by updateThumbnail from the uri.
     */
    private String bmpName;

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public ObjectMemento createMemento() {
        return toMemento();
    }

    public PicPart(long length) {
        this.lengthInTime = length;
    }

    public synchronized byte[] loadThumbnail() {
        // Synchronized with updateThumbnail so a read cannot interleave with the cache entry being
        // replaced; once loaded, later calls return the same array without touching the cache.
        if (yuvImage == null) {
            Point size = new Point();
            yuvImage = YuvFileCache.loadYuv(bmpName, size);
            // The Point handed to the cache supplies the thumbnail size, so thumbWidth and
            // thumbHeight match the bytes just loaded.
            this.thumbWidth = size.x;
            this.thumbHeight = size.y;
        }
        return this.yuvImage;
    }

    public void setBmpNameAndScale(String bmpName, float scale) {
        this.bmpName = bmpName;
        this.scale = scale;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public int getFrameCount(){
        // Length divided by the 50 ms interval, rounded: 3000 ms gives 60 frames, and 1025 ms
        // gives 20.5, which rounds to 21.
        return (int) Math.round(lengthInTime / frameWaitTime);
    }

    /**
     * 释放预览图
     */
    public void clearThumbnail() {
        yuvImage = null;
        Log.i("MyData","  yuvImage release");
    }

    
    public int getRotate() {
        return rotate;
    }

    
    public void setRotate(int rotate) {
        // Folds one turn only: 450 becomes 90 and -90 becomes 270, so inputs between -360 and 719
        // land in 0..359.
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

    
    public Uri getUri() {
        return uri;
    }

    
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    
    public int getThumbHeight() {
        return thumbHeight;
    }

    
    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public PicPart copy() {
        // The copy shares bmpName and scale, so it reads the same cache entry; the thumbnail size
        // and loaded bytes are not copied and are filled in by the copy's own loadThumbnail.
        PicPart part = new PicPart(lengthInTime);
        part.setUri(uri);
        part.setBmpNameAndScale(bmpName,scale);
        part.setMirror(mirror);
        part.setFlip(flip);
        part.setRotate(rotate);
        return part;
    }

    public PicPartMemento toMemento() {
        PicPartMemento picPartMemento = new PicPartMemento();
        picPartMemento.setBmpName(bmpName);
        picPartMemento.setLengthInTime(lengthInTime);
        picPartMemento.setFrameWaitTime(frameWaitTime);
        picPartMemento.setScale(scale);
        picPartMemento.setRotate(rotate);
        picPartMemento.setMirror(mirror);
        picPartMemento.setFlip(flip);
        // The uri is stored as a string only when it is set; restoreFromMemento parses it back.
        if (uri != null) {
            picPartMemento.setUri(uri.toString());
        }
        return picPartMemento;
    }

    @Override
    public long getOriginatorMark() {
        // Image parts report a fixed mark of 0.
        return 0;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof PicPartMemento) {
            PicPartMemento picPartMemento = (PicPartMemento) memento;
            setLengthInTime(picPartMemento.getLengthInTime());
            setRotate(picPartMemento.getRotate());
            setMirror(picPartMemento.isMirror());
            setFlip(picPartMemento.isFlip());
            String uriStr = picPartMemento.getUri();
            if (uriStr!=null){
                this.uri = Uri.parse(uriStr);
            }
            // bmpName and scale are not read from the memento; updateThumbnail sets them again
            // from the restored uri.
            updateThumbnail();
        }
    }

    public synchronized void updateThumbnail() {
        // The old cache entry is removed before the new one is written.
        YuvFileCache.removeYuv(bmpName);
        int maxlen = getMaxBitmapSize();
        Uri thumbUri = getUri();
        setUri(thumbUri);
        // The load is capped by getMaxBitmapSize; a null or zero-sized result leaves the part
        // unchanged apart from the removed cache entry.
        Bitmap bmp = BitmapLoader.loadBitmap(PlayerSettings.context, thumbUri, maxlen);
        if(bmp != null && bmp.getWidth()>0 && bmp.getHeight()>0){
            int realWidth = bmp.getWidth();
            int realHeight = bmp.getHeight();
            // 宽高向下对齐到16的倍数
            if (realWidth % 16 > 0) {
                // For example, 1000 and 996 both become 992. Sizes under 16, such as 10, become 0
                // and are skipped below.
                realWidth = realWidth / 16 * 16;
            }
            if (realHeight % 16 > 0) {
                realHeight = realHeight / 16 * 16;
            }
            if (realHeight > 0 && realWidth > 0) {
                // Drawing the original at 0,0 onto the smaller RGB_565 bitmap crops the right and
                // bottom edges beyond the multiple of 16.
                Bitmap bp = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.RGB_565);
                Canvas cv = new Canvas(bp);
                cv.drawBitmap(bmp, 0, 0, null);
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                String mp = thumbUri.toString();
                String mName;
                if (mp == null || mp.length() <= 1) {
                    mName = "" + bp.hashCode();
                } else {
                    int index = mp.lastIndexOf("/");
                    if (index < 0) {
                        index = 0;
                    }
                    // The cache name keeps the leading slash and adds a hash of the whole uri. For
                    // example, ".../images/42" gives "/42_" followed by that hash.
                    mName = mp.substring(index, mp.length()) + "_" + Integer.toHexString(mp.hashCode());
                }

                YuvFileCache.saveYuv(mName, bp);
                setThumbWidth(bp.getWidth());
                setThumbHeight(bp.getHeight());
                // scale becomes width over height, so 992 by 736 gives about 1.35; clearThumbnail
                // then drops any stale bytes so loadThumbnail reads the new entry.
                setBmpNameAndScale(mName, (float) bp.getWidth() / (float) bp.getHeight());
                if (!bp.isRecycled()) {
                    bp.recycle();
                }
                clearThumbnail();
            }
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * Starts at 720, and only a screen width above 960 enters the inner chain. Such a width
     * exceeds 720, 640 and 540, so it reaches the last branch; a 1080-wide screen, for example,
     * gives 800.
     */
    public static int getMaxBitmapSize(){
        int maxlen = 720;
        if (ScreenInfoUtil.screenWidth(PlayerSettings.context) > 960) {
            if (ScreenInfoUtil.screenWidth(PlayerSettings.context) <= 720) {
                maxlen = 640;
            } else if (ScreenInfoUtil.screenWidth(PlayerSettings.context) <= 640) {
                maxlen = 540;
            } else if (ScreenInfoUtil.screenWidth(PlayerSettings.context) <= 540) {
                maxlen = 480;
            } else if (ScreenInfoUtil.screenWidth(PlayerSettings.context) <= 540) {
                maxlen = 320;
            } else {
                maxlen = 800;
            }
        }
        return maxlen;
    }
}
