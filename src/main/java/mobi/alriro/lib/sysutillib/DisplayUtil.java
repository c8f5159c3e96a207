/*
 * Screen helpers with no logic of their own: the three dp conversions and the width all return
 * what ScreenInfoUtil gives for the same context.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return ScreenInfoUtil.dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return ScreenInfoUtil.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return ScreenInfoUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenInfoUtil.getScreenWidth(context);
    }
}
