package mobi.alriro.lib.filter.tools.blur;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs into a new bitmap; the source is left as it is. */
public class BlurUtil {

    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        return mobi.alriro.lib.filter.blur.util.BlurUtil.doBlur(bitmap, Math.round(radius), false);
    }
}
