/*
 * Signs a user in with phone number and password. login checks both fields locally and sends them
 * to the "login" request. On success it converts the first data item into a LoginModel, adds the
 * typed password to it, saves it through UserUtils and opens the main screen. The forget link
 * opens ForgetSendCodeActivity, which signs the user in the same way after a reset.
 */
package com.velleto.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText phoneET, passwordET;
    private View forgetView, loginView;
    private ProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneET = (EditText) findViewById(R.id.login_phone);
        passwordET = (EditText) findViewById(R.id.login_password);
        forgetView = findViewById(R.id.login_forget);
        loginView = findViewById(R.id.login_bt);
        forgetView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_forget:
                startActivity(new Intent(mContext, ForgetSendCodeActivity.class));
                break;
            case R.id.login_bt:
                login();
                break;
        }
    }

    private void login() {

        // The phone format is checked first. The password must be at least 6 characters, so an
        // empty field fails the same check and gets the same length toast.
        if (!MatcherUtil.isPhone(phoneET.getText().toString())) {
            MyToast.makeText(LoginActivity.this, R.string.login_phone_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(passwordET.getText().toString()) ||passwordET.getText().toString().length()<6) {
            MyToast.makeText(LoginActivity.this, R.string.login_password_length, Toast.LENGTH_SHORT).show();
            return;
        }

        // The hud is created just before the request, so every callback path below can dismiss it.
        hud = ProgressHUD.show(LoginActivity.this, getString(R.string.loading), true, true, null);
        RequestUtil requestUtil = new RequestUtil("login");
        requestUtil.addParam("userName", phoneET.getText().toString());
        requestUtil.addParam("password", passwordET.getText().toString());
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                hud.dismiss();
                try {
                    Object object = response.body.data.get(0);
                    // A non-map first item skips saving but still opens the main screen.
                    // Exceptions such as an empty data list show the network error and keep this
                    // screen open.
                    if (object instanceof Map) {
                        LoginModel loginModel = BaseModel.fromMap((Map<String, Object>) object, LoginModel.class);
                        loginModel.password = passwordET.getText().toString();
                        UserUtils.saveLoginModel(LoginActivity.this, loginModel);
                    }
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    closeAll();

                } catch (Exception error) {
                    MyToast.showNetworkError(LoginActivity.this);
                }
            }

            @Override
            public void onFailure(Object throwable) {
                // A null throwable only dismisses the spinner; no toast is shown.
                if (throwable != null)
                    MyToast.showNetworkError(LoginActivity.this);
                hud.dismiss();
            }
        });

    }


}
