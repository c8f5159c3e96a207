/*
 * Background backed by an image file with a kind and a display name. Bitmap loading depends on the
 * device-size flags from RightVideoApplication, and memento round-trips through BgImageMemento
 * carry the image fields plus the kind and display name.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.graphics.Bitmap;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.mementos.BgImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.bitmap.BitmapLoader;
import mobi.alriro.lib.resource.WBRes;

public class BgImageRes extends BackgroundRes {
    private BgResType bgType = BgResType.IMAGE;
    private String showName;

    @Override
    public Bitmap getLocalImageBitmap() {
        // With no image type there is nothing to load, so null is returned. Asset images use the
        // three-argument load only on low phones, and any other location defers to the base class.
        if (imageType == null) {
            return null;
        } else if (imageType == WBRes.LocationType.ASSERT) {
            if (RightVideoApplication.isLowPhone) {
                return BitmapLoader.load(getResources(), imageFileName, 2);//compress
            } else {
                return BitmapLoader.load(getResources(), imageFileName);
            }
        } else {
            return super.getLocalImageBitmap();
        }
    }

    @Override
    public Bitmap getIconBitmap() {
        // Icons are keyed on isMediumPhone, not on isLowPhone as full images are, so on a low
        // phone the icon loads through the two-argument form.
        if (getIconType() == WBRes.LocationType.ASSERT) {
            if (RightVideoApplication.isMediumPhone) {
                return BitmapLoader.load(getResources(), getIconFileName(), 2);
            } else {
                return BitmapLoader.load(getResources(), getIconFileName());
            }
        } else {
            return super.getIconBitmap();
        }
    }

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


    /**
     * Records the name, fit type, image type, file name, kind and display name.
     */
    @Override
    public ObjectMemento createMemento() {
        BgImageMemento memento = new BgImageMemento();
        memento.setName(getName());
        memento.setFitType(getFitType());
        memento.setImageType(getImageType());
        memento.setImageFileName(getImageFileName());
        memento.setBgType(bgType);
        memento.setShowName(showName);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Restores the name, image type, file name, display name and kind. A memento of any other
        // class is ignored.
        if (memento instanceof BgImageMemento) {
            BgImageMemento resMemento = (BgImageMemento) memento;
            setName(resMemento.getName());
            setImageType(resMemento.getImageType());
            setImageFileName(resMemento.getImageFileName());
            showName = resMemento.getShowName();
            bgType = resMemento.getBgType();
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0L;
    }
}
