/*
 * Builds a two-button message dialog from the my_alert_dialog layout. The caller sets the message
 * and each button's label and click listener, and either button closes the dialog before running
 * its listener. The static show() does all of this in one call.
 */
package com.velleto.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velleto.R;

public class MyAlertDialog extends Dialog implements View.OnClickListener {

    private TextView msgTextView;
    private TextView leftTextView;
    private TextView rightTextView;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    public MyAlertDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, and the transparent window
        // background lets the layout's own background show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.my_alert_dialog);
        // The views are looked up once here, so the setters work right after construction.
        msgTextView = (TextView) findViewById(R.id.my_alert_dialog_msg);
        leftTextView = (TextView) findViewById(R.id.my_alert_dialog_left);
        leftTextView.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.my_alert_dialog_right);
        rightTextView.setOnClickListener(this);
    }

    public void setMsg(String msg) {
        msgTextView.setText(msg);
    }

    public void setLeftButton(String leftButton, View.OnClickListener listener) {
        leftTextView.setText(leftButton);
        leftClickListener = listener;
    }

    public void setRightButton(String rightButton, View.OnClickListener listener) {
        rightTextView.setText(rightButton);
        rightClickListener = listener;
    }

    public static void show(Context context, String msg,
                            String leftButton, View.OnClickListener leftClickListener,
                            String rightButton, View.OnClickListener rightClickListener) {
        MyAlertDialog dialog = new MyAlertDialog(context);
        dialog.setMsg(msg);
        dialog.setLeftButton(leftButton, leftClickListener);
        dialog.setRightButton(rightButton, rightClickListener);
        // A tap outside cancels the dialog without calling either listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.my_alert_dialog_left){
            // Dismisses before calling the listener; with a null listener the button only closes
            // the dialog.
            this.dismiss();
            if(leftClickListener!=null)leftClickListener.onClick(v);
        }else if(v.getId()==R.id.my_alert_dialog_right){
            this.dismiss();
            if(rightClickListener!=null)rightClickListener.onClick(v);
        }
    }
}
