/*
 * Snapshot that adds one int color to the fields inherited from BgImageMemento and rebuilds as a
 * BgColorImageRes.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.mementos;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgColorImageRes;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

/**
 * Saved state of a BgColorImageRes: the base fields and the color.
 */
public class BgColorImageMemento extends BgImageMemento {

    /**
     * Kept fixed so Java serialization keeps reading stored mementos while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        // Returns a fresh resource; nothing from this memento, the color included, is applied
        // here.
        return new BgColorImageRes();
    }
}
