/*
 * Shows a dialog card holding editable text, prefilled with a default block of hashtags, plus a
 * copy button. The card is sized from the screen width. It is revealed and hidden by animating the
 * clip radius of a ZoomCircleLayout around the card's centre. Construction schedules the reveal
 * 100 ms later, and endAnimation runs it in reverse and hides the card. A single click listener is
 * shared by the view, the root and the copy button, and getTag returns whatever text the user has
 * edited.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.application.RightVideoApplication;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.layout.ZoomCircleLayout;

public class TagDialog extends FrameLayout {
/**
 * Public, static and mutable, so any change affects the starting text of every dialog created
 * afterwards.
 */
public static String defaultTag = "@clipstudio\n" +
        "@reelmaker #magovideo #funimate \n" +
        "#musically #videooftheday\n" +
        "#video #love #bestoftheday\n" +
        "#happiness #cool #family\n" +
        "#like4like #followme";

    private ZoomCircleLayout dialogContent;

    private FrameLayout btnCopy;
    private EditText content;

    public TagDialog(@NonNull Context context) {
        this(context, null);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tag_dialog, this,true);

        TextView title = (TextView) findViewById(R.id.txt_dialog_title);
        content = (EditText) findViewById(R.id.txt_dialog_content);
        content.setText(defaultTag);
        // Places the cursor after the last character of the prefilled text.
        content.setSelection(defaultTag.length());
        TextView copy = (TextView) findViewById(R.id.txt_dialog_copy);

        dialogContent = (ZoomCircleLayout) findViewById(R.id.content);
        btnCopy = (FrameLayout) findViewById(R.id.btn_dialog_copy);

        title.setTypeface(RightVideoApplication.TextFont);
        content.setTypeface(RightVideoApplication.TextFont);
        copy.setTypeface(RightVideoApplication.TextFont);

        LayoutParams lp = (LayoutParams) dialogContent.getLayoutParams();
        // The card is 80.6% of the screen width, and its height is 1.1034 times that. For example,
        // a 1080 px screen gives a width of 870 and a height of (int)(870*1.1034) = 959.
        lp.width = (int) (ScreenInfoUtil.getScreenWidth(getContext()) * 0.806f);
        lp.height = (int) (lp.width * 1.1034f);
        dialogContent.setLayoutParams(lp);

        dialogContent.setClipOutLines(true);
        // A null listener still leaves the card clickable, so taps on it are consumed and do not
        // reach the root behind it.
        dialogContent.setOnClickListener(null);
        // The centre is recomputed from the screen width rather than from lp. With 1080 px this
        // gives 870/2 = 435 and (int)960.49/2 = 480.
        dialogContent.setClipCenter((int) (ScreenInfoUtil.getScreenWidth(getContext()) * 0.806f) / 2, (int) (ScreenInfoUtil.getScreenWidth(getContext()) * 0.806f * 1.1034f) / 2);

        // new Handler() binds to the looper of the constructing thread, so the view must be built
        // on a thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 100);
    }

    /**
     * The same listener goes to three views, so it must tell them apart by view id.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.root_dialog).setOnClickListener(l);
        btnCopy.setOnClickListener(l);
    }

    /**
     * Overrides View.getTag to return the edited text, so an object stored with setTag is not
     * returned by this getter.
     */
    @Override
    public String getTag() {
        return content.getText().toString();
    }

    private void startAnimation(){
        dialogContent.setVisibility(VISIBLE);
        // The radius grows from 0 to 1.2 screen widths, which is about twice the distance of
        // roughly 0.6 screen widths from the clip centre to a card corner.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) (ScreenInfoUtil.getScreenWidth(getContext()) * 1.2f));
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int radius = (int) animation.getAnimatedValue();
                dialogContent.setClipRadius(radius);
            }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    /**
     * The reverse of the reveal. When the radius reaches 0 the card becomes INVISIBLE, but this
     * view stays attached, so removing it is up to the caller.
     */
    public void endAnimation(){
        ValueAnimator animator = ValueAnimator.ofInt((int) (ScreenInfoUtil.getScreenWidth(getContext()) * 1.2f), 0);
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int radius = (int) animation.getAnimatedValue();
                dialogContent.setClipRadius(radius);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dialogContent.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    /**
     * The duration in milliseconds used by both the reveal and the hide.
     */
    public int getDelay(){
        return 500;
    }
}
