package mobi.alriro.lib.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps bitmaps as files in the temp folder (the app's cache folder on Android), one file per
 * key. Each getBitmap decodes a new bitmap, so a caller may recycle what it got.
 */
public class BitmapCache {

    private static File file(String key) {
        return new File(System.getProperty("java.io.tmpdir"), key);
    }

    public static void saveBitmap(String key, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Null when nothing is saved under the key. */
    public static Bitmap getBitmap(String key) {
        File f = file(key);
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public static void deleteBitmap(String key) {
        file(key).delete();
    }
}
