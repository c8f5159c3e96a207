/*
 * Memento for tiled backgrounds that keeps every BgImageMemento field and only changes the
 * resource it creates to BgTileImageRes.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.mementos;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgTileImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgTileImageMemento extends BgImageMemento {

    private static final long serialVersionUID = 1L;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgTileImageRes();
    }
}
