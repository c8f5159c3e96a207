/*
 * Image resource that also carries the path to its frame images and loads its icon at reduced
 * size.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

public class GifFrameRes extends WBImageRes {
    private String framePath;

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }


    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = null;
        // Loads only when a file name or a resource id other than -1 is set. RES icons load at
        // full size, ASSERT icons are sampled by 2, and any other location type returns null.
        if(iconFileName != null || iconID != -1){
            if(iconType == WBRes.LocationType.RES){
                bitmap =  BitmapLoader.loadResourceBitmap(getResources(), iconID);
            }else if(iconType == LocationType.ASSERT){
                bitmap =  BitmapLoader.loadAssetBitmapSampled(getResources(), iconFileName, 2);
            }
        }
        return bitmap;
    }
}
