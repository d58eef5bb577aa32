/*
 * Changes the signed-in user's password. save checks the three fields, sends the user id and the
 * old and new passwords to "changePassword", and closes the screen after a success toast. It
 * relies on a stored login model, since the request reads its id.
 */
package com.velleto.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hud.ProgressHUD;
import com.velleto.R;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;

public class PasswordResetActivity extends Activity {
    private EditText old, newET, againET;
    private ProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        old = (EditText) findViewById(R.id.change_old);
        newET = (EditText) findViewById(R.id.change_new);
        againET = (EditText) findViewById(R.id.change_new_again);

        findViewById(R.id.change_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        // Checks stop at the first failure: each field must be non-empty, the new password at
        // least 6 characters, and the two new entries equal. The old password is checked locally
        // only for being non-empty.
        if (TextUtils.isEmpty(old.getText().toString())) {
            MyToast.makeText(this,R.string.input_old, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newET.getText().toString())) {
            MyToast.makeText(this,R.string.input_new, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(againET.getText().toString())) {
            MyToast.makeText(this,R.string.input_again, Toast.LENGTH_SHORT).show();
            return;
        }
        if (newET.getText().toString().length() < 6) {
            MyToast.makeText(this,R.string.login_password_length, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newET.getText().toString().equals(againET.getText().toString())) {
            MyToast.makeText(this,"两次新密码输入不同, 请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestUtil requestUtil = new RequestUtil("changePassword");
        requestUtil.addParam("userId", UserUtils.getLoginModel(this).id);
        requestUtil.addParam("password", old.getText().toString());
        requestUtil.addParam("newPassword", newET.getText().toString());

        // The hud is shown only after all checks pass and the request is built, so a failed check
        // never leaves a spinner up.
        hud = ProgressHUD.show(this, getString(R.string.saving), false, false, null);
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                hud.dismiss();
                MyToast.makeText(PasswordResetActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Object throwable) {
                // Any failure shows the generic network error and leaves the fields as typed, so
                // the user can retry.
                hud.dismiss();
                MyToast.showNetworkError(PasswordResetActivity.this);
            }
        });
    }

}
