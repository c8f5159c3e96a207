/*
 * Touch animation resource that adds an animation class to the base resource and loads its icon
 * bitmap from the assets.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;

/**
 * 触控动画素材
 */
public class TouchAnimRes extends WBRes {
    private Class<?> aClass;

    public void setaClass(Class<?> aClass) {
        this.aClass = aClass;
    }

    public Class<?> getaClass() {
        return aClass;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Only asset-located icons with a file name are loaded; any other icon type, or a missing
        // file name, yields null.
        if (iconFileName != null && iconType == LocationType.ASSERT) {
            // With isLowPhone set, the loader receives 2 as an extra argument.
            if (PlayerSettings.isLowPhone) {
                int num = 2;
                return BitmapLoader.loadAssetBitmap(getResources(), iconFileName, num);
            }
            return BitmapLoader.loadAssetBitmap(getResources(), iconFileName);
        } else {
            return null;
        }
    }
}
