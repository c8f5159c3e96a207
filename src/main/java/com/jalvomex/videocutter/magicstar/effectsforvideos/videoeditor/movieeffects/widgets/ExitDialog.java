/*
 * Two-button exit confirmation with a settable title in the shared font. Views are bound in
 * onCreate on the first show, so both setters need the dialog shown first. Callers can pass either
 * a View.OnClickListener or an OnItemClickLister, and the latter is wrapped in the former.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

public class ExitDialog extends Dialog {

    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;

    /**
     * The R.style.dialog theme is applied at construction.
     */
    public ExitDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_exit);

        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);
        btn_exit_ok = (FrameLayout) findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout) findViewById(R.id.btn_exit_cancel);

        txt_exit_title.setTypeface(RightVideoApplication.TextFont);
        txt_exit_cancel.setTypeface(RightVideoApplication.TextFont);
        txt_exit_ok.setTypeface(RightVideoApplication.TextFont);

    }

    /**
     * Both buttons share one listener, which must tell them apart by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener listener){
        btn_exit_ok.setOnClickListener(listener);
        btn_exit_cancel.setOnClickListener(listener);
    }

    public void setTitleContext(String title){
        txt_exit_title.setText(title);
    }

    /**
     * Single-method callback that receives the clicked button view.
     */
    public interface OnItemClickLister {
        void OnItemClick(View view);
    }

    /**
     * The wrapper calls lister only at click time, so a null lister fails only when a button is
     * tapped.
     */
    public void setOnClickListener(final OnItemClickLister lister) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lister.OnItemClick(v);
            }
        });
    }

}
