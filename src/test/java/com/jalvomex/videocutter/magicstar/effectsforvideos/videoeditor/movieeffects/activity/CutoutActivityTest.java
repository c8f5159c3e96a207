/*
 * Robolectric tests of CutoutActivity opened as the share target of a red photo. shareRedPhoto
 * writes the photo, starts the activity on an ACTION_SEND intent and waits until the crop view
 * shows it; each test then taps the cutout button and waits. A good cut must finish with
 * DIY_STICKER_RESULT and a new file at the head of the static StickerSwap.resList. A failed save
 * must keep the activity open and show a toast.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.EditorTestSupport.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.StickerSwap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.sysutillib.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics gives bitmaps real pixels, so the saved PNG can be checked pixel by pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityTest {

    @Test
    public void sharedPhotoIsCutOutAsAnOvalSticker() throws Exception {
        CutoutActivity activity = shareRedPhoto();
        CropImageView cropView = activity.findViewById(R.id.crop_image_view);
        // An oval leaves the corners of the square outside the cut.
        cropView.setCropShape(CropImageView.CropShape.OVAL);
        activity.findViewById(R.id.btn_cutout).performClick();
        waitFor(activity::isFinishing);

        assertEquals(CutoutActivity.DIY_STICKER_RESULT, shadowOf(activity).getResultCode());
        // The newest sticker is first in the list, and its file must lie in appName/diySticker on
        // external storage.
        File sticker = new File(StickerSwap.resList.get(0).getImageFileName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/diySticker"),
                sticker.getParentFile());
        Bitmap cut = BitmapFactory.decodeFile(sticker.getPath());
        // The cut is a square 0.6 of the screen width: 288 px on a 480 px wide screen.
        int side = (int) (ScreenUtil.getScreenWidth(activity) * 0.6f);
        assertEquals(side, cut.getWidth());
        assertEquals(side, cut.getHeight());
        // Opposite corners lie outside the oval and must be transparent; the centre keeps the
        // photo's red.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        assertEquals(0, Color.alpha(cut.getPixel(side - 1, side - 1)));
        assertEquals(Color.RED, cut.getPixel(side / 2, side / 2));
    }

    @Test
    public void stickerThatCannotBeWrittenIsNotReturned() throws Exception {
        // an ordinary file where the diySticker folder belongs: the folder can't be made
        File dir = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/diySticker");
        // The parent is made first so that createNewFile can succeed, which the assert requires.
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        List<ImgStickerRes> before = StickerSwap.resList;

        CutoutActivity activity = shareRedPhoto();
        activity.findViewById(R.id.btn_cutout).performClick();
        // Either outcome ends the wait, so the asserts below can tell which one happened.
        waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.sticker_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNotEquals(CutoutActivity.DIY_STICKER_RESULT, shadowOf(activity).getResultCode());
        // assertSame requires that the failed save did not replace the list object.
        assertSame(before, StickerSwap.resList);
    }

    /** CutoutActivity opened as the share target of a red 400x300 photo, the photo loaded. */
    private static CutoutActivity shareRedPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The photo is all red, so any pixel the cut keeps must be red.
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, share).setup().get();
        CropImageView cropView = activity.findViewById(R.id.crop_image_view);
        // Returns only once the crop view holds the photo, so callers can cut at once.
        waitFor(() -> cropView.getDrawable() != null);
        return activity;
    }
}
