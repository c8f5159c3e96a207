/*
 * A frame that inflates its warning layout into itself and applies the application's shared text
 * font to both text views. It keeps the image view so that release can pass it to
 * BitmapLoader.recycleImageView. There is only a Context constructor, so the view is built in code
 * rather than inflated from layout XML.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.lib.bitmap.BitmapLoader;

public class StickerLongTouchWarnView extends FrameLayout {

    private ImageView image;

    public StickerLongTouchWarnView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this frame, which lets the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.view_sticker_long_touch_warn, this, true);
        TextView textView1=(TextView) findViewById(R.id.text_view_1);
        TextView textView2=(TextView) findViewById(R.id.text_view_2);
        textView1.setTypeface(RightVideoApplication.TextFont);
        textView2.setTypeface(RightVideoApplication.TextFont);
        image=(ImageView) findViewById(R.id.image);
    }

    public void release(){
        // The only place the stored image reference is used after setup.
        BitmapLoader.recycleImageView(image);
    }
}
