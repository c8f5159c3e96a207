package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

/**
 * Background kinds: single image, repeated tile, flat color, or blur.
 */
public enum BgResType {
    IMAGE,
    TILE,
    COLOR,
    BLUR;
}
