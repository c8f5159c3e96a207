package mobi.alriro.lib.instatextview.text;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws a text, one or more lines centred on each other, with the given paint.
 */
public class TextDrawer {
    private final StaticLayout layout;

    public TextDrawer(String text, TextPaint paint) {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    /** The area the drawer needs; it is the text's own area. */
    public Rect getContentRect() {
        return getTextContentRect();
    }

    public Rect getTextContentRect() {
        return new Rect(0, 0, layout.getWidth(), layout.getHeight());
    }

    /** Draws the text with its top-left corner at (x, y). */
    public void drawInCanvas(Canvas canvas, int x, int y) {
        int count = canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restoreToCount(count);
    }
}
