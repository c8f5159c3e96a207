/*
 * Background that is a flat color rather than a file. It renders a square bitmap filled with one
 * int color and saves that color in its own memento type, so a restore brings back the color along
 * with the name, kind and display name.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.mementos.BgColorImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgColorImageRes extends BgImageRes {
    protected int color;

    @Override
    public Bitmap getLocalImageBitmap() {
        // The image file is ignored and the size depends only on the device class: 800 by 800, or
        // 600 by 600 on low phones, in RGB_565.
        int w = 800;
        if (RightVideoApplication.isLowPhone) {
            w = 600;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        return bitmap;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    /**
     * A BgColorImageMemento is used so that the color survives; a plain BgImageMemento would lose
     * it.
     */
    @Override
    public ObjectMemento createMemento() {
        BgColorImageMemento memento = new BgColorImageMemento();
        memento.setName(getName());
        memento.setBgType(getBgType());
        memento.setShowName(getShowName());
        memento.setColor(color);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored and leaves this resource unchanged.
        if (memento instanceof BgColorImageMemento) {
            BgColorImageMemento resMemento = (BgColorImageMemento) memento;
            setName(resMemento.getName());
            setBgType(resMemento.getBgType());
            setShowName(resMemento.getShowName());
            color = resMemento.getColor();
        }
    }
}
