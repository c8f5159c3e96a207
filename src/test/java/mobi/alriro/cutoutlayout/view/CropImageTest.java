package mobi.alriro.cutoutlayout.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.lib.shape.AssetShapePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Crops a photo made here the way CutoutActivity does: load the Uri, cut a square, then mask it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
    private static final int SIZE = 200;

    private final Context context = RuntimeEnvironment.getApplication();

    private Bitmap crop(CropImageView view) throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Object[] loaded = {null};
        view.setOnSetImageUriCompleteListener((v, uri, error) -> loaded[0] = error == null ? uri : error);
        CropImageView.CropResult[] result = {null};
        view.setOnCropImageCompleteListener((v, r) -> result[0] = r);
        view.setImageUriAsync(Uri.fromFile(file));
        waitFor(loaded);
        assertEquals(Uri.fromFile(file), loaded[0]);
        view.cropImageAsync(SIZE, SIZE);
        waitFor(result);
        assertNull(result[0].getError());
        assertNull(result[0].getUri());
        Bitmap bitmap = result[0].getBitmap();
        assertEquals(SIZE, bitmap.getWidth());
        assertEquals(SIZE, bitmap.getHeight());
        return bitmap;
    }

    private static void waitFor(Object[] slot) throws InterruptedException {
        for (int i = 0; i < 500 && slot[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void ovalCropHasTransparentCornersAndOpaqueCentre() throws Exception {
        CropImageView view = new CropImageView(context);
        view.setCropShape(CropImageView.CropShape.OVAL);
        Bitmap oval = CropImage.toOvalBitmap(crop(view));
        assertEquals(Color.RED, oval.getPixel(SIZE / 2, SIZE / 2));
        assertEquals(0, Color.alpha(oval.getPixel(1, 1)));
        assertEquals(0, Color.alpha(oval.getPixel(SIZE - 2, 1)));
        assertEquals(0, Color.alpha(oval.getPixel(1, SIZE - 2)));
        assertEquals(0, Color.alpha(oval.getPixel(SIZE - 2, SIZE - 2)));
    }

    @Test
    public void shapeCropKeepsPixelsInsideThePathOnly() throws Exception {
        CropImageView view = new CropImageView(context);
        AssetShapePath shapePath = new AssetShapePath(context, "shape/path/1.xml");
        shapePath.parse();
        view.setShapePath(shapePath);
        assertEquals(CropImageView.CropShape.SHAPE, view.getCropShape());
        Bitmap shaped = CropImage.toShapeBitmap(context, crop(view), view.getShapePath());

        Region region = new Region();
        region.setPath(shapePath.getPath(SIZE, SIZE), new Region(0, 0, SIZE, SIZE));
        int inside = 0, outside = 0;
        // Pixels on the edge are anti-aliased: only those 2 px clear of it are checked.
        for (int y = 2; y < SIZE - 2; y += 2) {
            for (int x = 2; x < SIZE - 2; x += 2) {
                Rect around = new Rect(x - 2, y - 2, x + 3, y + 3);
                if (!new Region(around).op(region, Region.Op.DIFFERENCE)) {
                    assertEquals(Color.RED, shaped.getPixel(x, y));
                    inside++;
                } else if (!new Region(region).op(around, Region.Op.INTERSECT)) {
                    assertEquals(0, Color.alpha(shaped.getPixel(x, y)));
                    outside++;
                }
            }
        }
        assertTrue(inside > 0 && outside > 0);
    }
}
