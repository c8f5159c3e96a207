/*
 * A callback with a single method, postFiltered, that is handed one Bitmap.
 */
package mobi.alriro.lib.filter.listener;

import android.graphics.Bitmap;

public interface OnPostFilteredListener {
    void postFiltered(Bitmap bitmap);
}
