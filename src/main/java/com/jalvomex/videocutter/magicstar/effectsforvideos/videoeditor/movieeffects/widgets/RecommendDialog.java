/*
 * Shows a two-button prompt from R.layout.dialog_recommend, with all three texts in the
 * application's shared typeface. The type given to the constructor is read in onCreate. Only for
 * MYCOLLAGE_TYPE does OK get a listener, which opens another installed app's activity by package
 * and class name and then closes the dialog. For any other type, tapping OK does nothing. Cancel
 * always just dismisses.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.lib.launcher.AppLauncher;

public class RecommendDialog extends Dialog {
    private TextView txt_exit_title;
    private TextView txt_exit_cancel, txt_exit_ok;
    public static final int MYCOLLAGE_TYPE = 1;
    private int type;

    public RecommendDialog(Context context, int type) {
        super(context, R.style.dialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);
        // The views can only be looked up after setContentView, so every view setup stays in
        // onCreate and not in the constructor.
        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);
        txt_exit_title.setTypeface(RightVideoApplication.TextFont);
        txt_exit_cancel.setTypeface(RightVideoApplication.TextFont);
        txt_exit_ok.setTypeface(RightVideoApplication.TextFont);
        if (type == MYCOLLAGE_TYPE) {
            txt_exit_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLauncher.openApp(getContext(), "mobi.alriro.mymovie", "mobi.alriro.mymovie.activity" +
                            ".HomeActivity");
                    dismiss();
                }
            });
        }
        txt_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
