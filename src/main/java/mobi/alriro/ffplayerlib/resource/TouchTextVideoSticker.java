/*
 * Touch-driven sticker whose bitmap is rendered from a TextDrawer. updateBitmap sizes a new bitmap
 * to the drawer's content plus padding on each side, draws the text centered in it and replaces
 * the previous bitmap. Call it again after the text changes.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;

public class TouchTextVideoSticker extends TouchVideoSticker {
	private TextDrawer textDrawer;
	/**
	 * 50 is only the field's default, since the constructor replaces it with a dimension resource
	 * truncated to int.
	 */
	private int textPadding = 50;

	public TouchTextVideoSticker(Context context, TextDrawer textDrawer) {
		super(context);
		this.textDrawer = textDrawer;
		textPadding = (int) context.getResources().getDimension(R.dimen.show_text_padding);
	}

	public void updateBitmap() {
		if (textDrawer != null) {
			int contentW = textDrawer.getContentRect().width();
			int contentH = textDrawer.getContentRect().height();
			int textContentW = textDrawer.getTextContentRect().width();
			int textContentH = textDrawer.getTextContentRect().height();

			// For example, content 200x60, padding 40 and text 180x40 give a 280x140 bitmap with
			// the text drawn at (50, 50).
			int bmpW = contentW + textPadding * 2;
			int bmpH = contentH + textPadding * 2;
			int dstX = (bmpW - textContentW) / 2;
			int dstY = (bmpH - textContentH) / 2;

			// A zero or negative size skips the redraw and keeps the old bitmap.
			if (bmpW > 0 && bmpH > 0) {
				if (stickerBmp != null && !stickerBmp.isRecycled()) {
					stickerBmp.recycle();
					stickerBmp = null;
				}
				// ARGB_4444 uses half the memory of ARGB_8888, at the cost of color precision.
				stickerBmp = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_4444);
				if (stickerBmp != null) {
					Canvas canvas = new Canvas(stickerBmp);
					// Turns on bitmap filtering and anti-aliasing for every draw into this canvas.
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
					textDrawer.drawInCanvas(canvas, dstX, dstY);
				}
			}
		}
	}
}
