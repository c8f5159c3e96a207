package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.shape.AssetShapePath;

/**
 * Masks for a rectangular crop: an oval, or a shape path read from assets.
 */
public class CropImage {

    /**
     * The oval inscribed in the bitmap; the corners outside it are transparent.
     */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        Path path = new Path();
        path.addOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Path.Direction.CW);
        return BitmapUtil.mask(bitmap, path);
    }

    /**
     * The shape scaled to the bitmap's size; the pixels outside it are transparent.
     */
    public static Bitmap toShapeBitmap(Context context, Bitmap bitmap, AssetShapePath shapePath) {
        return BitmapUtil.mask(bitmap, shapePath.getPath(bitmap.getWidth(), bitmap.getHeight()));
    }
}
