/*
 * Robolectric tests of the DIY sticker flow in VideoActivity. The main test answers the photo pick
 * through pick and builds CutoutActivity from the intent the editor started. It hands the cutout's
 * result back with receiveResult, checks the saved sticker's pixels against the star path, then
 * deletes the sticker from the DIY tab found by diyTab. The other tests cover a pick that brings
 * no image and a sticker file whose name holds no time.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity.EditorTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.resources.DiyStickerAssetsManager;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.type.StickerTypeEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.shape.AssetShapePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The sticker panel's DIY tab: "+" picks a photo, CutoutActivity cuts it out, and it comes back
 * as a sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyStickerTest {

    /**
     * Each test gets a fresh folder for its clip and photo, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void photoCutOutAsAStarIsADiyStickerUntilDeleted() throws Exception {
        VideoActivity editor = openEditor(ffmpeg(tmp.getRoot(), "clip.mp4", "color=c=blue:s=160x120:r=10:d=2"));
        File photo = tmp.newFile("photo.png");
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.btn_sticker).performClick();
        // pick returns the CutoutActivity launch the editor made for the chosen photo.
        Intent open = pick(editor, new Intent().setData(Uri.fromFile(photo))).intent;

        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, open).setup().get();
        CropImageView cropView = cutout.findViewById(R.id.crop_image_view);
        waitFor(() -> cropView.getDrawable() != null);
        cutout.findViewById(R.id.btn_shape).performClick();
        sleepIdling(10);
        ViewGroup content = cutout.findViewById(R.id.cutout_content);
        // The shape panel is the last child added to the cutout content.
        CutoutShapeLayout shapes = (CutoutShapeLayout) content.getChildAt(content.getChildCount() - 1);
        // the second shape: shape/path/2.xml, a star
        ((RecyclerView) shapes.getChildAt(0)).getChildAt(1).performClick();
        cutout.findViewById(R.id.btn_cutout).performClick();
        waitFor(cutout::isFinishing);
        // Hands the cutout's result code and data to the editor under the same intent, as if the
        // started activity had returned.
        shadowOf(editor).receiveResult(open, shadowOf(cutout).getResultCode(), shadowOf(cutout).getResultIntent());

        // videoProject is static, so the new sticker is read from it directly.
        List<VideoSticker> stickers = VideoActivity.videoProject.getVideoStickers();
        assertEquals(1, stickers.size());
        File file = new File(stickers.get(0).getSrcFilePath());
        Bitmap cut = BitmapFactory.decodeFile(file.getPath());
        AssetShapePath star = new AssetShapePath(editor, "shape/path/2.xml");
        star.parse();
        Region region = new Region();
        // The star outline, scaled to the bitmap's size and clipped to its bounds, becomes a
        // region to test pixels against.
        region.setPath(star.getPath(cut.getWidth(), cut.getHeight()), new Region(0, 0, cut.getWidth(), cut.getHeight()));
        int inside = 0, outside = 0;
        // edge pixels are anti-aliased: only those 2 px clear of the outline are checked
        for (int y = 2; y < cut.getHeight() - 2; y += 4) {
            for (int x = 2; x < cut.getWidth() - 2; x += 4) {
                // Right and bottom are exclusive, so this is the 5x5 box around (x, y); for (2, 2)
                // it spans 0 to 4 on each axis.
                Rect around = new Rect(x - 2, y - 2, x + 3, y + 3);
                // op returns false when the result is empty: no part of the box lies outside the
                // star, so the pixel is fully inside.
                if (!new Region(around).op(region, Region.Op.DIFFERENCE)) {
                    assertEquals(Color.RED, cut.getPixel(x, y));
                    inside++;
                } else if (!new Region(region).op(around, Region.Op.INTERSECT)) {
                    assertEquals(0, Color.alpha(cut.getPixel(x, y)));
                    outside++;
                }
            }
        }
        // Both counts above zero show that a star was cut, not a full square or nothing.
        assertTrue(inside > 0 && outside > 0);

        // the sticker editor's "+" reopens the panel: the DIY tab shows the sticker, as it does after a new start
        editor.findViewById(R.id.btn_add_sticker).performClick();
        RecyclerView grid = diyTab(editor);
        // There are two cells: the "+" at position 0 and the one sticker.
        assertEquals(2, grid.getAdapter().getItemCount());
        // A new DiyStickerAssetsManager reads the folder afresh, as after a restart.
        assertEquals(file.getName(), new DiyStickerAssetsManager(editor, StickerTypeEnum.DIY).getRes(0).getName());

        grid.getChildAt(1).findViewById(R.id.btn_del_item).performClick();
        sleepIdling(10);
        assertFalse(file.exists());
        // The re-fetched grid keeps only the "+" cell, and a new manager finds no sticker left.
        assertEquals(1, diyTab(editor).getAdapter().getItemCount());
        assertEquals(0, new DiyStickerAssetsManager(editor, StickerTypeEnum.DIY).getCount());
    }

    @Test
    public void aPickWithNoImageAddsNoSticker() throws Exception {
        VideoActivity editor = openEditor(ffmpeg(tmp.getRoot(), "clip.mp4", "color=c=blue:s=160x120:r=10:d=2"));
        editor.findViewById(R.id.btn_sticker).performClick();
        // An Intent with no data stands for a pick that brought back no image.
        pick(editor, new Intent());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals("The image does not exist!", ShadowToast.getTextOfLatestToast());
        assertTrue(VideoActivity.videoProject.getVideoStickers().isEmpty());
    }

    @Test
    public void aFileNamedWithoutATimeIsStillListed() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/diySticker");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sticker"))) {
            // A one-byte file named just "sticker", with no time in its name, must still be
            // counted.
            out.write(1);
        }
        assertEquals(1, new DiyStickerAssetsManager(RuntimeEnvironment.getApplication(), StickerTypeEnum.DIY).getCount());
    }

    /**
     * Taps the DIY tab's "+" and answers the photo pick with data; returns what the editor opened
     * next.
     */
    private static ShadowActivity.IntentForResult pick(VideoActivity editor, Intent data) throws Exception {
        // Position 0 of the DIY grid is the "+" cell, and its FrameLayout1 takes the tap.
        diyTab(editor).getChildAt(0).findViewById(R.id.FrameLayout1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The editor must ask for an image with ACTION_PICK under STICKER_CUTOUT_PICK_IMAGE.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(VideoActivity.STICKER_CUTOUT_PICK_IMAGE, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, data);
        // peek leaves the launch in place for later getNextStartedActivityForResult calls; null
        // means nothing was started.
        return shadowOf(editor).peekNextStartedActivityForResult();
    }

    /** The grid of the sticker panel's first page, the DIY tab. */
    private static RecyclerView diyTab(VideoActivity editor) throws Exception {
        ViewPager pager = editor.findViewById(R.id.pager);
        // Page 0 is selected and idled so that its view exists among the pager's children.
        pager.setCurrentItem(0);
        sleepIdling(10);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The DIY page is recognised by its diy_txt view rather than by its child position.
            if (pager.getChildAt(i).findViewById(R.id.diy_txt) != null) {
                return pager.getChildAt(i).findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no DIY tab");
    }
}
