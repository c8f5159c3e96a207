/*
 * Screen helpers that forward to ScreenInfoUtil: dp to pixels, and the display's width and height
 * in pixels from its DisplayMetrics.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.graphics.Point;

public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        return ScreenInfoUtil.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return ScreenInfoUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenInfoUtil.getScreenWidth(context);
    }

    public static int getDisplayWidth(Context context) {
        return ScreenInfoUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenInfoUtil.getScreenHeight(context);
    }

    public static Point getScreenSize(Context context) {
        // Width goes in x and height in y; for example, a 720x1280 display gives Point(720, 1280).
        return new Point(getScreenWidth(context), getScreenHeight(context));
    }
}
