/*
 * Shows an image decoded from a Uri, keeps a square crop window over it and cuts that window out,
 * with both the decode and the cut done on worker threads. setImageUriAsync hands the decoded
 * bitmap to setBitmap on the main thread, and setBitmap resets the window. Drags then move the
 * window through onTouchEvent. onDraw maps the window into view coordinates through the image
 * matrix, and cropImageAsync takes a snapshot of the bitmap and window before cutting. Both
 * results reach their listeners on the main thread through the handler.
 */
package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.lib.shape.AssetShapePath;

/**
 * Shows an image loaded from a Uri and a square crop window over it, centred at first and moved by
 * dragging. The crop is cut as a rectangle; the caller masks it by {@link #getCropShape()}.
 */
public class CropImageView extends ImageView {

    /**
     * The shape only changes the outline drawn in onDraw; cropImageAsync cuts the same rectangle
     * for every value.
     */
    public enum CropShape {RECTANGLE, OVAL, SHAPE}

    /**
     * Side of the crop window as a part of the image's shorter side.
     */
    private static final float WINDOW_SCALE = 0.8f;

    /**
     * Posts results from the worker threads back to the main looper, where the view and the
     * listeners may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until a decode succeeds, and onDraw, onTouchEvent and cropImageAsync do nothing while
     * it is null. It is set only on the main thread, through setBitmap.
     */
    private Bitmap bitmap;

    /**
     * The crop window in the bitmap's pixels.
     */
    private final RectF cropRect = new RectF();

    private CropShape cropShape = CropShape.RECTANGLE;

    /**
     * Read only when cropShape is SHAPE; if it is still null then, onDraw draws a rectangle.
     */
    private AssetShapePath shapePath;

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;

    private OnCropImageCompleteListener onCropImageCompleteListener;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Last touch position in view pixels; each move measures its delta from here.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER keeps the image matrix to a uniform scale plus an offset, which onDraw and
        // onTouchEvent map through.
        setScaleType(ScaleType.FIT_CENTER);
        // Black with alpha 0x99, so the area outside the window is shaded at about 60%.
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke in pixels: a density of 3 gives 6 px.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the image on a background thread; shows it and calls the listener on the main thread.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap result = null;
            Exception error = null;
            // Closing the stream is left to try-with-resources; a failed open and a failed decode
            // both end up in error.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                result = BitmapFactory.decodeStream(in);
                if (result == null) {
                    // decodeStream returns null instead of throwing on undecodable data, so this
                    // turns that case into an error for the listener.
                    throw new IOException("Cannot decode " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap loaded = result;
            final Exception loadError = error;
            // On failure the previous bitmap and window stay as they were; the listener runs
            // either way, with a null error on success.
            handler.post(() -> {
                if (loaded != null) {
                    setBitmap(loaded);
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, loadError);
                }
            });
        }).start();
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A 1000x600 image gives side 480, left 260 and top 60, so the window is (260, 60, 740,
        // 540).
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * WINDOW_SCALE;
        float left = (bitmap.getWidth() - side) / 2;
        float top = (bitmap.getHeight() - side) / 2;
        cropRect.set(left, top, left + side, top + side);
        setImageBitmap(bitmap);
    }

    /**
     * Cuts the crop window on a background thread, scaled to fit inside reqWidth x reqHeight, and
     * hands it to the listener on the main thread. Does nothing before an image is loaded.
     */
    public void cropImageAsync(final int reqWidth, final int reqHeight) {
        if (bitmap == null) {
            return;
        }
        // These copies make later drags or a newly loaded image leave this crop unchanged.
        final Bitmap source = bitmap;
        final RectF rect = new RectF(cropRect);
        new Thread(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                int w = Math.round(rect.width());
                int h = Math.round(rect.height());
                Bitmap region = Bitmap.createBitmap(source, Math.round(rect.left), Math.round(rect.top), w, h);
                // The window is scaled to fit inside the requested size without changing its
                // shape: 480x480 into 300x200 gives a scale of 0.417 and a 200x200 result. A
                // larger request scales the window up.
                float scale = Math.min(reqWidth / (float) w, reqHeight / (float) h);
                cropped = Bitmap.createScaledBitmap(region, Math.round(w * scale), Math.round(h * scale), true);
            } catch (Exception e) {
                error = e;
            }
            // If either bitmap call throws, cropped stays null and error is set.
            final CropResult result = new CropResult(cropped, error);
            handler.post(() -> {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF window = new RectF();
        // Takes the window from bitmap pixels to view pixels. The image matrix leaves out padding,
        // so the next line adds it.
        getImageMatrix().mapRect(window, cropRect);
        window.offset(getPaddingLeft(), getPaddingTop());
        Path outline = new Path();
        if (cropShape == CropShape.OVAL) {
            outline.addOval(window, Path.Direction.CW);
        } else if (cropShape == CropShape.SHAPE && shapePath != null) {
            // The shape is built at the window's size and then moved to the window's top-left
            // corner.
            outline.addPath(shapePath.getPath(Math.round(window.width()), Math.round(window.height())),
                    window.left, window.top);
        } else {
            outline.addRect(window, Path.Direction.CW);
        }
        Path dim = new Path(outline);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The window lies inside both the outline and the view rectangle, so even-odd filling
        // leaves it clear and shades only the rest of the view.
        dim.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(dim, dimPaint);
        canvas.drawPath(outline, borderPaint);
    }

    /**
     * Dragging moves the crop window, kept inside the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Returning false from the down event means this view gets no later events of that
            // gesture.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Taking the down event is what makes the move events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] delta = {event.getX() - lastX, event.getY() - lastY};
                lastX = event.getX();
                lastY = event.getY();
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                // mapVectors leaves out translation, so only the scale applies: at a view scale of
                // 0.5, a 10 px drag moves the window 20 bitmap pixels.
                inverse.mapVectors(delta);
                // Clamps the move so the window stays inside the bitmap. With width 1000, left 260
                // and right 740, a delta of 400 becomes 260 and the right edge lands on 1000.
                float dx = Math.max(-cropRect.left, Math.min(delta[0], bitmap.getWidth() - cropRect.right));
                float dy = Math.max(-cropRect.top, Math.min(delta[1], bitmap.getHeight() - cropRect.bottom));
                cropRect.offset(dx, dy);
                invalidate();
                return true;
        }
        // Up, cancel and other actions go to ImageView's own handling.
        return super.onTouchEvent(event);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public AssetShapePath getShapePath() {
        return shapePath;
    }

    /**
     * Picking a shape path switches the crop to {@link CropShape#SHAPE}.
     */
    public void setShapePath(AssetShapePath shapePath) {
        this.shapePath = shapePath;
        // A null path still switches to SHAPE, and onDraw then falls back to a rectangle.
        setCropShape(CropShape.SHAPE);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The cut image, or the error that stopped it. A result saved to a Uri is not made here, so
     * {@link #getUri()} is null.
     */
    public static class CropResult {
        /**
         * The bitmap is null when error is set, and error is null when the bitmap was made.
         */
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return null;
        }

        public Exception getError() {
            return error;
        }
    }
}
