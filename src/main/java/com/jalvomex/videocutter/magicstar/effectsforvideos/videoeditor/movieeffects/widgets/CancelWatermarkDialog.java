/*
 * A dialog that shows the cancel-watermark layout and gives every click to one
 * View.OnClickListener. The listener is attached to the cancel area and to the button layout, and
 * the caller tells them apart by view id. The dialog sets the application font on its three text
 * views.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

public class CancelWatermarkDialog extends Dialog {
    private View.OnClickListener listener;

    public CancelWatermarkDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * onCreate reads the listener field only once. setOnClickListener must therefore be called
     * before the dialog is first shown, or the two views are left without a listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_watermark);
        findViewById(R.id.fl_watermark_cancel).setOnClickListener(listener);
        findViewById(R.id.buttons_layout).setOnClickListener(listener);
        ((TextView) findViewById(R.id.top_text)).setTypeface(RightVideoApplication.TextFont);
        ((TextView) findViewById(R.id.txt_cancel_agree)).setTypeface(RightVideoApplication.TextFont);
        ((TextView) findViewById(R.id.txt_cancel_break)).setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * This only stores the listener. It is attached to the views in onCreate.
     */
    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }
}
