/*
 * Shows the event title and the order cost, and on submit charges the order through Billing. The
 * channel is Alipay when its radio button is checked and WeChat otherwise. A progress HUD covers
 * the wait. In the Billing callback the HUD is dismissed, and the screen either finishes with
 * RESULT_OK or shows a failure toast and stays open so the user can try again. Both extras must be
 * present, as onCreate reads their fields directly.
 */
package com.velleto.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.model.ActivityModel;
import com.velleto.api.model.OrderModel;
import com.velleto.utils.MyToast;

import java.text.DecimalFormat;

import billing.Billing;

/**
 * Pays the sign-up order passed as "ORDER" for the event passed as "activity". Returns RESULT_OK
 * only when the payment went through.
 */
public class ActivityPaymentActivity extends BaseActivity implements View.OnClickListener {

    private OrderModel order;
    private RadioButton alipay;
    private ProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_payment);
        order = (OrderModel) getIntent().getSerializableExtra("ORDER");
        ActivityModel activity = (ActivityModel) getIntent().getSerializableExtra("activity");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit_bt).setOnClickListener(this);
        alipay = (RadioButton) findViewById(R.id.alipay);
        ((TextView) findViewById(R.id.activity_title)).setText(activity.name);
        ((TextView) findViewById(R.id.text)).setText(new DecimalFormat("0.##").format(order.cost) + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit_bt:
                pay();
                break;
        }
    }

    private void pay() {
        hud = ProgressHUD.show(this, getString(R.string.paying), true, false, null);
        // Any unchecked state of the Alipay button, including nothing chosen, pays by WeChat.
        String channel = alipay.isChecked() ? Billing.ALIPAY : Billing.WECHAT;
        Billing.pay(this, channel, order.eventJoinid, order.cost, new Billing.Callback() {
            @Override
            public void onResult(boolean paid) {
                // Dismissed before either outcome, so the HUD does not stay on screen after the
                // attempt.
                hud.dismiss();
                if (paid) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    MyToast.makeText(mContext, R.string.activity_failure_hint, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
