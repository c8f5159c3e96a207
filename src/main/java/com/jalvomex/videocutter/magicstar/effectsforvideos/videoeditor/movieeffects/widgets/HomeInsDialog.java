/*
 * Two-button dialog with a title, built on R.style.dialog and its own layout. The views are looked
 * up in onCreate, so the three setters work only once the dialog has been created, for instance
 * after show(). Each setter applies a string resource and a typeface, and the two button setters
 * also attach the click listener.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;

public class HomeInsDialog extends Dialog {
    private TextView txt_exit_title,txt_exit_cancel,txt_exit_ok;
    public HomeInsDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instagram);
        txt_exit_title=findViewById(R.id.txt_exit_title);
        txt_exit_cancel=findViewById(R.id.txt_exit_cancel);
        txt_exit_ok=findViewById(R.id.txt_exit_ok);
    }


    /**
     * Before onCreate has run, txt_exit_title is still null and this call throws.
     */
    public void setExitTitle(int strId, Typeface t){
        txt_exit_title.setText(strId);
        txt_exit_title.setTypeface(t);
    }
    public void setBtnOkListener(int resId,Typeface t,View.OnClickListener l){
        txt_exit_ok.setText(resId);
        txt_exit_ok.setTypeface(t);
        txt_exit_ok.setOnClickListener(l);
    }
    public void setBtnCancelListener(int resId,Typeface t,View.OnClickListener l){
        txt_exit_cancel.setText(resId);
        txt_exit_cancel.setTypeface(t);
        txt_exit_cancel.setOnClickListener(l);
    }

}
