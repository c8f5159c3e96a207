/*
 * Blurs a bitmap by passing it, the radius and the canReuse flag unchanged to BlurUtil.doBlur.
 */
package mobi.alriro.lib.filter.image.blur;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.blur.util.BlurUtil;

public class BitmapBlur {

    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuse) {
        return BlurUtil.doBlur(bitmap, radius, canReuse);
    }
}
