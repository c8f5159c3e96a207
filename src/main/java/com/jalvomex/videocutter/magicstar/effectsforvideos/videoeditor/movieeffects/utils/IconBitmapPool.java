/*
 * Keeps a process-wide cache of small bitmaps for icons and thumbnails, loading or filtering them
 * on background threads and handing each result to a listener through a Handler. Screen width,
 * read once at construction, sets the cache limit, the default decode size and whether caching is
 * used at all. The Uri overload and the filter overload share one map, while the explicit-size
 * overload uses a second map. clear and clearMap recycle what those maps hold. A listener is never
 * called synchronously: hits and fresh loads are both posted to the Handler.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import java.util.LinkedHashMap;

import mobi.alriro.ffplayerlib.image.BitmapLoader;
import mobi.alriro.instafilter.FilterHelper;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class IconBitmapPool {
    /**
     * Entry limit checked against each map separately: 128 by default, raised to 256 on screens at
     * least 1080 wide.
     */
    private int poolSize = 2 * 64;
    private static IconBitmapPool pool;
    /**
     * Shared by the Uri overload (keyed by uri.toString()) and the filter overload (keyed by the
     * caller's key), so both count toward one limit.
     */
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>();
    private final LinkedHashMap<String, Bitmap> map2 = new LinkedHashMap<String, Bitmap>();
    private int bitmapSize;
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that first calls
     * getSingleton; every listener callback runs there.
     */
    private Handler handler = new Handler();
    private boolean isCache = true;//如果是屏幕小于D540 一定不缓存直接生成

    /**
     * Reads the screen width through the application context, so that context must exist before
     * the first getSingleton call.
     */
    private IconBitmapPool() {
        //根据屏幕大小确定缓存个数
        int size = ScreenInfoUtil.getScreenWidth(RightVideoApplication.context);
        if (size>=1080) {
            poolSize = 256;
        }
        if(size<=540) isCache =  false;
        // One quarter of the screen width, e.g. 1080 gives 270, used as the decode size for the
        // Uri overload.
        bitmapSize = galleryMaxSize();
    }

    /**
     * Creates the single instance lazily on the first call; later calls return that same object.
     */
    public static IconBitmapPool getSingleton() {
        if (pool == null) {
            pool = new IconBitmapPool();
        }
        return pool;
    }

    /**
     * Returns false when a load or cached delivery has been scheduled. A cache hit is still
     * posted, so the listener always runs later on the Handler's thread.
     */
    public synchronized boolean getBitmap(final Context context, final Uri uri, final OnBitmapCropListener listenner) {
        Log.i("isCache", "getBitmap: "+isCache);
        if(isCache){
            // The check uses >, so a map can hold poolSize+1 entries. Once over that, the map is
            // emptied without recycling, since views may still draw its bitmaps; true is returned
            // and the listener is never called, so the caller has to ask again.
            if (map.size() > poolSize) {
                synchronized (map) {
                    map.clear();
                }
                return true;
            }
            final Bitmap bitmap;
            // Background loaders write the map without holding this object's lock, so map reads
            // and writes also lock the map itself.
            synchronized (map) {
                bitmap = map.get(uri.toString());
            }
            // A missing entry or a bitmap recycled elsewhere counts as a miss and is loaded again.
            // A null load result is stored, but the next call treats it as a miss.
            if (bitmap != null && !bitmap.isRecycled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listenner.onBitmapCropFinish(bitmap);
                    }
                });
            } else {
                // Each miss starts its own thread; two calls for the same uri before the first
                // load finishes both load, and the later put replaces the earlier entry.
                new Thread() {
                    @Override
                    public void run() {
                        final Bitmap tbitmap = BitmapLoader.loadBitmap(context, uri, bitmapSize);
                        synchronized (map) {
                            map.put(uri.toString(), tbitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listenner.onBitmapCropFinish(tbitmap);
                            }
                        });
                    }
                }.start();
            }
        }else{
            // With caching off, each call decodes afresh and nothing is stored.
            new Thread() {
                @Override
                public void run() {
                    final Bitmap tbitmap = BitmapLoader.loadBitmap(context, uri, bitmapSize);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listenner.onBitmapCropFinish(tbitmap);
                        }
                    });
                }
            }.start();
        }
        return false;
    }

    /**
     * Works like the Uri overload but decodes at the given size and uses map2.
     */
    public synchronized boolean getBitmap(final Context context, final Uri uri, final OnBitmapCropListener listenner, final int size) {
        if(isCache){
            if (map2.size() > poolSize) {//如果大小超过 直接清空
                synchronized (map2) {
                    map2.clear();
                }
                return true;
            }
            final Bitmap bitmap;
            synchronized (map2) {
                // The key is the Uri alone, not the size, so a later call with another size for a
                // cached Uri gets the bitmap decoded at the first size.
                bitmap = map2.get(uri.toString());
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listenner.onBitmapCropFinish(bitmap);
                    }
                });
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        final Bitmap tbitmap = BitmapLoader.loadBitmap(context, uri, size);
                        synchronized (map2) {
                            map2.put(uri.toString(), tbitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listenner.onBitmapCropFinish(tbitmap);
                            }
                        });
                    }
                }.start();
            }
        }else {
            new Thread() {
                @Override
                public void run() {
                    final Bitmap tbitmap = BitmapLoader.loadBitmap(context, uri, size);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listenner.onBitmapCropFinish(tbitmap);
                        }
                    });
                }
            }.start();
        }
        return false;
    }
    /**
     * 根据图片类型和资源路径
     */
    public synchronized boolean getBitmap(final Context context, final String key, final GPUFilterType type, final Bitmap cropBitmap,
                                          final OnBitmapCropListener listenner) {
        // Filters cropBitmap with the given filter type and caches the result under the caller's
        // key. The key must therefore identify both the source bitmap and the filter.
        if(isCache){
            if (map.size() > poolSize) {
                synchronized (map) {
                    map.clear();
                }
                return true;
            }
            final Bitmap bitmap;
            synchronized (map) {
                bitmap = map.get(key);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("isCache", "getBitmap: 这是缓存 ");
                        listenner.onBitmapCropFinish(bitmap);
                    }
                });
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        final Bitmap tbitmap = FilterHelper.filterBitmap(context, cropBitmap, type);
                        synchronized (map) {
                            map.put(key, tbitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("isCache", "getBitmap: 这是第一次 ");
                                listenner.onBitmapCropFinish(tbitmap);
                            }
                        });
                    }
                }.start();
            }
        }else{
            new Thread() {
                @Override
                public void run() {
                    // With caching off, the filtered result is delivered without being cached.
                    final Bitmap tbitmap = FilterHelper.filterBitmap(context, cropBitmap, type);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listenner.onBitmapCropFinish(tbitmap);
                        }
                    });
                }
            }.start();
        }
        return false;
    }
    /**
     * Recycles and drops only the entries of the shared map. Any view still holding one of these
     * bitmaps can no longer draw it.
     */
    public void clearMap() {
        synchronized (map) {
            for (Bitmap bitmap : map.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }
    }

    /**
     * Recycles and empties both maps, locking each in turn.
     */
    public void clear() {
        synchronized (map) {
            for (Bitmap bitmap : map.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }
        synchronized (map2) {
            for (Bitmap bitmap : map2.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map2.clear();
        }
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * Reads the width again rather than reusing the constructor's value.
     */
    private int galleryMaxSize() {
        //通过屏幕决定
        return ScreenInfoUtil.getScreenWidth(RightVideoApplication.context)/4;
    }
}
