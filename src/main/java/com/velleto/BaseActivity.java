package com.velleto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velleto.ui.login.LoginActivity;

import java.util.ArrayList;

public class BaseActivity extends Activity {
    /**
     * Every BaseActivity screen that is open, in the order they were created.
     */
    private static final ArrayList<BaseActivity> openActivities = new ArrayList<BaseActivity>();

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        openActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        openActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Finishes every open screen. A screen started just before this call is created later, so it
     * stays open.
     */
    public static void closeAll() {
        for (BaseActivity activity : new ArrayList<BaseActivity>(openActivities)) {
            activity.finish();
        }
    }

    protected void jumpToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
