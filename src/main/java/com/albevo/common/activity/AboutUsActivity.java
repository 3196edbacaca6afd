/*
 * Fills two text views once at creation from the package manager: the application label, and the
 * versionName formatted through the common_version string.
 */
package com.albevo.common.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.albevo.common.BaseActivity;
import com.albevo.common.R;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {
    public TextView appNameView;
    public TextView versionView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_about;
    }

    @Override
    public void initView() {
        appNameView = findViewById(R.id.about_app_name);
        versionView = findViewById(R.id.about_app_version);
    }

    @Override
    public void initData() {
        // loadLabel falls back to the package name when the application has no label.
        appNameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // versionName can be null when the package declares none, and the format string then
            // receives null.
            versionView.setText(getString(R.string.common_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
    }
}
