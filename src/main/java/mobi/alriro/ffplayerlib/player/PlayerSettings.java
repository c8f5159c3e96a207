package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * Static settings of the player library, set by the application at start.
 */
public class PlayerSettings {
    /** The application context the library loads assets and resources through. */
    public static Context context;
    /** The app's name, also the folder on external storage for exports, drafts and DIY stickers. */
    public static String appName;
    /** Narrow screens: the library decodes its images at a smaller size. */
    public static boolean isLowPhone;
    public static boolean isMediumPhone;
}
