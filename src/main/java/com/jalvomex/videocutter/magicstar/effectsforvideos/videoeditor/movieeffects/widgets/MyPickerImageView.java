/*
 * Picker thumbnail that, when selected, covers itself with a semi-transparent tint and draws its
 * number centred on top. The number and URI are plain values set by the owner; only the number
 * affects drawing.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class MyPickerImageView extends PickerImageView {
    private Paint paint = new Paint();
    private Rect rect;
    private int number;
    private int paintSize;
    private Uri uri;

    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        rect = new Rect();
    }



    @Override protected void drawSelected(Canvas canvas) {
        if (isSelected()){
            canvas.drawColor(Color.parseColor("#994285F4"));
            // The text size is half the view width. getTextBounds measures the digits relative to
            // the baseline, so subtracting rect.left and rect.top puts the ink box at (x, y). For
            // example, a 200 px square with a 50 x 72 px box gives x = 75, y = 64.
            paint.setTextSize(getWidth()/2);
            String str = number+"";
            paint.getTextBounds(str,0,str.length(),rect);
            int x = (getWidth()-rect.width())/2;
            int y = (getHeight()-rect.height())/2;
            canvas.drawText(number+"",x-rect.left,y- rect.top,paint);
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
