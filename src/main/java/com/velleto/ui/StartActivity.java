/*
 * Splash screen that deletes temporary files, waits two seconds, then opens the main tabs if a
 * login is stored or the opening screen if not. The wait is posted on the opening view, so the
 * routing runs on the main thread, and closeAll is called only after the next screen has been
 * started.
 */
package com.velleto.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velleto.BaseActivity;
import com.velleto.OpeningActivity;
import com.velleto.R;
import com.velleto.api.model.LoginModel;
import com.velleto.utils.FileUtils;
import com.velleto.utils.UserUtils;

public class StartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        FileUtils.cleanTempFiles();

        findViewById(R.id.opening).postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginModel model = UserUtils.getLoginModel(mContext);

                if (model != null) {
                    startActivity(new Intent(mContext, MainActivity.class));
                }else{
                    startActivity(new Intent(mContext, OpeningActivity.class));
                }
                BaseActivity.closeAll();
            }
        }, 2000);
    }
}
