/*
 * Decodes an image from a file or content URI, downsampled toward a requested size in RGB_565 and
 * turned upright from its EXIF orientation. The rotation angle is found first; then the URI is
 * opened once to read bounds and again to decode. Any failure while loading yields null.
 */
package mobi.alriro.ffplayerlib.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

public class BitmapLoader {

	public static Bitmap loadBitmap(Context context, Uri uri, int size) {
		Bitmap pic = null;
		String scheme = uri.getScheme();
		// -1 means the orientation could not be read; both -1 and 0 skip rotation.
		int ang = -1;
		if (scheme != null) {
			if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
				// from file path
				try {
					ExifInterface exif = new ExifInterface(uri.getPath());
					ang = mobi.alriro.lib.bitmap.BitmapUtil.exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));
				} catch (Exception e) {
				}
			} else if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
				// For content URIs the orientation lookup is tried first. If it throws, the URI is
				// resolved to a file path and that file's EXIF is read instead.
				try {
					ang = mobi.alriro.lib.bitmap.BitmapUtil.getOrientation(context, uri);
				} catch (Exception e) {
					try {
						String path = mobi.alriro.lib.bitmap.BitmapUtil.getPath(context, uri);
						ExifInterface exif = new ExifInterface(path);
						ang = mobi.alriro.lib.bitmap.BitmapUtil.exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		try {
			BitmapFactory.Options options;

			InputStream is;
			is = context.getContentResolver().openInputStream(uri);
			// The bounds decode consumes its stream, so the full decode below opens the URI again.
			options = mobi.alriro.lib.bitmap.BitmapUtil.decodeBounds(context.getContentResolver().openInputStream(uri));

			is.close();

			is = context.getContentResolver().openInputStream(uri);
			pic = decodeSampled(is, options, size, size);
			is.close();

			// 是否根据图片要方向旋转
			if (ang != -1 && ang != 0) {
				Matrix m = new Matrix();
				m.setRotate(ang, (float) pic.getWidth(), (float) pic.getHeight());

				// filter true smooths the rotated pixels. The source is recycled only when
				// createBitmap returned a new object.
				Bitmap pic2 = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), m, true);
				if (pic2 != pic && !pic.isRecycled())
					pic.recycle();
				pic = pic2;
			}

		} catch (Exception e) {
			// A decode that yields null fails at getWidth only when rotating, and that exception
			// lands here; without rotation the null is returned directly.
			e.printStackTrace();
			pic = null;
		}
		return pic;
	}

	/**
	 * Expects options already filled with the image bounds, from which the sample size for
	 * reqWidth by reqHeight is derived. RGB_565 uses two bytes per pixel, half of ARGB_8888.
	 */
	private static Bitmap decodeSampled(InputStream io, BitmapFactory.Options options, int reqWidth, int reqHeight) {
		options.inJustDecodeBounds = true;
		options.inSampleSize = mobi.alriro.lib.bitmap.BitmapUtil.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inPurgeable = true;
		options.inInputShareable = true;

		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(io, null, options);
	}

}
