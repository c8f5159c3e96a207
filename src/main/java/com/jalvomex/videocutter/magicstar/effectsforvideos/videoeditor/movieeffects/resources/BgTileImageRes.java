/*
 * Tiled background that fills a square bitmap by repeating its source image, and saves and
 * restores itself through BgTileImageMemento so a restore gives back the tile class.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.mementos.BgTileImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.bitmap.BitmapLoader;

public class BgTileImageRes extends BgImageRes {

    @Override
    public Bitmap getLocalImageBitmap() {
        // The output is 800 by 800, or 600 by 600 on low phones. A 200 by 200 tile therefore
        // repeats 4 by 4 times, or 3 by 3 on a low phone.
        int w = 800;
        if (RightVideoApplication.isLowPhone) {
            w = 600;
        }

        // Loads imageFileName through getResources() at full size, whatever imageType says.
        Bitmap b = BitmapLoader.load(getResources(), imageFileName);

        Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.RGB_565);
        Paint p = new Paint();
        // If the source failed to load or is recycled, the paint has no shader and drawPaint fills
        // the square with the paint's default color.
        if (b != null && !b.isRecycled()) {
            BitmapShader bitmapShader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            p.setShader(bitmapShader);
        }
        p.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(p);
        // The shader is detached and the source recycled because only the new bitmap is returned,
        // so the source is not needed after drawing.
        p.setShader(null);
        if (b != null && !b.isRecycled())
            b.recycle();
        return bitmap;
    }

    @Override
    public ObjectMemento createMemento() {
        BgTileImageMemento memento = new BgTileImageMemento();
        memento.setName(getName());
        memento.setFitType(getFitType());
        memento.setImageType(getImageType());
        memento.setImageFileName(getImageFileName());
        memento.setBgType(getBgType());
        memento.setShowName(getShowName());
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Only a BgTileImageMemento is accepted, so a plain BgImageMemento leaves this resource
        // unchanged.
        if (memento instanceof BgTileImageMemento) {
            BgTileImageMemento resMemento = (BgTileImageMemento) memento;
            setName(resMemento.getName());
            setImageType(resMemento.getImageType());
            setImageFileName(resMemento.getImageFileName());
            setBgType(resMemento.getBgType());
            setShowName(resMemento.getShowName());
        }
    }
}
