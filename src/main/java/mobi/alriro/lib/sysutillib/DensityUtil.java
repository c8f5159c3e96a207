/*
 * Converts dp to whole pixels; both methods hand the work to ScreenInfoUtil.dip2px.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return ScreenInfoUtil.dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return ScreenInfoUtil.dip2px(context, dp);
    }
}
