/*
 * Gives the screen width in pixels through ScreenInfoUtil.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class WBDeviceParams {

    public static int getScreenWidth(Context context) {
        return ScreenInfoUtil.getScreenWidth(context);
    }
}
