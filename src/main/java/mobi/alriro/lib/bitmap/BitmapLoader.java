/*
 * Only load(res, path, sampleSize) opens assets, and only decodeResource decodes ids. The other
 * overloads fix the sample size at 1 or pass it through, so any change to decoding belongs in
 * those two methods. recycleImageView, also reached through recycle, frees the bitmap a view is
 * showing.
 */
package mobi.alriro.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from assets and from drawable/mipmap ids. The int passed with an asset path is
 * the inSampleSize (2 gives half width and height). The other names hand on to load and
 * decodeResource.
 */
public class BitmapLoader {

    /** Returns null when the asset can't be read or decoded. */
    public static Bitmap load(Resources res, String assetPath, int sampleSize) {
        // try-with-resources closes the stream on success and on failure alike.
        try (InputStream is = res.getAssets().open(assetPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A size of 4 decodes a 4000x3000 asset to 1000x750, while 1 or less keeps the full
            // size.
            options.inSampleSize = sampleSize;
            // decodeStream returns null without throwing when the bytes are not an image, so null
            // can come from either branch.
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            // A missing or unreadable asset lands here: the trace is printed and the caller gets
            // null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap load(Resources res, String assetPath) {
        // A sample size of 1 decodes at full size.
        return load(res, assetPath, 1);
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        // With no options given, the density scaling of the resource folder applies, unlike on the
        // asset path.
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap loadFromAssets(Resources res, String assetPath) {
        return load(res, assetPath);
    }

    public static Bitmap loadBitmapFromAssets(Resources res, String assetPath) {
        return load(res, assetPath);
    }

    public static Bitmap getImageFromAsset(Resources res, String assetPath) {
        return load(res, assetPath);
    }

    public static Bitmap getImageFromAssets(Resources res, String assetPath) {
        return load(res, assetPath);
    }

    public static Bitmap getImageFromAssetsFile(Resources res, String assetPath) {
        return load(res, assetPath);
    }

    public static Bitmap loadAssetBitmap(Resources res, String assetPath) {
        return load(res, assetPath);
    }

    public static Bitmap loadBitmap(Resources res, String assetPath) {
        return load(res, assetPath);
    }

    public static Bitmap loadAssetBitmap(Resources res, String assetPath, int sampleSize) {
        return load(res, assetPath, sampleSize);
    }

    public static Bitmap loadAssetBitmapSampled(Resources res, String assetPath, int sampleSize) {
        return load(res, assetPath, sampleSize);
    }

    public static Bitmap getImageFromAssetsScaled(Resources res, String assetPath, int sampleSize) {
        return load(res, assetPath, sampleSize);
    }

    public static Bitmap getSampledImageFromAssets(Resources res, String assetPath, int sampleSize) {
        return load(res, assetPath, sampleSize);
    }

    public static Bitmap decodeAsset(Resources res, String assetPath, int sampleSize) {
        return load(res, assetPath, sampleSize);
    }

    public static Bitmap getImageFromResource(Resources res, int resId) {
        return decodeResource(res, resId);
    }

    public static Bitmap loadResourceBitmap(Resources res, int resId) {
        return decodeResource(res, resId);
    }

    public static Bitmap loadBitmap(Resources res, int resId) {
        return decodeResource(res, resId);
    }

    /** Clears the view first, then recycles the bitmap it showed. */
    public static void recycleImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view is cleared before the recycle, so it never draws a freed bitmap.
        imageView.setImageBitmap(null);
        // Only bitmap drawables are freed; any other drawable is just detached from the view.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Guards against a null bitmap and against one already freed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void recycle(ImageView imageView) {
        recycleImageView(imageView);
    }
}
