/*
 * Shows a QR image view and sends this package's store link as plain text to whichever app handles
 * text sharing.
 */
package com.albevo.common.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.ImageView;

import com.albevo.common.BaseActivity;
import com.albevo.common.R;

/**
 * The share_qr_code image and a button that shares the app's store link.
 */
public class ShareActivity extends BaseActivity {
    public ImageView qrCodeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_share;
    }

    @Override
    public void initView() {
        qrCodeView = findViewById(R.id.share_qr_code);
        findViewById(R.id.share_button).setOnClickListener(v -> shareStoreLink());
    }

    @Override
    public void initData() {
    }

    public void shareStoreLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is built from getPackageName, so each package shares its own listing: for
        // package x.y the text ends in id=x.y.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        try {
            // ACTION_SEND is started without a chooser; when no app accepts text/plain the
            // exception is swallowed and the tap does nothing.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing can share text
        }
    }
}
