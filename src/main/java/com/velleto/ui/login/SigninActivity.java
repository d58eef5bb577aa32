/*
 * Registers a new account from nickname, phone, password and confirmation fields. When the
 * nickname field loses focus with text in it, checkNickname asks the server through the
 * nickNameExist request and switches the mark beside the field between a cross and a check. The
 * register button runs register, which repeats that existence check first. Only when the nickname
 * is free does it validate the other fields locally and then send the signIn request. A successful
 * signIn saves the returned login data with the typed password through UserUtils, opens
 * MainActivity and calls closeAll.
 */
package com.velleto.ui.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class SigninActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Progress overlay shown only while the nickname check started by register is pending; that
     * request's callbacks dismiss it.
     */
    private ProgressHUD hud;
    private EditText nicknameET;
    private EditText phoneET;
    private EditText passwordET;
    private EditText confirmET;
    /**
     * Mark beside the nickname field; both nickname checks set it to a cross when the server
     * reports the name taken and to a check otherwise.
     */
    private ImageView nicknameCheckIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.register_bt).setOnClickListener(this);

        nicknameET = (EditText) findViewById(R.id.reg_nickname);
        phoneET = (EditText) findViewById(R.id.reg_phone);
        passwordET = (EditText) findViewById(R.id.reg_password);
        confirmET = (EditText) findViewById(R.id.reg_password_confirm);
        nicknameCheckIV = (ImageView) findViewById(R.id.reg_nickname_drawable);
        nicknameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves and the text is non-empty; whitespace-only text
                // counts as non-empty here, while register trims before its own empty test.
                if (!hasFocus && !TextUtils.isEmpty(nicknameET.getText().toString())) {
                    checkNickname();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back and register views get this listener in onCreate, so these two cases cover
        // every click it receives.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.register_bt:
                register();
                break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        // An empty or whitespace-only nickname stops here with a toast, before any request is sent
        // or the overlay appears.
        if (TextUtils.isEmpty(nicknameET.getText().toString().trim())) {
            MyToast.makeText(this, R.string.reg_nickname, Toast.LENGTH_SHORT).show();
            return;
        }
        hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        // The server check comes before every local check, so a taken nickname is reported even
        // when, for example, the phone field is blank.
        RequestUtil util = new RequestUtil("nickNameExist");
        util.addParam("nickName", nicknameET.getText().toString().trim());
        util.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                hud.dismiss();
                // A null or empty data list changes nothing and shows no toast; otherwise the
                // first element is read as a map, and its isExist entry decides the outcome.
                if (response.body.data != null && response.body.data.size() > 0) {
                    Map<String, Object> map = (Map<String, Object>) response.body.data.get(0);
                    Drawable drawable;
                    // Boolean.TRUE.equals treats a missing or non-boolean isExist as a free
                    // nickname, so the flow goes on to registration.
                    if (Boolean.TRUE.equals(map.get("isExist"))) {
                        drawable = getResources().getDrawable(R.drawable.icon_et_cross);
                        MyToast.makeText(SigninActivity.this, R.string.nickname_exist, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        drawable = getResources().getDrawable(R.drawable.icon_et_check);
                        // The mark is set here because the validation returns below leave the
                        // callback before the shared setImageDrawable after the branch runs.
                        nicknameCheckIV.setImageDrawable(drawable);
                        // Checks run in a fixed order and stop at the first failure, each with its
                        // own toast: phone empty, phone format per MatcherUtil.isPhone, password
                        // empty, password under 6 characters, confirmation empty, confirmation
                        // different. For example, a 5-character password passes the empty test and
                        // stops at the length test.
                        if (TextUtils.isEmpty(phoneET.getText().toString())) {
                            MyToast.makeText(SigninActivity.this, R.string.phone_null, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else if (!MatcherUtil.isPhone(phoneET.getText().toString())) {
                            MyToast.makeText(SigninActivity.this, R.string.phone_invalid, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else if (TextUtils.isEmpty(passwordET.getText().toString())) {
                            MyToast.makeText(SigninActivity.this, R.string.login_password_hint,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (passwordET.getText().toString().length() < 6) {
                            MyToast.makeText(SigninActivity.this, R.string.login_password_length,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (TextUtils.isEmpty(confirmET.getText().toString())) {
                            MyToast.makeText(SigninActivity.this, R.string.reg_password_again, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else if (!passwordET.getText().toString().equals(confirmET.getText().toString())) {
                            MyToast.makeText(SigninActivity.this, R.string.password_not_same,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The phone is sent trimmed as the user name, while the password and
                        // nickname are sent as typed.
                        RequestUtil signInUtil = new RequestUtil("signIn");
                        signInUtil.addParam("userName", phoneET.getText().toString().trim());
                        signInUtil.addParam("password", passwordET.getText().toString());
                        signInUtil.addParam("nickName", nicknameET.getText().toString());
                        signInUtil.getBusiness(SigninActivity.this, new RequestUtil.ResponseCallback() {
                            @Override
                            public void onSuccess(Response response) {
                                try {
                                    // A null or empty data list throws here, and the catch below
                                    // shows the network error toast instead of opening the main
                                    // screen.
                                    Object o = response.body.data.get(0);
                                    // If the first element is not a map, nothing is saved, but
                                    // MainActivity still opens.
                                    if (o instanceof Map) {
                                        Map<String, Object> data = (Map)o;
                                        LoginModel loginModel = BaseModel.fromMap(data, LoginModel.class);
                                        // The password is copied from the field into the model
                                        // before saving, alongside the fields read from the
                                        // response map.
                                        loginModel.password = passwordET.getText().toString();
                                        UserUtils.saveLoginModel(SigninActivity.this, loginModel);
                                    }
                                    startActivity(new Intent(SigninActivity.this, MainActivity.class));
                                    closeAll();
                                } catch (Exception e) {
                                    MyToast.showNetworkError(SigninActivity.this);
                                }
                            }

                            @Override
                            public void onFailure(Object throwable) {
                                // A null throwable shows no toast.
                                if (throwable != null) {
                                    MyToast.showNetworkError(SigninActivity.this);
                                }
                            }
                        });
                    }
                    // Reached for a taken nickname and after a full validation pass, and shows the
                    // cross or check chosen above.
                    nicknameCheckIV.setImageDrawable(drawable);
                }
            }

            @Override
            public void onFailure(Object throwable) {
                if (throwable != null) {
                    MyToast.showNetworkError(SigninActivity.this);
                }
                // The overlay is dismissed whether or not a throwable is given.
                hud.dismiss();
            }
        });
    }

    /**
     * 昵称校验
     */
    private void checkNickname() {
        // Sends the nickname untrimmed, so surrounding spaces are part of the name checked here,
        // unlike in register.
        RequestUtil util = new RequestUtil("nickNameExist");
        util.addParam("nickName", nicknameET.getText().toString());
        util.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                // This check only updates the mark: a taken name shows no toast, and an empty
                // response keeps the previous mark.
                if (response.body.data != null && response.body.data.size() > 0) {
                    Map<String, Object> map = (Map<String, Object>) response.body.data.get(0);
                    Drawable drawable;
                    if (Boolean.TRUE.equals(map.get("isExist"))) {
                        drawable = getResources().getDrawable(R.drawable.icon_et_cross);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.icon_et_check);
                    }
                    nicknameCheckIV.setImageDrawable(drawable);
                }
            }

            @Override
            public void onFailure(Object throwable) {
                // A failure shows a network error only when a throwable is given, and leaves the
                // mark as it was.
                if (throwable != null) {
                    MyToast.showNetworkError(SigninActivity.this);
                }
            }
        });
    }
}
