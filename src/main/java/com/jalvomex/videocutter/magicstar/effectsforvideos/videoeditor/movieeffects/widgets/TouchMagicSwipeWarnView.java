/*
 * Shows a pulsing hand image above a hint text, built from a layout holding an ImageView with id
 * image and a TextView with id text_view_1. The hand bitmap comes from assets, loaded at a reduced
 * scale on low and medium devices, and an endlessly repeating scale animation starts as soon as
 * the view is built. Callers set the text with setWarnText and call release to recycle the image.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.lib.bitmap.BitmapLoader;

/**
 * Description: 点击动效的提示警告，滑动魔法屏幕时
 */

public class TouchMagicSwipeWarnView extends FrameLayout {
    private ImageView image;
    private TextView tips;

    public TouchMagicSwipeWarnView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view__touch_swipe_warn, this, true);
        image = (ImageView) findViewById(R.id.image);
        tips = (TextView) findViewById(R.id.text_view_1);

        Bitmap bitmap;
        // Scale factor 4 on low-end devices and 2 on medium ones; any other device loads the asset
        // without scaling.
        if(RightVideoApplication.isLowPhone){
            bitmap = BitmapLoader.getImageFromAssetsScaled(getResources(),"home/img_remind_hand.webp",4);
        }else  if(RightVideoApplication.isMediumPhone){
            bitmap = BitmapLoader.getImageFromAssetsScaled(getResources(),"home/img_remind_hand.webp",2);
        }else{
            bitmap = BitmapLoader.getImageFromAssets(getResources(),"home/img_remind_hand.webp");
        }
        image.setImageBitmap(bitmap);
        Scale(image);
        tips.setTypeface(RightVideoApplication.TextFont);
    }
    public void release(){
        BitmapLoader.recycleImageView(image);
    }
    /**
     * res is a string resource id, not text.
     */
    public void setWarnText(int  res){
        tips.setText(res);
    }
    public void  Scale(View view){
        // Grows from 80% to 100% around the view's centre in 700 ms, then reverses, forever, so
        // one full pulse takes 1400 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(700);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scaleAnimation);

    }

}
