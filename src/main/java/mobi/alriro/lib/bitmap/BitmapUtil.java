package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

public class BitmapUtil {

    /** The largest power of two that keeps both sides at or above the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Reads only the size of the image (outWidth/outHeight) and closes the stream. */
    public static BitmapFactory.Options decodeBounds(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }

    public static int exifOrientationToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The media store's orientation of a content uri; throws when the store has no row for it. */
    public static int getOrientation(Context context, Uri uri) {
        try (Cursor cursor = firstRow(context, uri, MediaStore.Images.ImageColumns.ORIENTATION)) {
            return cursor.getInt(0);
        }
    }

    /** The file path the media store keeps for a content uri; null where the provider gives none. */
    public static String getPath(Context context, Uri uri) {
        try (Cursor cursor = firstRow(context, uri, MediaStore.MediaColumns.DATA)) {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            return column < 0 ? null : cursor.getString(column);
        }
    }

    private static Cursor firstRow(Context context, Uri uri, String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public static Bitmap getImageFromAssetFile(Resources res, String assetPath) {
        return BitmapLoader.load(res, assetPath);
    }

    public static Bitmap getImageFromAssetsFile(Resources res, String assetPath) {
        return BitmapLoader.load(res, assetPath);
    }

    public static Bitmap loadBitmap(Resources res, String assetPath) {
        return BitmapLoader.load(res, assetPath);
    }

    public static Bitmap getScaledImageFromAssetFile(Resources res, String assetPath, int sampleSize) {
        return BitmapLoader.load(res, assetPath, sampleSize);
    }

    /** A new bitmap: the source with its corners rounded by the radius in pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, Path.Direction.CW);
        return mask(bitmap, path);
    }

    /** A new bitmap: the source where it lies inside the path, transparent elsewhere. */
    public static Bitmap mask(Bitmap bitmap, Path path) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
