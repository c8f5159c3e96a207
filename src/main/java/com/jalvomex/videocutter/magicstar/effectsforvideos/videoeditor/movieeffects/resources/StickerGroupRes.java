/*
 * Sticker menu group entry that carries the VideoStickerManager for its stickers and loads its
 * icon from assets.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.graphics.Bitmap;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;

public class StickerGroupRes extends WBRes {
    private VideoStickerManager stickerManager;

    @Override
    public Bitmap getIconBitmap() {
        // On phones flagged as medium, the asset icon is loaded with a sample factor of 2; on
        // other phones it loads at full size.
        if(RightVideoApplication.isMediumPhone){
            return BitmapLoader.loadAssetBitmapSampled(getResources(), iconFileName, 2);
        }else{
            return BitmapLoader.loadAssetBitmap(getResources(), iconFileName);
        }
    }

    public VideoStickerManager getStickerManager() {
        return stickerManager;
    }

    public void setStickerManager(VideoStickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }

}
