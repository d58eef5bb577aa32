/*
 * Resets a forgotten password with an SMS code and then signs in with the new password.
 * sendCheckcode checks the phone number and requests an SMS. On success it sets codeSent and
 * starts a 60-second countdown that keeps the send button disabled. save refuses to submit until
 * codeSent is true, checks the fields in a fixed order and sends mobile, code and new password to
 * forgetPassword. On success it immediately logs in with the same phone and password, stores the
 * returned login model and opens the main screen. The timer field both drives the button label and
 * marks whether a countdown is running, which onResume uses to restore the button state.
 */
package com.velleto.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.ui.MainActivity;
import com.velleto.utils.MatcherUtil;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;

import java.util.Map;

public class ForgetSendCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView resendCode;
    /**
     * Set only when the SMS request succeeds and never reset in this class, so after one
     * successful send, save may be tried any number of times.
     */
    private boolean codeSent;
    private EditText checkcode, phone , password, passwordConfirm;
    private ProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_send_code);

        findViewById(R.id.back).setOnClickListener(this);
        resendCode = (TextView) findViewById(R.id.send_bt);
        resendCode.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.forget_phone);
        checkcode = (EditText) findViewById(R.id.forget_code);
        password = (EditText) findViewById(R.id.forget_password);
        passwordConfirm = (EditText) findViewById(R.id.forget_password_confirm);
        findViewById(R.id.save_bt).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save_bt:
                save();
                break;
            case R.id.send_bt:
                sendCheckcode();
                break;
        }
    }

    /**
     * Non-null exactly while a countdown is running: startCountDown replaces it and onFinish sets
     * it back to null.
     */
    private CountDownTimer timer;

    /**
     * Restores the send button's enabled state from whether a countdown is still running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            resendCode.setEnabled(false);
        } else {
            resendCode.setEnabled(true);

        }
    }

    private void sendCheckcode() {

        // An invalid number only shows a toast; the request sits in the else branch, so nothing is
        // sent.
        if (!MatcherUtil.isPhone(phone.getText().toString())) {
            MyToast.makeText(ForgetSendCodeActivity.this, R.string.login_phone_error, Toast.LENGTH_SHORT).show();
        }else{
            hud = ProgressHUD.show(ForgetSendCodeActivity.this, getString(R.string.loading), true, false, null);
            RequestUtil request = new RequestUtil("sendSMS");
            request.addParam("mobile", phone.getText().toString());
            request.getBusiness(mContext, new RequestUtil.ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    hud.dismiss();
                    // The code reaches the phone by SMS only; the server checks it on forgetPassword.
                    codeSent = true;
                    startCountDown();
                }

                @Override
                public void onFailure(Object error) {
                    hud.dismiss();
                    MyToast.showNetworkError(mContext);
                }
            });

        }

    }


    /**
     * Any earlier timer is cancelled first, so two countdowns never write the label at once. The
     * countdown runs 60000 ms and ticks every 500 ms. The label shows l / 1000 in whole seconds,
     * so 59499 ms left shows as 59.
     */
    private void startCountDown() {

        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(1000 * 60, 500) {
            @Override
            public void onTick(long l) {
                resendCode.setText(getString(R.string.forget_resend_after, l / 1000));
                resendCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                resendCode.setEnabled(true);
                resendCode.setText(R.string.forget_send_code);
                // Clearing the field here is what lets onResume enable the button again later.
                timer = null;
            }
        };
        timer.start();
    }


    @Override
    protected void onDestroy() {
        // Stops the timer so its ticks do not keep updating views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each check returns at its first failure with its own toast. The order is: phone empty, phone
     * format, code not yet sent, code empty, password empty, password shorter than 6 characters,
     * confirmation empty, confirmation different. Only then is the request built.
     */
    private void save() {


        if (TextUtils.isEmpty(phone.getText().toString())) {
            MyToast.makeText(mContext,R.string.phone_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MatcherUtil.isPhone(phone.getText().toString())) {
            MyToast.makeText(mContext,R.string.phone_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!codeSent) {
            MyToast.makeText(mContext,R.string.forget_click_send, Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(checkcode.getText().toString())) {
            MyToast.makeText(mContext,R.string.forget_input_code, Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(password.getText().toString())) {
            MyToast.makeText(mContext,R.string.login_password_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.getText().toString().length()<6){
            MyToast.makeText(mContext,R.string.login_password_length, Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(passwordConfirm.getText().toString())) {
            MyToast.makeText(mContext,R.string.reg_password_again, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.getText().toString().equals(passwordConfirm.getText().toString())) {
            MyToast.makeText(mContext,R.string.password_not_same, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestUtil requestUtil = new RequestUtil("forgetPassword");
        requestUtil.addParam("mobile", phone.getText().toString());
        requestUtil.addParam("verifyCode", checkcode.getText().toString());
        requestUtil.addParam("password", password.getText().toString());
        hud = ProgressHUD.show(ForgetSendCodeActivity.this, getString(R.string.loading), true, false, null);
        requestUtil.getBusiness(mContext, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                // After the reset succeeds, signs in with the phone and the new password. The hud
                // from the reset stays up until this login request ends.
                RequestUtil requestUtil = new RequestUtil("login");
                requestUtil.addParam("userName", phone.getText().toString());
                requestUtil.addParam("password", password.getText().toString());
                requestUtil.getBusiness(mContext, new RequestUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        hud.dismiss();
                        try {
                            Object object = response.body.data.get(0);
                            // If the first data item is not a map, nothing is saved but the main
                            // screen still opens. An exception, for example from an empty data
                            // list, shows the network error instead.
                            if (object instanceof Map) {
                                LoginModel loginModel = BaseModel.fromMap((Map<String, Object>) object, LoginModel.class);
                                loginModel.password = password.getText().toString();
                                UserUtils.saveLoginModel(mContext, loginModel);
                            }
                            startActivity(new Intent(mContext, MainActivity.class));
                            closeAll();

                        } catch (Exception error) {
                            MyToast.showNetworkError(mContext);
                        }
                    }

                    @Override
                    public void onFailure(Object throwable) {
                        MyToast.showNetworkError(mContext);
                        finish();
                        hud.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(Object error) {
                hud.dismiss();
                // A refusal, such as a wrong code, comes with the server's message.
                if (error instanceof String) {
                    MyToast.makeText(mContext, (String) error, Toast.LENGTH_SHORT).show();
                } else {
                    MyToast.showNetworkError(mContext);
                }
            }
        });


    }


}
