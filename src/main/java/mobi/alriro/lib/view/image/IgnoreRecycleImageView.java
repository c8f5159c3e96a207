/*
 * Skips all drawing when the drawable is a BitmapDrawable whose bitmap has been recycled, and
 * draws as ImageView does otherwise.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that draws nothing while its bitmap is recycled, instead of failing on it.
 */
public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        // Other drawables, and bitmaps that are null or still live, draw as ImageView does.
        super.onDraw(canvas);
    }
}
