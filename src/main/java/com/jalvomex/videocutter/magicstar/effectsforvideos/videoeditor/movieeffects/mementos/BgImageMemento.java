/*
 * Snapshot of an image background that adds the background kind and a display name to the fields
 * inherited from BackgroundMemento. createBackgroundRes yields a fresh BgImageRes, whose
 * restoreFromMemento accepts this class.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.mementos;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgImageRes;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.BgResType;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

public class BgImageMemento extends BackgroundMemento {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to IMAGE, so a memento whose kind is never set still reports a single image.
     */
    private BgResType bgType = BgResType.IMAGE;
    private String showName;

    public BgResType getBgType() {
        return bgType;
    }

    public void setBgType(BgResType bgType) {
        this.bgType = bgType;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgImageRes();
    }
}
