/*
 * Shows the app label and the installed version name from the package manager, with a back control
 * that finishes the activity.
 */
package com.privorix.tll.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privorix.tll.R;

/**
 * 关于：应用名和版本
 */
public class AboutAs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_name_about)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        // If the package lookup fails, the version text keeps whatever the layout defines.
        try {
            ((TextView) findViewById(R.id.tv_version_about)).setText("版本 "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        findViewById(R.id.tv_back_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
