/*
 * Converts dp to whole pixels through ScreenInfoUtil.dip2px.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return ScreenInfoUtil.dip2px(context, dp);
    }
}
