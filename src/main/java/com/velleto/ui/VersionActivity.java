/*
 * Displays the app's version name, read from the package manager and placed into the version_info
 * string, with a back button that acts like the system back key.
 */
package com.velleto.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velleto.BaseActivity;
import com.velleto.R;

/**
 * Shows the installed version of the app.
 */
public class VersionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version part of the text is left empty.
            versionName = "";
        }
        TextView text = (TextView) findViewById(R.id.text);
        text.setText(getString(R.string.version_info, versionName));
    }
}
