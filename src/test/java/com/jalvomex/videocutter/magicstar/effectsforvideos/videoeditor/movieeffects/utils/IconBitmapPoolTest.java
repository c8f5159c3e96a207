/*
 * Checks the shared pool that decodes pictures from file URIs and hands each bitmap to a callback.
 * The test feeds it one picture more than it keeps, waits for every callback, then makes one more
 * call. It expects that call to return true and the first bitmap handed out to still be
 * unrecycled.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.EditorTestSupport.waitFor;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pool the drafts list takes each draft's first picture from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IconBitmapPoolTest {
    /**
     * Holds the PNG files and is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 720 px wide: the pool keeps 128 pictures, and a call past that empties it. */
    @Test
    public void picturesHandedOutStayDrawableWhenTheFullPoolEmpties() throws Exception {
        IconBitmapPool pool = IconBitmapPool.getSingleton();
        // Callbacks may run on another thread while the test thread reads the size, so the list
        // must allow concurrent adds and reads.
        List<Bitmap> icons = new CopyOnWriteArrayList<>();
        // 129 distinct files, one more than the 128 the pool keeps.
        for (int i = 0; i < 129; i++) {
            pool.getBitmap(RuntimeEnvironment.getApplication(), picture(i), icons::add);
        }
        waitFor(() -> icons.size() == 129);

        // The 130th call, made once the pool is already full.
        assertTrue(pool.getBitmap(RuntimeEnvironment.getApplication(), picture(129), icons::add));
        assertFalse(icons.get(0).isRecycled());
    }

    /**
     * Writes a blank 8x8 PNG named by its index, so each call gets its own URI.
     */
    private Uri picture(int i) throws Exception {
        File file = tmp.newFile(i + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
