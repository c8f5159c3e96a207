/*
 * Reads and writes single ints in a named private SharedPreferences file.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;

/** Ints kept in a named SharedPreferences file. */
public class PreferencesUtil {

    public static int getIntValue(Context context, String file, String key) {
        // A key never written reads as 0.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putIntValue(Context context, String file, String key, int value) {
        // apply() saves in the background, but a following getIntValue already sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
