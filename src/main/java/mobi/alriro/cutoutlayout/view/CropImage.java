package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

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
        return mask(bitmap, path);
    }

    /**
     * The shape scaled to the bitmap's size; the pixels outside it are transparent.
     */
    public static Bitmap toShapeBitmap(Context context, Bitmap bitmap, AssetShapePath shapePath) {
        return mask(bitmap, shapePath.getPath(bitmap.getWidth(), bitmap.getHeight()));
    }

    private static Bitmap mask(Bitmap bitmap, Path path) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
