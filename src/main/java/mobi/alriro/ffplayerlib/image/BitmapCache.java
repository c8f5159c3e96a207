/*
 * Produces video thumbnails for file paths and hands them to a listener on the handler's thread.
 * requestBitmap answers from an in-memory map keyed by path when a live bitmap is stored there;
 * otherwise it decodes a thumbnail on a five-thread pool, stores it and posts it back. When
 * disabled, it decodes without storing. Entries are never evicted one by one: once the map grows
 * past its limit, the whole map is recycled and emptied. getInstance creates one shared instance
 * lazily.
 */
package mobi.alriro.ffplayerlib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.ScreenUtil;

public class BitmapCache {
    /**
     * The constructor overwrites this with 256, which is the limit requestBitmap checks.
     */
    private int maxSize = 128;

    private boolean enabled = true;

    /**
     * Has its own monitor because worker threads insert into it outside the synchronized
     * requestBitmap call.
     */
    private final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<>();

    /**
     * Created with the Looper of the thread that builds the singleton, so every listener callback
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private int thumbSize;

    private ExecutorService executor;

    private BitmapCache() {
        maxSize = 256;
        // Reads the screen width through PlayerSettings.context, which therefore must be usable
        // when getInstance is first called.
        thumbSize = computeThumbSize();
        executor = Executors.newFixedThreadPool(5);
    }


    static private BitmapCache instance = null;

    static public BitmapCache getInstance() {
        if (null == instance) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Returns true only when the map had grown past maxSize. The map is then recycled and cleared,
     * and no callback is posted for this request, so the caller has to ask again. Every other path
     * returns false and later calls the listener once, with fromCache true on a hit and false
     * after a fresh decode.
     */
    public synchronized boolean requestBitmap(final Context context, final String path, final OnCropFinishListener listener) {
        if (!enabled) {
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int sw = ScreenUtil.getScreenWidth(context);
                        int thumbSize = 100;
                        // Thumbnails are 180 px squares on screens wider than 540 px and 100 px
                        // otherwise, e.g. a 720 px wide screen gets 180.
                        if (sw > 540) thumbSize = 180;
                        final Bitmap bmp = VideoThumbnailer.createThumbnail(path, thumbSize, thumbSize);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(bmp, false);
                            }
                        });
                    }
                });
            }
            return false;
        }

        final Bitmap bmp;
        synchronized (cache) {
            if (cache.size() > maxSize) {
                // clear takes the same cache monitor again, which Java allows because the lock is
                // reentrant. Bitmaps already handed to listeners are recycled here too, so they
                // must not be drawn afterwards.
                clear();
                return true;
            }

            bmp = cache.get(path);
        }
        // A null or recycled entry counts as a miss and is decoded again.
        if (bmp != null && !bmp.isRecycled()) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBitmapCropFinish(bmp, true);
                }
            });


        } else {
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int sw = ScreenUtil.getScreenWidth(context);
                        int thumbSize = 100;
                        if (sw > 540) thumbSize = 180;
                        final Bitmap bmp = VideoThumbnailer.createThumbnail(path, thumbSize, thumbSize);
                        synchronized (cache) {
                            // The result is stored even when createThumbnail returned null, and
                            // such an entry is a miss next time. Two concurrent misses for one
                            // path both decode, and the later put replaces the earlier bitmap.
                            cache.put(path, bmp);
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(bmp, false);
                            }
                        });
                    }
                });

            }
        }
        return false;

    }

    public void clear() {
        synchronized (cache) {
            for (Bitmap bmp : cache.values()) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            cache.clear();
        }
    }

    /**
     * Caps the width at 1080 px before dividing by six, so a 1440 px screen gives 180 and a 720 px
     * screen gives 120.
     */
    private int computeThumbSize() {
        int sw = ScreenUtil.getScreenWidth(PlayerSettings.context);
        if (sw > 1080) sw = 1080;
        return sw / 6;
    }

    public interface OnCropFinishListener {
        void onBitmapCropFinish(Bitmap bmp, boolean fromCache);
    }
}
