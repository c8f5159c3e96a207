/*
 * Holds a single shared bitmap slot. setBitmap stores a bitmap, dropping the oldest once the limit
 * of one is reached, and getBitmap returns the oldest stored one or null. clear recycles and
 * removes everything held.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PicBitmapPool {
    private int poolSize = 1;// 默认最多放一个
    private static PicBitmapPool pool;
    private final List<Bitmap> list = new ArrayList<>();

    private PicBitmapPool() {

    }

    public static PicBitmapPool getSingleton() {
        if (pool == null) {
            pool = new PicBitmapPool();
        }
        return pool;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        // The dropped bitmap is not recycled here. With poolSize 1, the previous bitmap is
        // removed, so getBitmap then returns the newest one.
        if (list.size() == poolSize) {// 如果等于已缓存个数
            list.remove(0);
        }
        synchronized (list) {
            list.add(bitmap);
        }

    }

    public synchronized Bitmap getBitmap() {
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public void clear() {
        synchronized (list) {
            for (Bitmap bitmap : list) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            list.clear();
        }
    }
}
