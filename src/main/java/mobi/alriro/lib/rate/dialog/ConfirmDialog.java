/*
 * Builds its whole layout in code: a centred message above a horizontal row of two buttons,
 * negative first and positive second. The three TextViews are made once in the constructor and
 * kept as fields. The setters only change the text, typeface and click listener on those views, so
 * each setter can be called again to replace what it set before.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * A message with a negative and a positive button. The texts, fonts and click actions are set
 * after show().
 */
public class ConfirmDialog extends Dialog {
    private final TextView message;
    private final TextView negative;
    private final TextView positive;

    public ConfirmDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView at the end of the
        // constructor, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = ScreenInfoUtil.dip2px(context, 16);

        message = new TextView(context);
        // The top padding is one and a half times pad, by integer division: if dip2px gives 48,
        // the top is 72 pixels.
        message.setPadding(pad, pad * 3 / 2, pad, pad);
        message.setGravity(Gravity.CENTER);

        negative = button(context, pad);
        positive = button(context, pad);
        LinearLayout buttons = new LinearLayout(context);
        // Zero width with weight 1 on both buttons makes them split the row equally, whatever the
        // length of their text.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(message);
        root.addView(buttons);
        setContentView(root);
    }

    private TextView button(Context context, int pad) {
        TextView button = new TextView(context);
        button.setPadding(pad, pad, pad, pad);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void setMessage(int textRes, Typeface typeface) {
        message.setText(textRes);
        message.setTypeface(typeface);
    }

    public void setPositiveButton(int textRes, Typeface typeface, View.OnClickListener listener) {
        positive.setText(textRes);
        positive.setTypeface(typeface);
        positive.setOnClickListener(listener);
    }

    public void setNegativeButton(int textRes, Typeface typeface, View.OnClickListener listener) {
        negative.setText(textRes);
        negative.setTypeface(typeface);
        negative.setOnClickListener(listener);
    }
}
