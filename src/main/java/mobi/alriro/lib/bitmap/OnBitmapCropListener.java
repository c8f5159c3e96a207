/*
 * Single callback that hands over a Bitmap when cropping finishes.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {

    void onBitmapCropFinish(Bitmap bitmap);
}
