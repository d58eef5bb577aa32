/*
 * Builds, shows and returns a translucent progress dialog in one call: show() sets the layout,
 * fills or hides the message, wires cancellation and starts the spinner turning before the dialog
 * appears. The caller keeps the returned dialog to dismiss it.
 */
package com.hud;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.velleto.R;

/**
 * A small centred dialog with a turning spinner and an optional message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setContentView(R.layout.progress_hud);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        // An empty or null message hides the text view, leaving the spinner alone.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Pivots at half the view's own width and height, so the image turns about its centre;
        // linear timing at 1000 ms per turn keeps the speed even across repeats.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        dialog.findViewById(R.id.spinnerImageView).startAnimation(rotate);
        dialog.show();
        return dialog;
    }
}
