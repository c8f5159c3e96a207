/*
 * Shares one mutable static list of image sticker resources across the app.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

/**
 * 所有贴图数据
 */
@SuppressWarnings("ALL")
public class StickerSwap {
    public static List<ImgStickerRes> resList = new ArrayList<>();
}
